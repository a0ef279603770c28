package org.zendedor.dweller.action;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.zendedor.dweller.ai.MonsterAI;
import org.zendedor.dweller.data.EntityData;

/**
 * A creature other than the player: monsters, merchants and other NPCs. Each one is driven by its
 * own {@link MonsterAI}.
 */
public final class Monster extends Creature
{
	private static LogInstance log = Logger.createLogger("Monster");

	/**
	 * Loading constructor. Reads what {@link #save(java.io.DataOutputStream)} wrote.
	 * 
	 * @param stream Input stream
	 * @throws IOException Stream closed
	 */
	public Monster(
		DataInputStream stream)
		throws IOException
	{
		super(stream);
		log.debug("Monster() loading from stream");
		setAttackHandler(new MonsterAI(this));
	}

	/**
	 * Constructor
	 * 
	 * @param data Template
	 */
	public Monster(
		EntityData data)
	{
		super(data);
		setAttackHandler(new MonsterAI(this));
	}

	/**
	 * Weapons need flag 5, abilities flag 23; anything else that fits a slot may be worn.
	 */
	@Override
	public boolean canEquip(
		Item i)
	{
		if (i.isWeapon())
			return hasFlag(5);
		if (i.isAbility())
			return hasFlag(23);
		return Equipment.isEquippable(i);
	}

	/**
	 * Put the monster in the cornered state for some turns, after a failed flight.
	 * 
	 * @param n Turns
	 */
	public void setCornered(
		int n)
	{
		turns.remaining = n;
		turns.elapsed = 0;
	}

	/**
	 * @return Hit points the template gave it
	 */
	public int getBaseHp()
	{
		return health.base;
	}

	/**
	 * @param hp Hit points (base, maximum and current)
	 */
	public void setHp(
		int hp)
	{
		health.setValue(hp);
	}

	/**
	 * @return Gold the monster carries by its template
	 */
	public int getSpaceLeft()
	{
		return getData().cost;
	}

	/**
	 * Wear what it carries and may use, so that the items' bonuses apply.
	 */
	public void applyBonuses()
	{
		for (Enumeration e = inventory.elements(); e.hasMoreElements();)
		{
			Item i = (Item) e.nextElement();
			if (Equipment.isEquippable(i) && canEquip(i) && !equipment.isEquipped(i))
				equipment.equip(i);
		}
	}
}
