package org.zendedor.dweller.action;

import com.zendarix.Direction;
import com.zendarix.Observable;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.zendedor.dweller.data.CellData;
import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.data.QuestData;
import org.zendedor.dweller.ai.AiBase;
import org.zendedor.dweller.quests.Quest;
import org.zendedor.dweller.quests.QuestHandler;
import org.zendedor.dweller.quests.QuestTracker;
import org.zendedor.dweller.shape.Effect;
import org.zendedor.dweller.entity.ItemFactory;
import org.zendedor.dweller.animation.AnimationGroup;
import org.zendedor.dweller.animation.EntityTextAnimation;
import org.zendedor.dweller.animation.SpellAnimation;
import org.zendedor.dweller.util.ColorMath;
import org.zendedor.dweller.util.FixedNumber;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.util.Localiser;
import org.zendedor.dweller.util.Rng;

/**
 * Base class for entities that can act. A creature carries an inventory, equipment
 * and a quest journal.
 * 
 */
public abstract class Creature extends Entity
{
	private static LogInstance log = Logger.createLogger("Creature");

	/** Crude observable to notify interested interface components about changes to this entity */
	public final Observable changes = new Observable();

	/** inventory */
	protected Inventory inventory = null;
	
	/** equipped items */
	protected Equipment equipment = null;

	/** journal */
	protected QuestTracker journal = null;

	/** If true, the player has acted against this creature */
	private boolean aggravated = false;

	/** An optional Ai used for attacks. */
	private AiBase attackHandler = null;

	/**
	 * Loading constructor. Reloads given input stream into a new object.
	 * 
	 * @param stream Input stream
	 * @throw IOException Stream closed
	 */
	public Creature(
		DataInputStream stream)
		throws IOException
	{
		super(stream);
		log.debug("Creature() loading from stream");

		// Read order must match save().
		inventory = new Inventory(this, stream);
		equipment = new Equipment(this, Equipment.SLOTS, stream);
		journal = new QuestTracker(this, stream);
		aggravated = stream.readBoolean();

		// force reference
		GameHandler.getInstance();
	}

	/**
	 * Copy constructor.
	 * 
	 * @param other Other entity
	 */
	public Creature(
		Entity other)
	{
		super(other);
		inventory = new Inventory(this);
		equipment = new Equipment(this, Equipment.SLOTS);
		journal = new QuestTracker(this);
	}

	/**
	 * Constructor
	 * 
	 * @param data Entity data for this entity
	 */
	public Creature(
		EntityData data)
	{
		super(data, false);
		inventory = new Inventory(this);
		equipment = new Equipment(this, Equipment.SLOTS);
		journal = new QuestTracker(this);

		// Add pre-defined items
		for (int variantIndex = 0; variantIndex < data.variants.length; ++variantIndex)
		{
			for (int count = 0; count < data.variantIds[variantIndex]; ++count)
			{
				Item i = ItemFactory.createItemFromTemplate(data.variants[variantIndex], data.stackSize, true, true);
				inventory.addItem(i);
			}
		}
	}

	/**
	 * Mark this creature as idle, unless it already is or is intangible.
	 */
	public final void markIdle()
	{
		// Creatures with flag 32 (the intangible flag) are never marked idle here.
		if (!hasFlag(25) && !hasFlag(32))
			addFlag(25);
	}

	/**
	 * Does the entity have no hit points left?
	 * 
	 * @return Is the entity dead?
	 */
	@Override
	public final boolean isDead()
	{
		return (health.getValue() <= 0);
	}

	/**
	 * Is this entity blessed?
	 * 
	 * @return result
	 */
	public final boolean isBlessed()
	{
		return hasFlag(7);
	}

	/**
	 * Get the value indicating whether this character is confused.
	 * 
	 * @return Is this character confused?
	 */
	public final boolean isConfused()
	{
		return hasFlag(13);
	}

	/**
	 * Is this creature a merchant?
	 * 
	 * @return result
	 */
	public final boolean isMerchant()
	{
		return hasFlag(14);
	}

	/**
	 * Is this entity paralysed?
	 * 
	 * @return result
	 */
	public final boolean isParalysed()
	{
		return hasFlag(20);
	}

	/**
	 * Returns true if the player has acted against this creature.
	 * 
	 * @return aggravated state
	 */
	public final boolean isAggravated()
	{
		return aggravated;
	}

	/**
	 * Does this entity have less than 25% of its health left?
	 * 
	 * @return Result
	 */
	public final boolean isCritical()
	{
		// Multiplying current health by 4 avoids division; with max 20, current 4 gives 16 < 20
		// and counts as critical, while current 5 gives 20 and does not.
		return ((health.getValue() << 2) < health.getMax()); // +25%
	}

	/**
	 * Does this entity have less than 50% of its health left?
	 * 
	 * @return Result
	 */
	public final boolean isBadlyWounded()
	{
		return ((health.getValue() << 2) < (health.getMax() << 1)); // +50%
	}

	/**
	 * Does this entity have less than 75% of its health left?
	 * 
	 * @return Result
	 */
	public final boolean isHurt()
	{
		// Same test as current/max < 3/4; with max 20, current 14 gives 56 < 60 and counts as
		// hurt, while 15 gives 60 and does not.
		return ((health.getValue() << 2) < (health.getMax() * 3)); // +75%
	}

	/**
	 * Does this entity have less than 100% of its health left?
	 * 
	 * @return Result
	 */
	public final boolean isDamaged()
	{
		return (health.getValue() < health.getMax());
	}

	/**
	 * Is this entity levitating?
	 * 
	 * @return result
	 */
	public final boolean isLevitating()
	{
		return hasFlag(15);
	}

	/**
	 * Is this entity regenerating?
	 * 
	 * @return result
	 */
	public final boolean isRegenerating()
	{
		return hasFlag(18);
	}

	/**
	 * Is this entity intangible?
	 * 
	 * @return result
	 */
	public final boolean isIntangible()
	{
		return hasFlag(32);
	}

	/**
	 * Is this entity sleeping?
	 * 
	 * @return result
	 */
	public final boolean isSleeping()
	{
		return hasFlag(17);
	}

	/**
	 * Is this entity silenced?
	 * 
	 * @return result
	 */
	public final boolean isSilenced()
	{
		return hasFlag(46);
	}

	/**
	 * Indicates that this entity is idle and should be animated as such.
	 * 
	 * @return result
	 */
	public final boolean isIdle()
	{
		return hasFlag(25);
	}

	/**
	 * Is this entity poisoned?
	 * 
	 * @return result
	 */
	public final boolean isPoisoned()
	{
		return hasFlag(8);
	}

	/**
	 * Is this entity slowed?
	 * 
	 * @return result
	 */
	public final boolean isSlowed()
	{
		return hasFlag(26);
	}

	/**
	 * Is this entity burning?
	 * 
	 * @return result
	 */
	public final boolean isBurning()
	{
		return hasFlag(43);
	}

	/**
	 * Can this entity act?
	 * 
	 * @return result
	 */
	public final boolean canAct()
	{
		return !hasFlag(6);
	}

	/**
	 * Is this entity (or an item it wears) immune to poison?
	 * 
	 * @return result
	 */
	public final boolean isImmuneToPoison()
	{
		return (hasFlag(34) || hasSensesBoost() || equipment.hasEffect(34));
	}

	/**
	 * Is this entity (or an item it wears) immune to life drain?
	 * 
	 * @return result
	 */
	public final boolean isImmuneToDrain()
	{
		return (hasFlag(40) || hasSensesBoost() || equipment.hasEffect(40));
	}

	/**
	 * Is this entity (or an item it wears) immune to slowing?
	 * 
	 * @return result
	 */
	public final boolean isImmuneToSlowing()
	{
		return (hasFlag(41) || equipment.hasEffect(41));
	}

	/**
	 * Is this entity able to hear (sound)?
	 * 
	 * @return result
	 */
	public final boolean canHear()
	{
		return (hasFlag(44) || equipment.hasEffect(44));
	}

	/**
	 * Is this entity able to feel the presence of nearby creatures?
	 * 
	 * @return result
	 */
	public final boolean canFeel()
	{
		return (hasFlag(45) || equipment.hasEffect(45));
	}

	/**
	 * Derives a level value from the highest hit dice of the entity data.
	 * 
	 * @param lvl Level
	 * @return Result, at least 1
	 */
	public final int getMaxHitDice(
		int lvl)
	{
		EntityData d = getData();
		// The highest of the four hit dice, floored at 0, plus 3 minus lvl, divided by 3 with
		// integer division; highest 9 at lvl 3 gives 3, and at lvl 15 gives -1, which is raised to
		// 1.
		return Math.max(1, (Math.max(Math.max(Math.max(Math.max(0, d.statE), d.statF), d.statG), d.statH) + 3
			- lvl) / 3);
	}

	/**
	 * Returns the time cost of the specified action for this entity.
	 * 
	 * @param a Action
	 * @return cost (lower is better)
	 */
	public int getActionCost(
		Action a)
	{
		// The action cost is scaled by 100 / (100 + 5 * willpower); cost 10 with willpower 4 gives
		// 1000 / 120, about 8.3, before conversion to int.
		int base = ColorMath.fromInt(a.getCost()).multiply(100)
			.divide(100 + (willpower.getValue() * 5)).toInt();
		// While flag 26 (the slowed flag) is set, the result is doubled.
		return (hasFlag(26) ? base << 1 : base);
	}

	/**
	 * Run a melee attack for this entity.
	 * 
	 * @param ax Target creature
	 * @param r Region
	 * @return Action cost (Used when the attack is initiated by the character)
	 */
	public final int meleeAttack(
		Creature ax,
		Level r)
	{
		int result = 0;

		// Can we even hit them?
		if (!hasFlag(33) && !ax.isDead())
		{
			// Attack
			if (Rng.chance(getDefense().getValue() + 4))
			{
				// We missed
				ax.addMessage(Localiser.format("EFFECT_MELEE_MISS_TARGET", getDisplayName(false)));
				// Both sides get a message on a miss, and onDamageDealt is called with 0 damage.
				addMessage(Localiser.format("EFFECT_MELEE_MISS_ATTACKER", ax.getDisplayName(false)));
				onDamageDealt(ax, 0);
			}
			else
			{
				// We hit them
				Entity weapon = getWeapon();

				// An equipped weapon performs the melee action; without one, the creature performs
				// it itself.
				if (weapon != null)
					weapon.activate(Action.MELEE, r, this, ax, 0, false, isPlayer());
				else
					activate(Action.MELEE, r, this, ax, 0, false, isPlayer());
			}

			// The action cost is returned for hits and misses alike; it is 0 only when flag 33 is set or
			// the target is already dead.
			result = getActionCost(Action.MELEE);
		}
		return result;
	}

	/**
	 * Lets the attack handler act, if one is set.
	 * 
	 * @param game Game handler
	 * @return Result of the attack handler, 0 if there is none
	 */
	public final int performAttack(
		GameHandler game)
	{
		return (attackHandler != null ? attackHandler.act(game) : 0);
	}

	/**
	 * Tries to move this creature to the given position. If the move fails, the creature tries to
	 * open, unlock, bash or pick the lock of what is in the way.
	 * 
	 * @param r Level
	 * @param x X
	 * @param y Y
	 * @return Action cost
	 */
	public int moveTo(
		Level r,
		int x,
		int y)
	{
		int result;
		// Targets outside 0..34 on either axis are rejected without any message.
		if (x >= 0 && y >= 0 && x <= 34 && y <= 34)
		{
			if (hasFlag(20))
				result = 0;
			else
			{
				// The cell is read before tryMove because a successful move changes getX and getY;
				// the cost charged is that of the cell being left.
				CellData current = r.getCell(getX(), getY());
				if (r.tryMove(this, x, y))
				{
					// Confused creatures ignore the cost of the cell
					result = (!hasFlag(13) ? current.getCost() : 1) * getActionCost(Action.MOVE);
				}
				else
				{
					// Fallbacks run in a fixed order: open, unlock, bash, pick lock. Each returns
					// as soon as it yields a positive result, so the later ones are tried only
					// when the earlier ones gave 0.
					if (!r.isBlocked(x, y))
					{
						// Flag 9 is needed to open, unlock or pick a lock, but not to bash.
						if (r.canPerform(Action.OPEN, x, y) && hasFlag(9))
						{
							result = openDoor(r, x, y);
							if (result > 0)
								return result;
						}

						if (r.canPerform(Action.UNLOCK, x, y) && hasFlag(9))
						{
							CellData lock = r.getCell(x, y);
							EntityData keyData = EntityDataHandler.findEntity(lock.getNote());
							if (keyData == null)
								result = 0;
							else
							{
								Item key = inventory.findByType(keyData);
								if (key == null)
								{
									addMessage(Localiser.format("ACTION_UNLOCK_FAILED", keyData.getNamePart(2),
										lock.getLocalisedDescription()));
									result = 0;
								}
								else
								{
									addMessage(Localiser.format("ACTION_UNLOCK_SUCCESS", lock.getLocalisedDescription(),
										keyData.getNamePart(2)));
									// One key is used up for each unlock.
									inventory.removeAmount(key, 1);
									r.performAction(this, Action.UNLOCK, x, y);
									result = getActionCost(Action.UNLOCK);
								}
							}
							if (result > 0)
								return result;
						}

						if (r.canPerform(Action.MELEE, x, y))
						{
							result = bashDoor(r, x, y);
							if (result > 0)
								return result;
						}

						if (r.canPerform(Action.PICKLOCK, x, y) && hasFlag(9))
						{
							result = pickLock(r, x, y);
							if (result > 0)
								return result;
						}
					}
					// Every fallback failed, or the cell is blocked.
					result = 0;
				}
			}
		}
		else
			result = 0;

		return result;
	}

	/**
	 * Tries to move this creature one step in the given direction.
	 * 
	 * @param r Level
	 * @param direction Direction
	 * @return Action cost
	 */
	public int moveTo(
		Level r,
		Direction direction)
	{
		return moveTo(r, getX() + direction.x, getY() + direction.y);
	}

	/**
	 * Casts a spell upon a target.
	 * 
	 * @param r Level
	 * @param target Target
	 * @param s Spell
	 * @param lvl Spell level
	 * @param gratis True = does not consume energy
	 * @param quiet True = spell effect is hidden from the player
	 * @return Action cost
	 */
	public final int castSpell(
		Level r,
		Entity target,
		Effect s,
		int lvl,
		boolean gratis,
		boolean quiet)
	{
		log.debug(new StringBuffer("castSpell() caster = ").append(this).append(" target = ").append(target).append(" spell = ")
			.append(s).append(" mod = ").append(lvl).toString());

		// Do we have enough energy?
		int cost = s.getCost();
		// With gratis set, no energy check or deduction happens.
		if (!gratis)
		{
			// Energy is taken before the target is checked, so an invalid target still costs
			// energy and returns 0.
			if (cost > getEnergy().getValue())
			{
				addMessage(Localiser.translate("CASTSPELL_NOTENOUGHENERGY"));
				return 0;
			} else getEnergy().modifyCurrent(-cost);
		}

		// Is the effects target valid?
		if (!s.isValidTarget(target))
		{
			addMessage(Localiser.format("CASTSPELL_INVALIDTARGET", s.getName(), target.getDisplayName(false)));
		}
		else
		{
			if (hasFlag(7) && target != this)
				target.addMessage(Localiser.format("CASTSPELL_TARGETED", getDisplayName(false)));

			// Apply spell effect
			Effect.Result result = s.apply(r, this, target, lvl, quiet);
			log.debug(new StringBuffer("castSpell() effect = ").append(result.code).toString());

			// A code of 0 means the effect did not take; the caster then either suffers a backfire
			// or the spell fizzles.
			if (result.code == 0)
			{
				// Can resistance counteract?
				Entity.HeroStat resistance = s.getResistance(this);
				// A resistance of zero or below always backfires.
				if (Rng.chance(resistance.getValue()) || (resistance.getValue() <= 0))
				{
					// Backfire
					addMessage(Localiser.translate("CASTSPELL_BACKFIRES"));

					// A backfire hits the caster at level 0 and is never quiet.
					s.apply(r, this, this, 0, false);
				}
				else
					// Fizzle
					addMessage(Localiser.translate("CASTSPELL_FIZZLES"));
			}
			else
			{
				GameHandler manager = GameHandler.getInstance();
				Player p = manager.getGame();

				// The sound plays when the player can see the caster; the animation needs the
				// player to see both caster and target.
				if (manager.getWorldMap().canSee(p, this))
					manager.playSound(s.getSound(), false);

				AnimationGroup ag = new AnimationGroup(true);
				if (s.hasProjectile())
					ag.add(new SpellAnimation(s, target, this));

				ag.add(result.animation);

				if (r.canSee(p, target) && r.canSee(p, this))
					manager.getMainView().addAnimation(ag);
			}

			// The action cost is returned on a valid target whether the spell took, backfired or fizzled.
			return getActionCost(Action.SPELL);
		}
		return 0;
	}

	/**
	 * Drop a whole item stack from the inventory to the current map region.
	 * 
	 * @param r Level
	 * @param i Item
	 * @return Action cost
	 */
	public final int dropItem(
		Level r,
		Item i)
	{
		return dropItem(r, i, i.getQuantity());
	}

	/**
	 * Drop a quantity of items from the inventory to the current map region.
	 * 
	 * @param r Level
	 * @param i Item
	 * @param qty Quantity
	 * @return Action cost
	 */
	public final int dropItem(
		Level r,
		Item i,
		int qty)
	{
		int result = 0;

		int x = getX();
		int y = getY();

		// Does the player's map cell contain an item?
		Item target = r.getItemAt(x, y);
		// A stack already on the floor must accept the dropped item; otherwise nothing is removed
		// from the inventory.
		if ((target != null) && (!i.fitsIn(target)))
		{
			addMessage(Localiser.translate("DROP_FLOORFULL"));
		}
		else
		{
			// Drop item
			Item split = inventory.removeAmount(i, qty);
			// When a floor stack exists, only its quantity grows and the split item is not placed.
			if (target != null) target.addQuantity(split.getQuantity());
			else r.placeEntity(split, x, y);

			// Report result
			if (!r.canHoldItems(x, y))
				addMessage(Localiser.format("DROP_ITEM_LOST", split.getDisplayName(false), r.getTileName(x, y).toLowerCase()));
			else if (split.getQuantity() == 1)
				addMessage(Localiser.format("DROP_OK_SINGLE", split.getDisplayName(false)));
			else addMessage(Localiser.format("DROP_OK_MANY", split.getQuantity(), split.getPluralName(false)));

			// Result
			result = getActionCost(Action.DROP);
		}
		return result;
	}

	/**
	 * Attempt to pick up the item stack the character is standing upon.
	 * 
	 * @param area Region
	 * @param overload Ignore load?
	 * @return Action cost
	 */
	public final int pickUpItem(
		Level area,
		boolean overload)
	{
		// Is there an item in the player's cell?
		Item i = area.getItemAt(getX(), getY());
		// The action cost is returned even when the pickup is refused, as long as an item was present.
		if (i != null)
		{
			// Try to pick up item stack
			if (pickUpStack(i, overload) != null)
				area.removeItem(i);

			// Result
			return getActionCost(Action.PICKUP);
		}
		else addMessage(Localiser.translate("ACTION_PICKUP_NOTHING"));

		return 0;
	}

	/**
	 * Collect a stack of items for this creature.
	 * 
	 * @param i Item
	 * @param overload Ignore load?
	 * @return Stack
	 */
	public Item pickUpStack(
		Item i,
		boolean overload)
	{
		Item result = null;

		int w = i.getUnitWeight() * i.getQuantity();
		// The weight of the whole stack is compared with the capacity. Zero-weight items and
		// overload always pass.
		boolean fp = ((((w == 0) || (w + inventory.getTotalWeight() <= getCarryCapacity())) || overload) ? true : false);

		if (fp)
		{
			// Perform stacking
			int orig = i.getQuantity();
			result = inventory.addItem(i);

			// Send pickup message
			if (result.isUnique())
				addMessage(Localiser.format("ACTION_PICKUP_UNIQUE", result.getDisplayName(false), result.getQuantity() + ""));
			else
			{
				// Send message
				if (orig <= 1) addMessage(Localiser.format("ACTION_PICKUP", result.getDisplayName(false)));
				else addMessage(Localiser.format("ACTION_PICKUP_MANY", result.getPluralName(false), orig));
			}

			// Update pending quests
			QuestHandler.onItemAcquired(i);
		}
		else addMessage(Localiser.translate("INVENTORY_FULL"));

		return result;
	}

	/**
	 * Write this creature into an output stream.
	 * 
	 * @param stream Output stream
	 * @throw IOException Output stream is closed
	 */
	@Override
	public void save(
		DataOutputStream stream)
		throws IOException
	{
		// Field order here must match the loading constructor: inventory, equipment, journal, then
		// the aggravated flag.
		super.save(stream);

		inventory.save(stream);
		equipment.save(stream);
		journal.save(stream);
		stream.writeBoolean(aggravated);
	}

	/**
	 * Set attack handler.
	 * @param ab Attack handler
	 */
	public final void setAttackHandler(AiBase ab)
	{
		this.attackHandler = ab;
	}
	
	/**
	 * Set the aggravated flag to true if the specified object is an instance of the player.
	 * 
	 * @param sender Sender
	 */
	public final void setAggravated(Creature sender)
	{
		// A null sender is ignored, and only the player sets the flag; nothing in this class
		// clears it apart from loading.
		if (sender != null)
		{
			if (sender.isPlayer())
				aggravated = true;
		}
	}

	/**
	 * Called when this creature takes damage. Shows the damage if the player can see it and
	 * wakes the creature up.
	 * 
	 * @param ax Attacking entity
	 * @param health Damage taken
	 */
	@Override
	public void onDamaged(
		Creature ax,
		int health)
	{
		super.onDamaged(ax, health);
		
		GameHandler manager = GameHandler.getInstance();
		Player player = manager.getGame();
		Level region = manager.getWorldMap();

		// The damage number is shown only for positive damage, and only when the player can see
		// this creature and its own cell is visible.
		if (region.canSee(player, this) && region.isVisible(getX(), getY()) && (health > 0))
		{
			manager.getMainView().addAnimation(new EntityTextAnimation(new StringBuffer().append(-health).toString(), this, Color.RED));
		}

		// Break sleep/idleness
		wakeUp();
		clearIdle();
	}

	/**
	 * Hook called when this creature is attacked. Does nothing by default.
	 * 
	 * @param e Enemy
	 * @param player Player
	 */
	public void onAttackedBy(
		Creature e,
		Creature player)
	{}
	
	/**
	 * Accepts the given quest and adds it to the journal.
	 * 
	 * @param t Quest
	 */
	public final void acceptQuest(
		Quest t)
	{
		// Accept new quest
		addMessage(Localiser.format("QUEST_ACCEPTED", t.getDescription()));

		journal.add(t);

		// Is this a singular quest?
		if (t.isComplete() && !t.hasNextQuest())
		{
			// Yes - simply complete it
			if (isPlayer())
				QuestHandler.completeQuest(t, 0);
		}
	}

	/**
	 * Hook called when this creature notices an entity. Does nothing by default.
	 * 
	 * @param target Target
	 */
	public void onNoticed(
		Entity target)
	{}

	/**
	 * Hook called when this creature notices an entity. Does nothing by default.
	 * 
	 * @param target Target
	 * @param factor Modifier
	 */
	public void onNoticed(
		Entity target,
		int factor)
	{}

	/**
	 * Tell the entity what lies at its current position.
	 * 
	 * @param r Environment
	 */
	public final void reportStandingOn(
		Level r)
	{
		int x = getX();
		int y = getY();

		Item i = r.getItemAt(x, y);
		if (i != null)
		{
			if (i.isUnique())
				addMessage(Localiser.format("PLAYER_STANDINGON_ARTIFACT", i.getDisplayName(false)));
			else
			{
				if (i.getQuantity() <= 1)
					addMessage(Localiser.format("PLAYER_STANDINGON_SINGLEITEM", i.getDisplayName(false)));
				else addMessage(Localiser.format("PLAYER_STANDINGON_MANYITEMS", i.getQuantity(), i.getPluralName(false)));
			}
		}
		else
		{
			if (r.hasStandingText(x, y))
				addMessage(r.getStandingText(x, y));
			else if (r.isFluid(x, y) || r.isFloorAt(x, y))
				addMessage(Localiser.format("PLAYER_STANDINGON", r.getTerrainName(x, y).toLowerCase()));
		}
	}

	/**
	 * Set the 'poison' flag and fire a changed notification.
	 * 
	 * @param poisoned Is the character poisoned?
	 */
	public final void setPoisoned(
		boolean poisoned)
	{
		if (poisoned)
			addFlag(8);
		else
			removeFlag(8);

		// Observers are notified even when the flag did not change.
		changes.notifyObservers();
	}

	/**
	 * Determine if this entity can attack now.
	 * 
	 * @return result
	 */
	@Override
	protected final boolean canAttackNow()
	{
		// See if this entity is conscious
		return (isConscious());
	}

	/**
	 * Checks to see if the character has the given item equipped.
	 * 
	 * @param i Item
	 * @return True = has this item equipped
	 */
	public final boolean hasItem(
		Item i)
	{
		return equipment.isEquipped(i);
	}

	/**
	 * Sells an item from this creature to the given buyer. The buyer must have enough money and
	 * enough space for the item. If the buyer is 'null', the items are simply removed and this
	 * creature gets half the price.
	 * <p>
	 * Notifies the buyer if the sale failed.
	 * 
	 * @param buy Item to sell
	 * @param seller Buyer
	 * @param value Price of one item
	 * @param quantity The quantity sold
	 * @return If the sale completed successfully.
	 */
	public final boolean buyItem(
		Item buy,
		Creature seller,
		int value,
		int quantity)
	{
		boolean fp = false;
		// Here this creature hands over the item and receives the gold; the parameter named seller
		// pays and receives the item.
		int totalVal = (value * quantity);

		if (seller != null)
		{
			// Is the sum valid?
			if (totalVal <= seller.getGold())
			{
				// Does the buyers inventory have enough space
				if (seller.inventory.canCarry(buy))
				{
					// Gold moves before the item does.
					this.addGold(totalVal);
					seller.addGold(-totalVal);
					Item bought = inventory.removeAmount(buy, quantity);
					seller.inventory.addItem(bought);
					fp = true;
				}
				else seller.addMessage(Localiser.format("ACTION_BUY_INVENTORYFULL", buy.getDisplayName(false)));
			}
			else seller.addMessage(Localiser.format("ACTION_BUY_NOTENOUGHMONEY", buy.getDisplayName(false)));
		}
		else
		{
			// Simply remove the items, and add half the gold
			addGold(totalVal / 2);
			inventory.removeAmount(buy, quantity);
			fp = true;
		}

		return fp;
	}

	/**
	 * Determine if the journal involves the given player.
	 * 
	 * @param s Player
	 * @return result
	 */
	public final boolean isInvolved(
		Player s)
	{
		return journal.involves(s);
	}

	/**
	 * Determine if the journal has the given quest active.
	 * 
	 * @param q Quest data
	 * @return result
	 */
	public final boolean knowsSkill(
		QuestData q)
	{
		return journal.isActive(q);
	}

	/**
	 * Returns the creatures preceding speech text.
	 * 
	 * @return Speech prefix
	 */
	@Override
	protected final String getSpeechPrefix()
	{
		return "";
	}

	@Override
	protected final String getSpeechSuffix()
	{
		return "";
	}

	@Override
	public byte getSizeClass()
	{
		return 0;
	}

	/**
	 * Unequip an item. Reports the removal if the item was equipped.
	 * 
	 * @param i Item
	 * @return Action cost
	 */
	public int removeItem(
		Item i)
	{
		int result = 0;
	
		// A message and an action cost are given only when the item was equipped.
		if (equipment.unequip(i))
		{
			String desc = i.getDisplayName(false);
			if (i.isUnique())
				addMessage(Localiser.format("ACTION_REMOVE_UNIQUE", desc));
			else
				addMessage(Localiser.format("ACTION_REMOVE", desc));
	
			result = getActionCost(Action.REMOVE);
		}
	
		return result;
	}

	/**
	 * Character will attempt to bash away the obstacle at the given position.
	 * 
	 * @param r Region
	 * @param x X
	 * @param y Y
	 * @return Action cost
	 */
	public final int bashDoor(
		Level r,
		int x,
		int y)
	{
		CellData c = r.getCell(x, y);

		// Falls back to the base cell when the top cell offers no bash action.
		if (!c.hasActionFor(Action.MELEE))
			c = r.getBaseCell(x, y);
		if (!c.hasActionFor(Action.MELEE))
			return 0;

		if (isPlayer())
		{
			// The player always breaks through with a heavy weapon and always fails without one.
			Item w = getWeapon();
			if ((w == null) || !w.isHeavy())
			{
				addMessage(Localiser.format("BASH_FAILED_NOHEAVYWEAPON", c.getLocalisedDescription()));
				return 0;
			}

			addMessage(Localiser.format("BASH_SUCCESS", c.getLocalisedDescription()));
			r.performAction(this, Action.MELEE, x, y);
		}
		else
		{
			// Other creatures succeed when a random value from 0 to their strength reaches 5.
			// The action cost is returned on failure as well.
			int i = Rng.randomInRange(0, strength.getValue());

			if (i >= 5)
			{
				addMessage(Localiser.format("BASH_SUCCESS", c.getLocalisedDescription()));
				r.performAction(this, Action.MELEE, x, y);
			}
			else addMessage(Localiser.format("BASH_FAILED", c.getLocalisedDescription()));
		}

		return getActionCost(Action.MELEE);
	}

	/**
	 * Returns all active quests for this entity.
	 * 
	 * @return Enumeration of active quests
	 */
	public final Enumeration getQuestEnumeration()
	{
		return journal.getActive();
	}

	/**
	 * Hook called for the given target. Does nothing by default.
	 * 
	 * @param ax Target
	 */
	public void onAttacking(
		Entity ax)
	{}

	/**
	 * Hook called when an attack of this creature is resolved against the target.
	 * Does nothing by default.
	 * 
	 * @param ax Target
	 * @param dmg Damage dealt
	 */
	public void onDamageDealt(
		Entity ax,
		int dmg)
	{}

	/**
	 * Set the 'slowed' flag and fire a changed notification.
	 * 
	 * @param slowed Is the character slowed?
	 */
	public final void setSlowed(
		boolean slowed)
	{
		if (slowed)
			addFlag(26);
		else
			removeFlag(26);
		changes.notifyObservers();
	}

	/**
	 * Indicates if this character has a specific equipment slot.
	 * 
	 * @param i Slot
	 * @return result
	 */
	public final boolean hasEquipmentSlot(
		int i)
	{
		return (equipment.getSlotType(i) != -1);
	}

	/**
	 * Determine if the journal contains the given quest.
	 * 
	 * @param q Quest
	 * @return result
	 */
	public final boolean hasQuest(
		Quest q)
	{
		return journal.isActive(q.getTarget());
	}

	/**
	 * Determine if this entity has either an active or a completed instance of the specified quest.
	 * 
	 * @param q Quest
	 * @return Result
	 */
	public final boolean knowsOrHas(
		QuestData q)
	{
		return knowsSkill(q) || journal.isCompleted(q);
	}

	/**
	 * Creature tries to pick a lock.
	 * 
	 * @param r Level
	 * @param x X coordinate
	 * @param y Y coordinate
	 * @return Action cost
	 */
	public final int pickLock(
		Level r,
		int x,
		int y)
	{
		// Does the entity actually have the skill?
		if (hasFlag(36) || equipment.hasEffect(36))
		{
			// Try to pick the lock -- the higher the skill level, the likelier it succeeds
			if (Rng.chance((getExperienceLevel() / 3) + 2))
				addMessage(Localiser.translate("PICKLOCK_FAILED"));
			else
			{
				addMessage(Localiser.translate("PICKLOCK_SUCCESS"));
				r.performAction(this, Action.PICKLOCK, x, y);
			}

			// Picking a lock is charged at the cost of an open action, success or not.
			return getActionCost(Action.OPEN);
		}
		else addMessage(Localiser.translate("PICKLOCK_NOSKILL"));

		return 0;
	}

	/**
	 * Returns all completed quests of this entity.
	 * 
	 * @return Enumeration of completed quests
	 */
	public final Enumeration getAcceptedQuests()
	{
		return journal.getCompleted();
	}

	/**
	 * Add the specified quantity of gold into the entities inventory.
	 * 
	 * @param qty Quantity to add
	 */
	public final void addGold(
		int qty)
	{
		// While flag 14 (the same flag isMerchant reads) is set, gold is neither created nor
		// changed; getGold reports Integer.MAX_VALUE under that flag.
		if (!hasFlag(14))
		{
			// Create the gold stack if there is none yet
			Item gold = inventory.findPriorityItem();
			if (gold == null)
			{
				// Created at quantity 0 so the addition below yields exactly qty.
				gold = ItemFactory.createItemFromTemplate(EntityDataHandler.getDefaultEntity(17, 0), 1, true, true);
				gold.setQuantity(0);
				inventory.addItem(gold);
			}
			gold.addQuantity(qty);

			// Clamp gold count
			if (gold.getQuantity() < 0)
				gold.setQuantity(0);
		}
	}

	public final void storeItem(Item i)
	{
		inventory.addItem(i);
	}

	/**
	 * Set the 'burning' flag and fire a changed notification.
	 * 
	 * @param burning Is the character burning?
	 */
	public final void setBurning(
		boolean burning)
	{
		if (burning)
			addFlag(43);
		else
			removeFlag(43);
		changes.notifyObservers();
	}

	/**
	 * Can this entity attack the specified target? An airborne or underground attacker can only
	 * attack airborne or underground targets. Otherwise an attacker with reach can attack targets
	 * with reach, and one without can attack grounded targets.
	 * 
	 * @param e Target
	 * @return result
	 */
	public final boolean canAttack(
		Entity e)
	{
		// Airborne or underground attackers only reach airborne or underground targets; otherwise
		// reach requires reach in the target, and no reach requires a grounded target.
		if (isAirborne() || isUnderground())
			return (e.isAirborne() || e.isUnderground());
		else
		{
			if (hasReach())
				return e.hasReach();

			return e.isGrounded();
		}
	}

	/**
	 * Get the number of quests completed by this entity.
	 * 
	 * @return Count
	 */
	public final int getQuestPoints()
	{
		return journal.getCompletedCount();
	}

	/**
	 * Describes the status of this entity as a string with colour markup: health and the
	 * four main stats.
	 * 
	 * @param longFormat True = long format
	 * @return Description
	 */
	public String describeStatus(
		boolean longFormat)
	{
		// Display health bar
		short cur = health.getValue();
		byte max = health.getMax();
		// Quarter of max health; with max 20, seg is 5, so 11 and above shows white, 6 to 10
		// yellow and 5 or below red.
		int seg = (max / 4);

		// Set color
		String fore = (cur > (seg << 1) ? "FFFFFF" : (cur > seg ? "FFFF00" : "FF0000"));
		String strHealth = new StringBuffer("{c:").append(fore).append("}").append(cur).append("{c}{c:b4b4b4}/{c}").append(max)
			.toString();

		String a = longFormat ? new StringBuffer(" HP:").append(strHealth).toString() : new StringBuffer(" ")
			.append(strHealth).toString();
		a = new StringBuffer().append(a).append("  ").append(strength.getValue()).append("{c:b4b4b4}/{c}")
			.append(dexterity.getValue()).append("{c:b4b4b4}/{c}").append(intelligence.getValue()).append("{c:b4b4b4}/{c}")
			.append(willpower.getValue()).toString();

		// Flag 8 is the poisoned flag; the long form appends "Pois", the short form "!P".
		if (hasFlag(8))
		{
			String stat = longFormat ? "  Pois" : " !P";
			a = new StringBuffer().append(a).append(stat).toString();
		}
		return a;
	}

	public final Item getEquipmentItem(int i)
	{
		return equipment.getEquipped(i);
	}

	public abstract boolean canEquip(Item i);

	/**
	 * Closes a door
	 * 
	 * @param r Region
	 * @param x X location
	 * @param y Y location
	 * @return Action cost
	 */
	public final int closeDoor(
		Level r,
		int x,
		int y)
	{
		int result = 0;
		// A cell that cannot be closed gets a different message from a closeable cell where
		// nothing happened.
		if (!r.isCloseable(x, y))
			addMessage(Localiser.translate("CLOSE_BLOCKED"));
		else
		{
			// Try to close the door at the specified position.
			if (r.performAction(this, Action.CLOSE, x, y))
				result = getActionCost(Action.CLOSE);
			else addMessage(Localiser.translate("CLOSE_NOTHING"));
		}
		return result;
	}

	/**
	 * Attempt to open the given door cell.
	 * 
	 * @param r Region
	 * @param x X coordinate
	 * @param y Y coordinate
	 * @return Action cost
	 */
	public final int openDoor(
		Level r,
		int x,
		int y)
	{
		// Returns 0 when the level reports no open action took place.
		return (r.performAction(this, Action.OPEN, x, y) ? getActionCost(Action.OPEN) : 0);
	}

	/**
	 * Notifies a creature that one of its items has been removed from its inventory.
	 * 
	 * @param i Removed item
	 */
	public void onItemRemoved(
		Item i)
	{
		log.debug(new StringBuffer("notifyRemovedInventory() ").append(i).toString());
	
		// Unequip the item in case it was equipped
		equipment.unequip(i);
	}

	/**
	 * Returns true if this entity has any quests pending.
	 * 
	 * @return result
	 */
	public final boolean hasQuests()
	{
		return journal.getActive().hasMoreElements();
	}

	/**
	 * Determine whether this entity is currently burdened by weight.
	 * 
	 * @return True if encumbered
	 */
	@Override
	public final boolean isEncumbered()
	{
		// Any positive weight counts as encumbered.
		return (getWeight() > 0);
	}

	/**
	 * Return the weight of this creature in units: the base weight plus one for each heavy
	 * equipped item, clamped to the upper limit.
	 * 
	 * @return Weight units
	 */
	@Override
	public final int getWeight()
	{
		// Determine 'plain' weight
		int w = super.getWeight();

		// Add heavy equipped items
		for (Enumeration e = equipment.elements(); e.hasMoreElements();)
		{
			Item i = (Item) e.nextElement();
			// Each heavy equipped item adds one unit, and the total is capped at MAX_WEIGHT.
			if (i.isHeavy())
				w += 1;
		}

		// Clamp at upper limit
		w = Math.min(MAX_WEIGHT, w);

		// Emit weight
		return w;
	}

	public final int getGold()
	{
		// Unlimited gold while flag 14 is set
		int space = 0;
		if (hasFlag(14))
			space = Integer.MAX_VALUE;
		else
		{
			Item entry = inventory.findPriorityItem();
			space = (entry == null ? 0 : entry.getQuantity());
		}
	
		return space;
	}

	public final Inventory getInventory()
	{
		return inventory;
	}

	/**
	 * Get the equipment reference.
	 * 
	 * @return Equipment
	 */
	public final Equipment getEquipment()
	{
		return equipment;
	}

	/**
	 * Returns the maximum weight this entity can carry.
	 * 
	 * @return Maximum carry capacity
	 */
	public final int getCarryCapacity()
	{
		// Max hit points plus 5 plus twice the level; 10 hit points at level 3 gives 21.
		return (health.getMax() + 5 + (getExperienceLevel() << 1));
	}

	/**
	 * Sets the current health to 0.
	 */
	public final void resetStanding()
	{
		health.setCurrent(0);
	}

	/**
	 * Sets the current health to 0 and lets the creature die.
	 */
	public final void kill()
	{
		resetStanding();
		onDeath();
	}

	/**
	 * Set the 'confused' flag.
	 */
	public final void setConfused()
	{
		addFlag(13);
	}

	/**
	 * Clear the 'confused' flag.
	 */
	public final void clearConfused()
	{
		removeFlag(13);
	}

	/**
	 * Called when the entity runs out of health. If flag 27 is set, health is restored instead.
	 * A creature that is not the player drops its carried items around its position.
	 */
	@Override
	protected final void onDeath()
	{
		// With flag 27 set, death is replaced by a full heal to the max hit points, and
		// nothing else happens.
		if (hasFlag(27))
		{
			health.setCurrent(health.getMax());
		}
		else
		{
			log.debug("die()");
	
			QuestHandler.onKill(this);
	
			// Remove entity from the current level
			Level current = GameHandler.getInstance().getWorldMap();
			// The creature leaves the level before its items are scattered.
			current.removeCreature(this);
	
			// Broadcast death
			addMessage(Localiser.translate("YOU_DIED"));
	
			// Do we need to distribute items?
			if (!isPlayer())
			{
				int x = getX();
				int y = getY();
	
				// Chance of dropping extra loot grows with the loot level
				if (canAct())
				{
					if ((Rng.randomInRange(1, 10) + getExperienceLevel()) > 15)
						ItemFactory.createItems(1, (getExperienceLevel() / 5), current, x, y, x, y);
				}
	
				// The loop ends because removeFirst shrinks the inventory on every pass.
				while (!inventory.isEmpty())
				{
					Item i = inventory.removeFirst();
					if (current.canHoldItems(getX(), getY()))
					{
						GridPoint p = null;
						// Unique items always pass true as the last argument; other items pass
						// isPlaceable.
						if (i.isUnique())
							p = current.findFreeCell(x - 1, y - 1, x + 1, y + 1, true);
						else
							p = current.findFreeCell(x - 1, y - 1, x + 1, y + 1, i.isPlaceable());
	
						// When no free cell is found within one step, the item is dropped from the
						// inventory and not placed anywhere.
						if (p != null)
							current.placeEntity(i, p.getX(), p.getY());
					}
					else current.placeEntity(i, x, y); // map doesnt support items
				}
			}
		}
	}

	/**
	 * Are there turns remaining?
	 * 
	 * @return result
	 */
	public final boolean hasPendingRewards()
	{
		return (turns.remaining > 0);
	}

	protected final void countTurn()
	{
		// Elapsed turns stop counting once the counter is finished.
		if (!turns.isFinished())
			turns.elapsed += 1;
	}

	/**
	 * Returns the time cost of a move action.
	 * 
	 * @return Action cost
	 */
	public final int getArmorClass()
	{
		return (getActionCost(Action.MOVE));
	}

	public Item getWeapon()
	{
		return null;
	}

	public Item getShield()
	{
		return null;
	}

	public final void refreshStatus()
	{
		wakeUp();
		clearIdle();
	}

	public final void silence()
	{
		// The flag guards make repeated calls silent, so each message appears only on a change of
		// state.
		if (!hasFlag(46))
		{
			addMessage(new StringBuffer("{c:FF0000}").append(Localiser.translate("EFFECT_SILENCE_SILENCED")).toString());
			addFlag(46);
		}
	}

	public final void unsilence()
	{
		if (hasFlag(46))
		{
			addMessage(Localiser.translate("EFFECT_SILENCE_UNSILENCED"));
			removeFlag(46);
		}
	}

	public final void fallAsleep()
	{
		if (!hasFlag(17))
		{
			addMessage(Localiser.translate("EFFECT_SLEEP_FALLASLEEP"));
			addFlag(17);
		}
	}

	public final void wakeUp()
	{
		if (hasFlag(17))
		{
			addMessage(Localiser.translate("EFFECT_SLEEP_WAKEUP"));
			// Waking shows a "!" above the creature; clearIdle shows the same mark.
			GameHandler.getInstance().getMainView().addAnimation(new EntityTextAnimation("!", this));
			removeFlag(17);
		}
	}

	public final void clearIdle()
	{
		if (hasFlag(25))
		{
			removeFlag(25);
			GameHandler.getInstance().getMainView().addAnimation(new EntityTextAnimation("!", this));
		}
	}

	/**
	 * @return True if neither asleep nor paralysed
	 */
	public final boolean isConscious()
	{
		return (!isSleeping() && !isParalysed());
	}

	/**
	 * A temporary boost of the senses (flag 62) counts for poison and life drain immunity
	 * (isImmuneToPoison, isImmuneToDrain).
	 * 
	 * @return True while the senses are boosted
	 */
	public final boolean hasSensesBoost()
	{
		return hasFlag(62);
	}

	/**
	 * Apply the stat bonuses of an item put on.
	 * 
	 * @param i Item
	 */
	public final void onEquip(
		Item i)
	{
		applyBonus(i, 1);
		changes.notifyObservers();
	}

	/**
	 * Take back the stat bonuses of an item taken off.
	 * 
	 * @param i Item
	 */
	public final void onUnequip(
		Item i)
	{
		applyBonus(i, -1);
		changes.notifyObservers();
	}

	private void applyBonus(
		Item i,
		int sign)
	{
		strength.modify(sign * i.getAttack().getValue());
		dexterity.modify(sign * i.getDefense().getValue());
		intelligence.modify(sign * i.getMagic().getValue());
		willpower.modify(sign * i.getSpeed().getValue());
		energy.modify(sign * i.getEnergy().getValue());
		health.modify(sign * i.getHealth().getValue());
	}

	/**
	 * Set the alignment: one of the alignment flags 0 to 4 (0 NPC, 1 ally, 2 player, 3 neutral,
	 * 4 hostile) replaces the others.
	 * 
	 * @param b Alignment flag
	 */
	public final void setBehaviour(
		short b)
	{
		for (int f = 0; f <= 4; f++)
			removeFlag(f);
		addFlag(b);
	}

	/**
	 * Break off any movement in progress. Only the player travels; other creatures have none.
	 */
	public void stopMoving()
	{}

	/**
	 * @return Ranged weapon, none by default
	 */
	public Item getRangedWeapon()
	{
		return null;
	}

	/**
	 * Hook called when a creature dies at the hands of this one or of its allies. Does nothing by
	 * default.
	 * 
	 * @param defender Creature killed
	 * @param attacker Creature that killed it
	 */
	public void notifyKill(
		Creature defender,
		Creature attacker)
	{}

	/**
	 * Hook called when a melee attack of this creature has been resolved. Does nothing by default.
	 * 
	 * @param e Target
	 * @param dmg Damage dealt
	 */
	public void notifyMeleeAttack(
		Entity e,
		int dmg)
	{}

	/**
	 * Hook called when this creature steals from an entity. Does nothing by default.
	 * 
	 * @param e Victim
	 */
	public void notifySteal(
		Entity e)
	{}
}
