package org.zendedor.dweller.shape;

import com.zendarix.BitField;
import com.zendarix.Direction;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.zendedor.dweller.action.Action;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.animation.AnimationGroup;
import org.zendedor.dweller.animation.EntityTextAnimation;
import org.zendedor.dweller.animation.FxAnimation;
import org.zendedor.dweller.data.CellDataHandler;
import org.zendedor.dweller.data.EffectDataHandler;
import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.data.WorldData;
import org.zendedor.dweller.data.WorldDataHandler;
import org.zendedor.dweller.entity.ItemFactory;
import org.zendedor.dweller.entity.MonsterFactory;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.util.Localiser;
import org.zendedor.dweller.util.Rng;

/**
 * One effect of effects.bin: what a spell, a trap, a potion or a weapon does to what it hits.
 * Its code (the position of its name in EffectDataConstants) selects the behaviour, its area the
 * cells and creatures it reaches.
 * <p>
 * Stream layout: UTF name (upper case), UTF description key, byte code, short cost, short
 * strength, byte frame (-1 = no projectile), UTF sound ("" = none), BitField flags, Area.
 * Flags 0 to 7 are INVENTORYONLY, CLEANSABLE, HEALING, NOSPAM, SUMMON, NODESCRIPTION, NOFAIL and
 * NORANDOM; flags 8, 9 and 10 mark harmful, beneficial and utility effects; flags 11 to 15 mark
 * removal, storage, quaff, wielding and wearing effects.
 */
public final class Effect implements Area.CellVisitor {

	private static final LogInstance log = Logger.createLogger("Effect");

	// Codes, as ordered in EffectDataConstants.NAMES.
	private static final int NONE = 0, FIRE = 1, SLOW = 2, POISON = 3, HEAL = 4, TELEPORT = 5, ENCHANT = 6,
		RECHARGE = 7, DRAIN = 8, DAMAGE = 9, CLONE = 10, CHARM = 11, MAPPING = 12, TRAIN = 13,
		SUMMONEVIL = 14, SUMMONRANDOMALLY = 15, DISEASE = 16, DISARM = 17, KNOCKBACK = 18,
		CUREPOISON = 19, STUN = 20, RECALL = 21, MUTATION = 22, MELEE = 23, DETECTMONSTERS = 24,
		SHAPESHIFT = 25, CANCELSHAPESHIFT = 26, FALLDOWN = 27, CREATERANDOMITEM = 28, CREATEBOOK = 29,
		TRIGGERMAP = 30, DART = 31, CLEANSE = 32, LEVITATE = 33, ENDLEVITATE = 34, SLEEP = 35,
		MAGICPOISON = 36, WAKE = 37, SUMMON = 38, BANISH = 39, USEPORTAL = 40, TICKLE = 41,
		SUMMONALLY = 42, MISSILE = 43, ADDMOVEEFFECT = 44, REMOVEMOVEEFFECT = 45, MERGESAMETYPE = 46,
		MERGEANYWEAKER = 47, DEPLETE = 48, ADDACTIONEFFECT = 49, REMOVEACTIONEFFECT = 50,
		CREATEITEM = 51, EXTINGUISHFIRE = 52, CREATECELL = 53, MOVEDOWN = 54, MOVEUP = 55,
		SILENCE = 56;

	/** Codes that act on an item rather than on a creature. */
	private static final int[] ITEM_CODES = { ENCHANT, RECHARGE, MERGESAMETYPE, MERGEANYWEAKER,
		ADDACTIONEFFECT, REMOVEACTIONEFFECT };

	/** Frames of the flash shown on a cell the effect reaches, when it has a frame. */
	private static final int FLASH_LENGTH = 3;

	private final String name;
	private final String descriptionKey;
	private String description;
	private final byte code;
	private final short cost;
	private final short strength;
	private final byte frame;
	private final String sound;
	private final BitField flags;
	private final Area area;

	/** Animation collecting the visited cells while the area is walked. */
	private AnimationGroup pending;

	/**
	 * The outcome of one application.
	 */
	public static final class Result {
		/** Number of targets the effect took on; 0 = it failed. */
		public int code;
		/** Sum of the amounts (damage dealt, hit points healed, ...). */
		public int value;
		/** What to show; never null. */
		public AnimationGroup animation;
	}

	/**
	 * Read one record of effects.bin.
	 *
	 * @param dis Stream
	 * @throws IOException Stream ends early
	 */
	public Effect(DataInputStream dis) throws IOException {
		name = dis.readUTF();
		descriptionKey = dis.readUTF();
		code = dis.readByte();
		cost = dis.readShort();
		strength = dis.readShort();
		frame = dis.readByte();
		sound = dis.readUTF();
		flags = new BitField(dis);
		area = Area.read(dis);
		reset();
	}

	/**
	 * Translate the description again, after a language change.
	 */
	public final void reset() {
		description = Localiser.translate(descriptionKey);
	}

	/** @return Upper-case id */
	public final String getName() {
		return name;
	}

	/** @return Translated name, for menus */
	public final String getLabel() {
		return Localiser.translate("EFFECT_" + name + "_NAME");
	}

	/** @return Translated description */
	public final String getDescription() {
		return description;
	}

	/** @return Energy cost */
	public final int getCost() {
		return cost;
	}

	/**
	 * The cost for one performer: the base cost scaled by 100 / (100 + 5 * magic), as action
	 * costs are scaled by speed; at least 1. Monsters also use it as the range of a spell.
	 *
	 * @param performer Caster
	 * @return Cost
	 */
	public final int getCostFor(Creature performer) {
		return Math.max(1, cost * 100 / (100 + 5 * Math.max(0, performer.getMagic().getValue())));
	}

	/** @return Strength, the level items apply it at */
	public final int getStrength() {
		return strength;
	}

	/** @return Sound asset played when it is cast; "" plays none */
	public final String getSound() {
		return sound;
	}

	/** @return Projectile frame; negative = nothing drawn */
	public final byte getFrame() {
		return frame;
	}

	/** @return True if a projectile flies to the target */
	public final boolean hasProjectile() {
		return frame >= 0;
	}

	/**
	 * The stat that keeps a spell of this creature from backfiring: its magic.
	 *
	 * @param caster Caster
	 * @return Stat
	 */
	public final Entity.HeroStat getResistance(Creature caster) {
		return caster.getMagic();
	}

	/** @return True if the target must be chosen (a directed area) */
	public final boolean needsTarget() {
		return area.isDirected();
	}

	/** @return True if its area reaches more than one cell */
	public final boolean isAreaOfEffect() {
		return area.isRanged();
	}

	/** @return True if it acts on the caster's own cell */
	public final boolean isSelfCast() {
		return area.getName().equals("SELF");
	}

	/** @return True if it hurts or hinders its target (flag 8) */
	public final boolean isOffensive() {
		return flags.isSet(8);
	}

	/** @return True if it heals (flag HEALING) */
	public final boolean isHealing() {
		return flags.isSet(2);
	}

	/** @return True if it strengthens or relieves its target without healing it */
	public final boolean isBuff() {
		return isBeneficial() && !isHealing();
	}

	/** @return True if it moves, reveals, summons or creates (flag 10) */
	public final boolean isUtility() {
		return flags.isSet(10);
	}

	/** @return True if it helps its target (flag 9) */
	public final boolean isBeneficial() {
		return flags.isSet(9);
	}

	/** @return True if it does not attack: its results are shown to the player */
	public final boolean isPassive() {
		return !isOffensive();
	}

	/** @return True if item descriptions mention it (flag NODESCRIPTION clear) */
	public final boolean isVisible() {
		return !flags.isSet(5);
	}

	/** @return True for an effect that takes an item off (flag 11) */
	public final boolean isRemoval() {
		return flags.isSet(11);
	}

	/** @return True for an effect that stores an item (flag 12) */
	public final boolean isStorage() {
		return flags.isSet(12);
	}

	/** @return True for an effect of drinking (flag 13) */
	public final boolean isQuaff() {
		return flags.isSet(13);
	}

	/** @return True for an effect of wielding (flag 14) */
	public final boolean isWielding() {
		return flags.isSet(14);
	}

	/** @return True for an effect of wearing (flag 15) */
	public final boolean isWearing() {
		return flags.isSet(15);
	}

	/**
	 * Can the effect be cast on this target? Not on nothing or the dead; item effects only on
	 * items and the rest only on creatures; with flag NOSPAM not on a creature that already
	 * suffers the state the effect brings.
	 *
	 * @param target Target
	 * @return result
	 */
	public final boolean isValidTarget(Entity target) {
		if (target == null || target.isDead()) {
			return false;
		}
		if (isIn(ITEM_CODES) != target.isItem()) {
			return false;
		}
		if (flags.isSet(3) && target.isCreature()) {
			Creature c = (Creature) target;
			switch (code) {
			case POISON:
			case MAGICPOISON:
				return !c.isPoisoned();
			case SLOW:
				return !c.isSlowed();
			case FIRE:
				return !c.isBurning();
			case SLEEP:
				return !c.isSleeping();
			case SILENCE:
				return !c.isSilenced();
			case LEVITATE:
				return !c.isLevitating();
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Apply the effect with the target as its own source (a prayer, a quest reward).
	 *
	 * @param level Level
	 * @param target Target
	 * @param lvl Level of the effect
	 * @param quiet True = hidden from the player
	 * @return Result
	 */
	public final Result apply(Level level, Creature target, int lvl, boolean quiet) {
		return apply(level, target, target, lvl, quiet);
	}

	/**
	 * Apply the effect: to the target itself when it is an item, else to every creature its area
	 * reaches from the source (or from the target when there is no source) towards the target.
	 * The strength used is the effect's own strength or lvl, whichever is higher. An offensive
	 * effect may be resisted by a creature's magic (percent), unless it has flag NOFAIL or is a
	 * melee or missile hit.
	 *
	 * @param level Level
	 * @param source Creature causing it, may be null
	 * @param target Target
	 * @param lvl Level of the effect (spell level, depth of a trap, ...)
	 * @param quiet True = hidden from the player: the result carries no animation
	 * @return Result; code 0 when it took on nothing
	 */
	public final Result apply(Level level, Creature source, Entity target, int lvl, boolean quiet) {
		Result result = new Result();
		result.animation = new AnimationGroup(false);
		int power = Math.max(strength, lvl);
		log.debug(new StringBuffer("apply() ").append(name).append(" to ").append(target).append(" power ").append(power).toString());

		if (target == null) {
			return result;
		}
		if (target.isItem()) {
			int amount = applyToItem(source, (Item) target, power);
			if (amount >= 0) {
				result.code = 1;
				result.value = amount;
			}
			return result;
		}

		Entity origin = (source != null) ? source : target;
		pending = result.animation;
		// The area reuses its list on every call, so the creatures are copied before any of them
		// is acted on.
		Vector reached = new Vector();
		for (Enumeration e = area.collectCells(level, origin, target, this); e.hasMoreElements();) {
			reached.addElement(e.nextElement());
		}
		pending = null;
		for (int i = 0; i < reached.size(); i++) {
			Creature c = (Creature) reached.elementAt(i);
			if (isOffensive() && !flags.isSet(6) && (code != MELEE) && (code != MISSILE) && (c != source)
				&& Rng.rollAtMost(c.getMagic().getValue(), 100)) {
				continue;
			}
			int amount = applyToCreature(level, source, c, power, result.animation);
			if (amount >= 0) {
				result.code++;
				result.value += amount;
			}
		}
		if (flags.isSet(6) && (result.code == 0)) {
			result.code = 1;
		}
		if (quiet) {
			// A quiet effect is hidden from the player: nothing of it is shown.
			result.animation = new AnimationGroup(false);
		}
		return result;
	}

	/**
	 * Area visitor: flashes the effect's frame on every cell it reaches.
	 */
	@Override
	public final void visit(Level lvl, int x, int y) {
		if ((pending != null) && (frame >= 0)) {
			byte[] frames = new byte[FLASH_LENGTH];
			for (int i = 0; i < FLASH_LENGTH; i++) {
				frames[i] = frame;
			}
			pending.add(new FxAnimation(frames, x, y, false));
		}
	}

	@Override
	public final String toString() {
		return name;
	}

	// ---------------------------------------------------------------- behaviour

	/**
	 * The effect on one creature.
	 *
	 * @return Amount (0 when it has none), or -1 when it did not take
	 */
	private int applyToCreature(Level level, Creature source, Creature c, int power, AnimationGroup animation) {
		GameHandler game = GameHandler.getInstance();
		int x = c.getX();
		int y = c.getY();
		int amount = 0;

		switch (code) {
		case NONE:
			break;
		case FIRE:
			c.setBurning(true);
			amount = hurt(c, source, roll(power));
			break;
		case SLOW:
			c.setSlowed(true);
			break;
		case POISON:
			c.setPoisoned(true);
			break;
		case MAGICPOISON:
			c.setPoisoned(true);
			amount = hurt(c, source, roll(power));
			break;
		case HEAL:
			amount = heal(c, roll(power), animation);
			break;
		case TELEPORT: {
			GridPoint p = level.getRandomFreeCell();
			if (p == null) {
				return -1;
			}
			level.placeEntity(c, p.getX(), p.getY());
			break;
		}
		case DRAIN:
			amount = hurt(c, source, roll(power));
			if (source != null) {
				heal(source, amount, animation);
			}
			break;
		case DAMAGE:
		case DART:
			amount = hurt(c, source, roll(power));
			break;
		case MELEE:
		case MISSILE: {
			// The attacker's attack (or the effect's power without one) against half the
			// defender's defense.
			int attack = (source != null) ? Math.max(1, source.getAttack().getValue()) : power;
			int damage = Rng.randomInRange(1, attack) + strength
				- Rng.randomInRange(0, Math.max(0, c.getDefense().getValue() / 2));
			if (damage <= 0) {
				animation.add(new EntityTextAnimation(Localiser.translate("SCT_UNHARMED"), c));
				amount = 0;
			} else {
				amount = hurt(c, source, damage);
			}
			break;
		}
		case CLONE: {
			GridPoint p = level.findFreeCell(x - 1, y - 1, x + 1, y + 1);
			if (c.isPlayer() || (p == null)) {
				return -1;
			}
			level.placeEntity(MonsterFactory.createMonster(c.getData(), false, false), p.getX(), p.getY());
			break;
		}
		case CHARM:
			if (c.isPlayer()) {
				return -1;
			}
			// The lowest faction flag set wins, so flag 1 makes the creature an ally.
			c.addFlag(1);
			break;
		case MAPPING:
			for (int mx = 0; mx < 35; mx++) {
				for (int my = 0; my < 35; my++) {
					level.markVisible(mx, my);
				}
			}
			break;
		case DETECTMONSTERS:
			for (Enumeration e = level.getEntities(); e.hasMoreElements();) {
				Entity other = (Entity) e.nextElement();
				if (other.isCreature()) {
					level.markVisible(other.getX(), other.getY());
				}
			}
			break;
		case TRAIN:
			c.addExperience(power);
			amount = power;
			break;
		case SUMMONEVIL:
		case SUMMON:
		case SUMMONALLY: {
			Creature summoned = MonsterFactory.spawnMonster(level, x - 2, y - 2, x + 2, y + 2, 0, false, false);
			if (summoned == null) {
				return -1;
			}
			if (code == SUMMONALLY) {
				summoned.addFlag(1);
			}
			break;
		}
		case SUMMONRANDOMALLY:
			if (MonsterFactory.spawnMonster(level, 0, 0, 34, 34, 0, false, false) == null) {
				return -1;
			}
			break;
		case DISEASE:
			c.getHealth().modifyMaximum(-1);
			amount = 1;
			break;
		case DISARM: {
			Item weapon = c.getWeapon();
			if (weapon == null) {
				return -1;
			}
			c.dropItem(level, weapon);
			break;
		}
		case KNOCKBACK: {
			if (source == null) {
				return -1;
			}
			Direction d = Direction.direction(source.getX(), source.getY(), x, y);
			if (!level.tryMove(c, x + d.x, y + d.y)) {
				return -1;
			}
			break;
		}
		case CUREPOISON:
			c.setPoisoned(false);
			break;
		case STUN:
			c.addFlag(20);
			break;
		case RECALL:
			if (!c.isPlayer() || (level.getWorld() == WorldDataHandler.findRoot())) {
				return -1;
			}
			game.moveToLevel(WorldDataHandler.findRoot(), false);
			break;
		case MUTATION: {
			Entity.HeroStat[] stats = { c.getAttack(), c.getDefense(), c.getMagic(), c.getSpeed(), c.getEnergy(),
				c.getHealth() };
			stats[Rng.randomInRange(0, stats.length - 1)].increase(Rng.chance(2) ? 1 : -1);
			break;
		}
		case SHAPESHIFT:
			c.getAttack().modify(power);
			c.getDefense().modify(power);
			break;
		case CANCELSHAPESHIFT:
			c.getAttack().modify(-power);
			c.getDefense().modify(-power);
			break;
		case FALLDOWN: {
			WorldData below = level.getWorld().getLinkedLevel(0);
			if (!c.isPlayer() || (below == null)) {
				return -1;
			}
			game.moveToLevel(below, false);
			break;
		}
		case CREATERANDOMITEM:
			if (!placeItem(level, x, y, ItemFactory.createRandomItem(level.getDepth(), level.getTheme(), 20, false))) {
				return -1;
			}
			break;
		case CREATEBOOK: {
			EntityData[] books = EntityDataHandler.getEntitiesByKind(4);
			if ((books == null) || (books.length == 0)) {
				return -1;
			}
			EntityData book = books[Rng.randomInRange(0, books.length - 1)];
			if (!placeItem(level, x, y, ItemFactory.createItemFromTemplate(book, level.getDepth(), false, false))) {
				return -1;
			}
			break;
		}
		case CREATEITEM: {
			// The strength names the item: its position in items.bin.
			EntityData template = EntityDataHandler.getItem(strength);
			if (!placeItem(level, x, y, ItemFactory.createItemFromTemplate(template, level.getDepth(), false, false))) {
				return -1;
			}
			break;
		}
		case TRIGGERMAP:
			level.trigger(c, Action.TRIGGER, x, y);
			break;
		case CLEANSE:
			c.setPoisoned(false);
			c.setSlowed(false);
			c.setBurning(false);
			c.clearConfused();
			c.unsilence();
			break;
		case LEVITATE:
			c.addFlag(15);
			break;
		case ENDLEVITATE:
			c.removeFlag(15);
			break;
		case SLEEP:
			c.fallAsleep();
			break;
		case WAKE:
		case TICKLE:
			c.wakeUp();
			break;
		case BANISH:
			if (c.isPlayer()) {
				return -1;
			}
			level.removeCreature(c);
			break;
		case USEPORTAL:
		case MOVEDOWN: {
			WorldData destination = level.getLinkedLevelAt(x, y);
			if ((destination == null) && (code == MOVEDOWN)) {
				destination = level.getWorld().getLinkedLevel(0);
			}
			if (!c.isPlayer() || (destination == null)) {
				return -1;
			}
			game.moveToLevel(destination, false);
			break;
		}
		case MOVEUP: {
			WorldData above = level.getWorld().getParent();
			if (!c.isPlayer() || (above == null)) {
				return -1;
			}
			game.moveToLevel(above, false);
			break;
		}
		case ADDMOVEEFFECT:
		case REMOVEMOVEEFFECT: {
			// The strength names the bound effect: its position in effects.bin.
			Effect bound = EffectDataHandler.getByIndex(strength);
			if (bound == null) {
				return -1;
			}
			if (code == ADDMOVEEFFECT) {
				c.getEffectTable().addEffect(Action.MOVE, bound);
			} else {
				c.getEffectTable().removeEffect(Action.MOVE, bound);
			}
			break;
		}
		case DEPLETE:
			c.getEnergy().modifyCurrent(-power);
			amount = power;
			break;
		case EXTINGUISHFIRE:
			c.setBurning(false);
			break;
		case CREATECELL:
			// The strength names the cell: its position in cells.bin.
			if ((strength < 0) || (strength >= CellDataHandler.cells.length)) {
				return -1;
			}
			level.setObject(x, y, CellDataHandler.cells[strength]);
			break;
		case SILENCE:
			c.silence();
			break;
		default:
			return -1;
		}

		animation.add(FxAnimation.forEntity(c));
		return amount;
	}

	/**
	 * The effect on one item.
	 *
	 * @return Amount, or -1 when it did not take
	 */
	private int applyToItem(Creature source, Item item, int power) {
		switch (code) {
		case ENCHANT:
			if (item.isArmor() || item.isShield()) {
				item.getDefense().modify(1);
			} else {
				item.getAttack().modify(1);
			}
			return 1;
		case RECHARGE:
			item.addCharges(power);
			return power;
		case DEPLETE:
			item.addCharges(-power);
			return power;
		case MERGESAMETYPE:
		case MERGEANYWEAKER: {
			// Stacks of the holder's inventory that match the item are taken into it: the same
			// kind of item, or for MERGEANYWEAKER any item of its kind of lower quality.
			if (source == null) {
				return -1;
			}
			int merged = 0;
			Enumeration e = source.getInventory().elements();
			Vector taken = new Vector();
			while (e.hasMoreElements()) {
				Item other = (Item) e.nextElement();
				if ((other != item) && (other.getData().index == item.getData().index)
					&& ((code == MERGESAMETYPE) ? (other.getData() == item.getData())
						: (other.getQuality() < item.getQuality()))) {
					taken.addElement(other);
				}
			}
			for (int i = 0; i < taken.size(); i++) {
				Item other = (Item) taken.elementAt(i);
				source.getInventory().removeItem(other);
				item.addQuantity(other.getQuantity());
				merged += other.getQuantity();
			}
			return merged;
		}
		case ADDACTIONEFFECT:
		case REMOVEACTIONEFFECT: {
			Effect bound = EffectDataHandler.getByIndex(strength);
			if (bound == null) {
				return -1;
			}
			if (code == ADDACTIONEFFECT) {
				item.getEffectTable().addEffect(Action.ONACTION, bound);
			} else {
				item.getEffectTable().removeEffect(Action.ONACTION, bound);
			}
			return 0;
		}
		default:
			return -1;
		}
	}

	/** A damage roll: half the power up to the power, at least 1. */
	private static int roll(int power) {
		return Rng.randomInRange(Math.max(1, power / 2), Math.max(1, power));
	}

	/** Deal damage; returns the damage. */
	private static int hurt(Creature c, Creature source, int damage) {
		c.takeDamage(source, damage);
		return damage;
	}

	/** Heal; returns the hit points gained and shows them. */
	private static int heal(Creature c, int amount, AnimationGroup animation) {
		int before = c.getHealth().getValue();
		c.takeDamage(null, -amount);
		int gained = c.getHealth().getValue() - before;
		if (gained > 0) {
			animation.add(new EntityTextAnimation("+" + gained, c, Color.GREEN));
		}
		return gained;
	}

	/** Put a new item on a free cell next to (x, y); false when there is none. */
	private static boolean placeItem(Level level, int x, int y, Item item) {
		if (item == null) {
			return false;
		}
		GridPoint p = level.findFreeCell(x - 1, y - 1, x + 1, y + 1, true);
		if (p == null) {
			return false;
		}
		level.placeEntity(item, p.getX(), p.getY());
		return true;
	}

	private boolean isIn(int[] codes) {
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] == code) {
				return true;
			}
		}
		return false;
	}
}
