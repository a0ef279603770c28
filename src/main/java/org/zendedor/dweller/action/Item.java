package org.zendedor.dweller.action;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.shape.Effect;
import org.zendedor.dweller.util.DwellerRandom;

/**
 * A stack of items. The kind of the template ({@link EntityData#index}) is both the sort order in
 * an inventory and the equipment slot type (see {@link Equipment#SLOTS}). Item template fields:
 * value = price of one unit, mass = weight of one unit, power = charges when full, light = range
 * in cells, danger = quality.
 * <p>
 * Item flags: 16 unique, 31 stackable, 35 two-handed, 37 amount grows with depth, 38 must be fully
 * charged, 39 heavy, 42 too close to shoot at distance 1, 47 unlimited ammo, 48 enchanted, 49 works
 * by charges, 50 not usable, 51 reusable, 52 light source, 53 container, 54 not sellable, 55 not
 * droppable, 56 enchantable, 57 randomizable, 58 placeable, 59 usable by all, 60 cursed (cannot be
 * removed), 61 magic resistance. An item that has flag 34, 36, 40, 41, 44 or 45 grants the creature
 * flag of that number to its wearer.
 */
public class Item extends Entity
{
	private static LogInstance log = Logger.createLogger("Item");

	/** Kinds that are not equipment slots */
	public static final int KIND_FOOD = 1;
	public static final int KIND_POTION = 2;
	public static final int KIND_SCROLL = 3;
	public static final int KIND_BOOK = 4;

	/** Kinds that are equipment slot types */
	public static final int KIND_MISSILE = 8;
	public static final int KIND_WEAPON = 9;
	public static final int KIND_RANGED = 10;
	public static final int KIND_SHIELD = 11;
	public static final int KIND_GOLD = 17;
	public static final int KIND_SPELL = 19;
	public static final int KIND_TRINKET = 20;

	/** Random source of items, re-seeded by the player on level-up */
	private static long randomSeed = System.currentTimeMillis();
	private static DwellerRandom random = new DwellerRandom(randomSeed);

	/** Stack size */
	private int quantity;

	/** Charges left */
	private int charges;

	/** Slot type, the kind of the template unless changed */
	private int slot;

	/**
	 * Loading constructor. Reads what {@link #save(DataOutputStream)} wrote.
	 * 
	 * @param stream Input stream
	 * @throws IOException Stream closed
	 */
	public Item(
		DataInputStream stream)
		throws IOException
	{
		super(stream);
		quantity = stream.readInt();
		charges = stream.readInt();
		slot = stream.readInt();
	}

	/**
	 * Build a single item from a template.
	 * 
	 * @param template Template
	 * @param starting True = a starting item: fixed stats and full charges
	 */
	public Item(
		EntityData template,
		boolean starting)
	{
		super(template, starting);
		quantity = 1;
		charges = (starting || template.power <= 0) ? template.power : random.randomInRange(1, template.power);
		slot = template.index;
	}

	/**
	 * Copy of another item with another quantity.
	 * 
	 * @param other Other item
	 * @param qty Quantity of the copy
	 */
	private Item(
		Item other,
		int qty)
	{
		super(other);
		quantity = qty;
		charges = other.charges;
		slot = other.slot;
	}

	@Override
	public void save(
		DataOutputStream stream)
		throws IOException
	{
		super.save(stream);
		stream.writeInt(quantity);
		stream.writeInt(charges);
		stream.writeInt(slot);
	}

	/**
	 * @return Seed of the item random source
	 */
	public static long getRandomSeed()
	{
		return randomSeed;
	}

	/**
	 * @param seed New seed of the item random source
	 */
	public static void setRandomSeed(
		long seed)
	{
		randomSeed = seed;
		random.setSeed(seed);
	}

	// ---------------------------------------------------------------- stack, weight, price

	/**
	 * @return Stack size
	 */
	public final int getQuantity()
	{
		return quantity;
	}

	/**
	 * @param qty Stack size
	 */
	public final void setQuantity(
		int qty)
	{
		quantity = qty;
	}

	/**
	 * @param qty Amount to add to the stack
	 */
	public final void addQuantity(
		int qty)
	{
		quantity += qty;
	}

	/**
	 * Detach units from this stack.
	 * 
	 * @param n Units to detach
	 * @return This item when n covers the whole stack, else a new item of n units
	 */
	public final Item split(
		int n)
	{
		if (n >= quantity)
			return this;
		quantity -= n;
		return new Item(this, n);
	}

	/**
	 * @return True if units of this item pile up in one stack
	 */
	public final boolean isStackable()
	{
		return hasFlag(31);
	}

	/**
	 * @param other Other item
	 * @return True if the other item is the same thing, so that they can share a stack
	 */
	public final boolean isSameAs(
		Item other)
	{
		return (other != this) && (other.getData() == getData()) && (other.charges == charges)
			&& (other.slot == slot) && (other.isEnchanted() == isEnchanted());
	}

	/**
	 * @param floorStack Stack already lying on a cell
	 * @return True if this item can join that stack
	 */
	public final boolean fitsIn(
		Item floorStack)
	{
		return isStackable() && isSameAs(floorStack);
	}

	/**
	 * @return True if the stack holds one unit (no count is shown)
	 */
	public final boolean isSingle()
	{
		return (quantity <= 1);
	}

	/**
	 * @return Weight of one unit
	 */
	public final int getUnitWeight()
	{
		return super.getWeight();
	}

	/**
	 * @return Weight of the whole stack
	 */
	@Override
	public final int getWeight()
	{
		return super.getWeight() * quantity;
	}

	/**
	 * @return True if it adds a weight unit to its wearer
	 */
	public final boolean isHeavy()
	{
		return hasFlag(39);
	}

	/**
	 * @return Noise it makes when stepped on
	 */
	public final int getNoise()
	{
		return getUnitWeight();
	}

	/**
	 * @param buyer Creature that buys, may be null
	 * @return Price of one unit (the template value, at least 1), the same for every buyer
	 */
	public final int getPrice(
		Creature buyer)
	{
		return Math.max(1, getData().value);
	}

	/**
	 * @return True if a trader buys it
	 */
	public final boolean isSellable()
	{
		return !hasFlag(54) && !isGold();
	}

	/**
	 * @return True for gold
	 */
	public final boolean isGold()
	{
		return (getSortOrder() == KIND_GOLD);
	}

	/**
	 * @return Position of its kind in an inventory
	 */
	public final int getSortOrder()
	{
		return getData().index;
	}

	/**
	 * @return Quality
	 */
	public final int getQuality()
	{
		return getData().danger;
	}

	// ---------------------------------------------------------------- names

	/**
	 * Name used in messages: the count for stacks, the charges for items that have them.
	 */
	@Override
	public final String getDisplayName(
		boolean capitalise)
	{
		StringBuffer sb = new StringBuffer();
		if (quantity > 1)
			sb.append(quantity).append(" ").append(getPluralName(capitalise));
		else
			sb.append(getName(capitalise));
		if (hasCharges())
			sb.append(" (").append(charges).append(")");
		return sb.toString();
	}

	/**
	 * @return Template id
	 */
	public final String getInternalName()
	{
		return getData().id;
	}

	// ---------------------------------------------------------------- kinds

	/** @return True for potions */
	public final boolean isPotion()
	{
		return (getSortOrder() == KIND_POTION);
	}

	/** @return True for scrolls */
	public final boolean isScroll()
	{
		return (getSortOrder() == KIND_SCROLL);
	}

	/** @return True for books */
	public final boolean isBook()
	{
		return (getSortOrder() == KIND_BOOK);
	}

	/** @return True for food */
	public final boolean isComestible()
	{
		return (getSortOrder() == KIND_FOOD);
	}

	/** @return True for items used up by using them */
	public final boolean isConsumable()
	{
		return isComestible() || isPotion() || isScroll();
	}

	/** @return True for trinkets */
	public final boolean isTrinket()
	{
		return (getSortOrder() == KIND_TRINKET);
	}

	/** @return True for abilities (slot types 21 to 23 and 27) */
	public final boolean isAbility()
	{
		int k = getSortOrder();
		return ((k >= 21 && k <= 23) || k == 27);
	}

	/** @return True for spells */
	public final boolean isSpell()
	{
		return (getSortOrder() == KIND_SPELL);
	}

	/** @return True for containers */
	public final boolean isContainer()
	{
		return hasFlag(53);
	}

	/** @return True for light sources */
	public final boolean isLightSource()
	{
		return hasFlag(52);
	}

	/** @return True for artifacts (unique items) */
	public final boolean isArtifact()
	{
		return isUnique();
	}

	/** @return True for melee and ranged weapons */
	public final boolean isWeapon()
	{
		return isMeleeWeapon() || isRangedWeapon();
	}

	/** @return True for melee weapons */
	public final boolean isMeleeWeapon()
	{
		return (getSortOrder() == KIND_WEAPON);
	}

	/** @return True for launchers and missiles */
	public final boolean isRangedWeapon()
	{
		return (getSortOrder() == KIND_RANGED) || isMissile();
	}

	/** @return True for missiles (ammunition, thrown weapons) */
	public final boolean isMissile()
	{
		return (getSortOrder() == KIND_MISSILE);
	}

	/**
	 * @param a Action
	 * @return True if the item acts only in melee for this action
	 */
	public final boolean isMeleeOnly(
		Action a)
	{
		return isMeleeWeapon() && (getRange(null) <= 1) && hasAction(a);
	}

	/** @return True if it needs both hands */
	public final boolean isTwoHanded()
	{
		return hasFlag(35);
	}

	/** @return True for armour (slot types 12 to 16) */
	public final boolean isArmor()
	{
		int k = getSortOrder();
		return (k >= 12 && k <= 16);
	}

	/** @return True for shields */
	public final boolean isShield()
	{
		return (getSortOrder() == KIND_SHIELD);
	}

	/** @return True if firing it uses no ammunition */
	public final boolean hasUnlimitedAmmo()
	{
		return hasFlag(47);
	}

	/** @return True if it hits for damage */
	public final boolean hasDamage()
	{
		return hasAction(Action.MELEE) || hasAction(Action.MISSILE);
	}

	/** @return Chance in percent of blocking a blow */
	public final int getBlockChance()
	{
		return isShield() ? getDefense().getValue() : 0;
	}

	/** @return True if it can block */
	public final boolean hasBlockChance()
	{
		return (getBlockChance() > 0);
	}

	/** @return True if it protects against magic */
	public final boolean hasMagicResistance()
	{
		return hasFlag(61);
	}

	/** @return True if the player wears it */
	public final boolean isEquipped()
	{
		Player p = GameHandler.getInstance().getGame();
		return (p != null) && p.hasItem(this);
	}

	/** @return True if it can be taken off */
	public final boolean isRemovable()
	{
		return !hasFlag(60);
	}

	/** @return True if the player may not equip it */
	public final boolean isEquipBlocked()
	{
		Player p = GameHandler.getInstance().getGame();
		return (p == null) || !p.canEquip(this);
	}

	/** @return True if every class may use it */
	public final boolean isUsableByAll()
	{
		return hasFlag(59);
	}

	/** @return True if it can be enchanted */
	public final boolean isEnchantable()
	{
		return hasFlag(56);
	}

	/** @return True if its stats may be randomized when it is made */
	public final boolean isRandomizable()
	{
		return hasFlag(57);
	}

	/** @return True if it may be dropped on a cell that is not free */
	public final boolean isPlaceable()
	{
		return hasFlag(58);
	}

	/** @return True if it may be dropped */
	public final boolean isDroppable()
	{
		return !hasFlag(55);
	}

	/** @return True if it can be used at all */
	public final boolean isUsable()
	{
		return !hasFlag(50);
	}

	/** @return Slot type */
	public final int getSlot()
	{
		return slot;
	}

	/**
	 * @param s Slot type
	 */
	public final void setSlot(
		int s)
	{
		slot = s;
	}

	/** @return True if it rolls bigger health bonuses */
	public final boolean favorsConstitution()
	{
		return (getData().statG > 0);
	}

	/** @return True if it rolls bigger defense bonuses */
	public final boolean favorsDexterity()
	{
		return (getData().statF > 0);
	}

	/** @return True if it rolls bigger magic bonuses */
	public final boolean favorsIntelligence()
	{
		return (getData().statH > 0);
	}

	/** @return True if it rolls bigger attack bonuses */
	public final boolean favorsStrength()
	{
		return (getData().statE > 0);
	}

	// ---------------------------------------------------------------- charges

	/** @return Charges left */
	public final int getCharges()
	{
		return charges;
	}

	/** @return Charges when full */
	public final int getMaxCharges()
	{
		return getData().power;
	}

	/** @return True if the item works by charges */
	public final boolean hasCharges()
	{
		return hasFlag(49);
	}

	/**
	 * @param n Charges to add (negative to use them)
	 */
	public final void addCharges(
		int n)
	{
		charges = Math.max(0, charges + n);
	}

	/** @return True if all charges are there */
	public final boolean isFullyCharged()
	{
		return (charges >= getMaxCharges());
	}

	/** @return True if it works by charges and has none left */
	public final boolean isDepleted()
	{
		return hasCharges() && (charges == 0);
	}

	/** @return True if it is not used up by using it */
	public final boolean isReusable()
	{
		return hasFlag(51);
	}

	// ---------------------------------------------------------------- actions and targeting

	/**
	 * @return The action the item is used with
	 */
	public final Action getDefaultAction()
	{
		if (isMeleeWeapon())
			return Action.MELEE;
		if (isRangedWeapon())
			return Action.MISSILE;
		if (isComestible())
			return Action.EAT;
		return Action.USE;
	}

	/**
	 * @param a Action
	 * @return True if the item has effects for the action
	 */
	public final boolean hasAction(
		Action a)
	{
		return getEffectTable().hasEffects(a);
	}

	/**
	 * @return True if using it needs a target
	 */
	public final boolean needsTarget()
	{
		return needsTarget(getDefaultAction());
	}

	/**
	 * @param a Action
	 * @return True if one of its effects for the action needs a target
	 */
	public final boolean needsTarget(
		Action a)
	{
		for (Enumeration e = getEffects(a); e.hasMoreElements();)
		{
			if (((Effect) e.nextElement()).needsTarget())
				return true;
		}
		return false;
	}

	/**
	 * @param a Action
	 * @return True if one of its effects for the action is offensive
	 */
	public final boolean isHarmful(
		Action a)
	{
		for (Enumeration e = getEffects(a); e.hasMoreElements();)
		{
			if (((Effect) e.nextElement()).isOffensive())
				return true;
		}
		return false;
	}

	/**
	 * @param a Action
	 * @return True if one of its effects for the action is meant for friends
	 */
	public final boolean allowsFriendlyTarget(
		Action a)
	{
		for (Enumeration e = getEffects(a); e.hasMoreElements();)
		{
			if (((Effect) e.nextElement()).isBeneficial())
				return true;
		}
		return false;
	}

	/**
	 * @param a Action
	 * @return True if its effects for the action act on creatures
	 */
	public final boolean affectsCreatures(
		Action a)
	{
		return hasAction(a) && !opensTrade(a);
	}

	/**
	 * @param a Action
	 * @return True if it may not be used on its user for the action
	 */
	public final boolean excludesSelf(
		Action a)
	{
		return isHarmful(a);
	}

	/**
	 * @param a Action
	 * @return True if it may be aimed at an empty cell
	 */
	public final boolean canTargetGround(
		Action a)
	{
		return isAreaOfEffect(a);
	}

	/**
	 * @param a Action
	 * @return True if one of its effects for the action reaches more than one cell
	 */
	public final boolean isAreaOfEffect(
		Action a)
	{
		for (Enumeration e = getEffects(a); e.hasMoreElements();)
		{
			Effect effect = (Effect) e.nextElement();
			if (effect.isAreaOfEffect())
				return true;
		}
		return false;
	}

	/**
	 * @param a Action
	 * @return True if its effects for the action work on another item, chosen next
	 */
	public final boolean opensTrade(
		Action a)
	{
		return getEffectTable().hasStorageEffect(a);
	}

	/**
	 * @param user Creature using the item, may be null
	 * @return Range in cells
	 */
	public final int getRange(
		Creature user)
	{
		return Math.max(1, getData().light);
	}

	/**
	 * Time of an action done with this item in hand: the action time scaled by the item's speed,
	 * as the wielder's own speed scales it.
	 * 
	 * @param delay Action time
	 * @return Time with this item
	 */
	public final int adjustTime(
		int delay)
	{
		return (delay * 100) / Math.max(1, 100 + (getSpeed().getValue() * 5));
	}
}
