package org.zendedor.dweller.action;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.shape.Effect;
import org.zendedor.dweller.shape.EffectTable;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.util.StringUtils;

/**
 * Base of everything that stands on the map: creatures and items. An entity is built from an
 * {@link EntityData} template and carries a unique id, a position on the 35x35 grid, a set of
 * flags seeded from the template, six stats, a table of effects per action and its experience.
 * <p>
 * Flags 0 to 4 are the alignment of a creature, one of them at a time (see
 * {@link Creature#setBehaviour(short)}): 0 NPC, 1 ally, 2 player, 3 neutral, 4 hostile. The
 * template stats statE..statJ seed, in that order, strength (attack), dexterity (defense),
 * health (constitution), intelligence (magic), willpower (speed, wisdom) and energy (charisma).
 * 
 * @see Creature
 * @see Item
 */
public abstract class Entity
{
	private static LogInstance log = Logger.createLogger("Entity");

	/** Upper limit of the weight units of a creature */
	public static final int MAX_WEIGHT = 5;

	/**
	 * Next id to hand out. It starts from the clock so that ids made in different sessions do not
	 * meet in saved levels, and loading moves it past every id read.
	 */
	private static int nextId = (int) (System.currentTimeMillis() & 0x3fffffff);

	/** Unique, persistent id */
	private final int id;

	/** Template */
	private final EntityData data;

	/** Position */
	private int x;
	private int y;

	/** Flags, bit n = flag n; seeded from the template */
	private long flags;

	/** Hit points */
	protected final HeroStat health;

	/** Attack */
	protected final HeroStat strength;

	/** Defense */
	protected final HeroStat dexterity;

	/** Magic */
	protected final HeroStat intelligence;

	/** Speed; scales the time of every action */
	protected final HeroStat willpower;

	/** Spell energy */
	protected final HeroStat energy;

	/** Effects per action, a copy of the template's table */
	private final EffectTable effects;

	/** Experience points (for a creature that is not the player: what it is worth) */
	private int experience;

	/** Own weight of one unit */
	private int weight;

	/** Random seed of this entity (names, trader stock) */
	private long seed;

	/** Turn counter */
	protected final TurnCounter turns;

	/**
	 * Loading constructor. Reads what {@link #save(DataOutputStream)} wrote.
	 * 
	 * @param stream Input stream
	 * @throws IOException Stream closed
	 */
	public Entity(
		DataInputStream stream)
		throws IOException
	{
		// Read order must match save().
		id = stream.readInt();
		if (id >= nextId)
			nextId = id + 1;
		data = EntityDataHandler.findEntity(stream.readUTF());
		x = stream.readByte();
		y = stream.readByte();
		flags = stream.readLong();
		health = new HeroStat(stream);
		strength = new HeroStat(stream);
		dexterity = new HeroStat(stream);
		intelligence = new HeroStat(stream);
		willpower = new HeroStat(stream);
		energy = new HeroStat(stream);
		effects = new EffectTable(stream);
		experience = stream.readInt();
		weight = stream.readInt();
		seed = stream.readLong();
		turns = new TurnCounter();
		turns.remaining = stream.readInt();
		turns.elapsed = stream.readInt();
		log.debug(new StringBuffer("Entity() loaded ").append(id).append(" ").append(data.id).toString());
	}

	/**
	 * Copy constructor. The copy gets its own id.
	 * 
	 * @param other Other entity
	 */
	public Entity(
		Entity other)
	{
		id = nextId++;
		data = other.data;
		x = other.x;
		y = other.y;
		flags = other.flags;
		health = new HeroStat(other.health);
		strength = new HeroStat(other.strength);
		dexterity = new HeroStat(other.dexterity);
		intelligence = new HeroStat(other.intelligence);
		willpower = new HeroStat(other.willpower);
		energy = new HeroStat(other.energy);
		effects = other.effects.copy();
		experience = other.experience;
		weight = other.weight;
		seed = other.seed;
		turns = new TurnCounter();
	}

	/**
	 * Build an entity from a template.
	 * 
	 * @param data Template
	 * @param fixed True = take the template's stats as they are, false = roll them
	 */
	public Entity(
		EntityData data,
		boolean fixed)
	{
		id = nextId++;
		this.data = data;
		x = 0;
		y = 0;
		for (int i = 0; i < 64; i++)
		{
			if (data.flags.isSet(i))
				flags |= (1L << i);
		}
		strength = new HeroStat(fixed ? data.statE : data.rollStatE());
		dexterity = new HeroStat(fixed ? data.statF : data.rollStatF());
		health = new HeroStat(fixed ? data.statG : data.rollStatG());
		intelligence = new HeroStat(fixed ? data.statH : data.rollStatH());
		willpower = new HeroStat(fixed ? data.statI : data.rollStatI());
		energy = new HeroStat(fixed ? data.statJ : data.rollStatJ());
		effects = data.getCellType();
		experience = data.value;
		weight = data.mass;
		seed = ((long) id << 16) ^ System.currentTimeMillis();
		turns = new TurnCounter();
	}

	/**
	 * Write this entity into an output stream.
	 * 
	 * @param stream Output stream
	 * @throws IOException Output stream is closed
	 */
	public void save(
		DataOutputStream stream)
		throws IOException
	{
		stream.writeInt(id);
		stream.writeUTF(data.id);
		stream.writeByte(x);
		stream.writeByte(y);
		stream.writeLong(flags);
		health.write(stream);
		strength.write(stream);
		dexterity.write(stream);
		intelligence.write(stream);
		willpower.write(stream);
		energy.write(stream);
		effects.write(stream);
		stream.writeInt(experience);
		stream.writeInt(weight);
		stream.writeLong(seed);
		stream.writeInt(turns.remaining);
		stream.writeInt(turns.elapsed);
	}

	// ---------------------------------------------------------------- identity and names

	/**
	 * @return Unique id, kept across save and load
	 */
	public final int getId()
	{
		return id;
	}

	/**
	 * @return Template of this entity
	 */
	public final EntityData getData()
	{
		return data;
	}

	/**
	 * @return Random seed of this entity
	 */
	public final long getSeed()
	{
		return seed;
	}

	/**
	 * @return Tile (sprite and icon) number
	 */
	public final short getTileId()
	{
		return (short) data.icon;
	}

	/**
	 * @return Singular name
	 */
	public String getName()
	{
		return data.getNamePart(0);
	}

	/**
	 * @param capitalise True = first letter upper case
	 * @return Singular name
	 */
	public String getName(
		boolean capitalise)
	{
		return format(getName(), capitalise);
	}

	/**
	 * @param capitalise True = first letter upper case
	 * @return Plural name
	 */
	public final String getPluralName(
		boolean capitalise)
	{
		return format(data.getNamePart(1), capitalise);
	}

	/**
	 * @param capitalise True = first letter upper case
	 * @return Name with indefinite article ("a goblin")
	 */
	public final String getIndefiniteName(
		boolean capitalise)
	{
		return format(data.getNamePart(2), capitalise);
	}

	/**
	 * Name used in messages. Items add their count and charges.
	 * 
	 * @param capitalise True = first letter upper case
	 * @return Name
	 */
	public String getDisplayName(
		boolean capitalise)
	{
		return getName(capitalise);
	}

	/**
	 * @return Long description of the template
	 */
	public final String getDescription()
	{
		return data.getLocalisedDescription();
	}

	/**
	 * @return Kind text of the template, used for "new encounter" messages
	 */
	public final String getTypeDescription()
	{
		return data.getLocalisedDescription();
	}

	/**
	 * @return Stats and flags as text, for the character sheet and debug output
	 */
	public String getDetails()
	{
		return new StringBuffer("[").append(strength.getValue()).append("/").append(dexterity.getValue()).append("/")
			.append(intelligence.getValue()).append("/").append(willpower.getValue()).append(" HP:")
			.append(health.getValue()).append("/").append(health.getMax()).append(" flags:")
			.append(Long.toHexString(flags)).append("]").toString();
	}

	private static String format(
		String name,
		boolean capitalise)
	{
		return (capitalise ? StringUtils.capitalise(name) : name);
	}

	@Override
	public String toString()
	{
		return new StringBuffer().append(data.id).append("#").append(id).append("@").append(x).append(",").append(y)
			.toString();
	}

	// ---------------------------------------------------------------- kinds and alignment

	/**
	 * @return True for creatures (the player included)
	 */
	public final boolean isCreature()
	{
		return (this instanceof Creature);
	}

	/**
	 * @return True for items
	 */
	public final boolean isItem()
	{
		return (this instanceof Item);
	}

	/**
	 * @return True for the player
	 */
	public final boolean isPlayer()
	{
		return (this instanceof Player);
	}

	/**
	 * @return True if the template is unique (flag 16)
	 */
	public final boolean isUnique()
	{
		return hasFlag(16);
	}

	/**
	 * Alignment: the lowest of the alignment flags 0 to 4 that is set, neutral (3) if none is.
	 * 
	 * @return 0 NPC, 1 ally, 2 player, 3 neutral, 4 hostile
	 */
	public byte getFaction()
	{
		for (byte f = 0; f <= 4; f++)
		{
			if (hasFlag(f))
				return f;
		}
		return 3;
	}

	/**
	 * @param mask Bit mask of the factions that may be targeted
	 * @return True if the faction of this entity is not in the mask, so it is passed over
	 */
	public final boolean matchesTarget(
		int mask)
	{
		return ((mask & (1 << getFaction())) == 0);
	}

	/**
	 * @return True for NPCs (bumping one opens its menu)
	 */
	public final boolean isNpc()
	{
		return (getFaction() == 0);
	}

	/**
	 * @return True if on the player's side (the player included)
	 */
	public final boolean isAlly()
	{
		return (getFaction() == 1 || getFaction() == 2);
	}

	/**
	 * @return True if neutral
	 */
	public final boolean isNeutral()
	{
		return (getFaction() == 3);
	}

	/**
	 * @return True if hostile to the player
	 */
	public final boolean isHostile()
	{
		return (getFaction() == 4);
	}

	/**
	 * @return True if it flees when threatened (flag 10)
	 */
	public final boolean isCoward()
	{
		return hasFlag(10);
	}

	/**
	 * @return True if it never moves (flag 11)
	 */
	public final boolean isStationary()
	{
		return hasFlag(11);
	}

	/**
	 * @return True if it flies (flag 12)
	 */
	public final boolean isAirborne()
	{
		return hasFlag(12);
	}

	/**
	 * @return True if it lives under ground (flag 19)
	 */
	public final boolean isUnderground()
	{
		return hasFlag(19);
	}

	/**
	 * @return True if it reaches airborne targets (flag 21)
	 */
	public final boolean hasReach()
	{
		return hasFlag(21);
	}

	/**
	 * @return True if neither airborne nor under ground
	 */
	public final boolean isGrounded()
	{
		return (!isAirborne() && !isUnderground());
	}

	/**
	 * @return True if it leaves no blood when hit (flag 22)
	 */
	public final boolean isBloodless()
	{
		return hasFlag(22);
	}

	/**
	 * @return True while charmed (flag 24)
	 */
	public final boolean isCharmed()
	{
		return hasFlag(24);
	}

	/**
	 * @return True while held in place (flag 28)
	 */
	public final boolean isPinned()
	{
		return hasFlag(28);
	}

	/**
	 * @return True if it cannot be harmed (flag 29)
	 */
	public final boolean isInvulnerable()
	{
		return hasFlag(29);
	}

	/**
	 * @return True if it is large (flag 30)
	 */
	public final boolean isLarge()
	{
		return hasFlag(30);
	}

	/**
	 * @return True if enchanted (flag 48)
	 */
	public final boolean isEnchanted()
	{
		return hasFlag(48);
	}

	/**
	 * @return Size class, 1 for large entities
	 */
	public byte getSizeClass()
	{
		return (byte) (isLarge() ? 1 : 0);
	}

	/**
	 * @return True if this entity is gone: a creature without hit points. Items never are.
	 */
	public boolean isDead()
	{
		return false;
	}

	/**
	 * @return The entity that owns this one (a summoner), none by default
	 */
	public Entity getOwner()
	{
		return null;
	}

	// ---------------------------------------------------------------- position

	/**
	 * @return X on the map
	 */
	public final int getX()
	{
		return x;
	}

	/**
	 * @return Y on the map
	 */
	public final int getY()
	{
		return y;
	}

	/**
	 * Set the map position. Done by the level, or before a creature is added to it.
	 * 
	 * @param p Position
	 */
	public final void setPosition(
		GridPoint p)
	{
		x = p.getX();
		y = p.getY();
	}

	/**
	 * @param px X
	 * @param py Y
	 * @return True if this entity stands at the position
	 */
	public final boolean isAt(
		int px,
		int py)
	{
		return (x == px && y == py);
	}

	/**
	 * @param p Position
	 * @return True if this entity stands at the position
	 */
	public final boolean isAt(
		GridPoint p)
	{
		return ((p != null) && isAt(p.getX(), p.getY()));
	}

	// ---------------------------------------------------------------- flags

	/**
	 * @param flag Flag number
	 * @return True if the flag is set
	 */
	public final boolean hasFlag(
		int flag)
	{
		return ((flags & (1L << flag)) != 0);
	}

	/**
	 * @param flag Flag number to set
	 */
	public final void addFlag(
		int flag)
	{
		flags |= (1L << flag);
	}

	/**
	 * @param flag Flag number to clear
	 */
	public final void removeFlag(
		int flag)
	{
		flags &= ~(1L << flag);
	}

	// ---------------------------------------------------------------- stats

	/**
	 * @return Hit points
	 */
	public final HeroStat getHealth()
	{
		return health;
	}

	/**
	 * @return Attack
	 */
	public final HeroStat getAttack()
	{
		return strength;
	}

	/**
	 * @return Defense
	 */
	public final HeroStat getDefense()
	{
		return dexterity;
	}

	/**
	 * @return Magic
	 */
	public final HeroStat getMagic()
	{
		return intelligence;
	}

	/**
	 * @return Speed
	 */
	public final HeroStat getSpeed()
	{
		return willpower;
	}

	/**
	 * @return Spell energy
	 */
	public final HeroStat getEnergy()
	{
		return energy;
	}

	/**
	 * @return Experience points
	 */
	public final int getExperience()
	{
		return experience;
	}

	/**
	 * Add experience points.
	 * 
	 * @param xp Points to add
	 * @return New experience points total
	 */
	public int addExperience(
		int xp)
	{
		experience += xp;
		return experience;
	}

	/**
	 * @return Level of this entity, from its experience
	 */
	public final int getExperienceLevel()
	{
		return getLevelForXp(experience);
	}

	/**
	 * Level for an amount of experience. Entities other than the player are at their template's
	 * level whatever their experience; the player has its own table.
	 * 
	 * @param xp Experience points
	 * @return Level, at least 1
	 */
	protected int getLevelForXp(
		int xp)
	{
		return Math.max(1, data.minLevel);
	}

	/**
	 * @return Own weight
	 */
	public int getWeight()
	{
		return weight;
	}

	/**
	 * @param w Weight to add to one unit
	 */
	public final void addWeight(
		int w)
	{
		weight += w;
	}

	/**
	 * @return True if burdened by weight
	 */
	public boolean isEncumbered()
	{
		return false;
	}

	// ---------------------------------------------------------------- effects

	/**
	 * @return Table of effects per action
	 */
	public final EffectTable getEffectTable()
	{
		return effects;
	}

	/**
	 * @param a Action
	 * @return The effects of this entity for the action
	 */
	public final Enumeration getEffects(
		Action a)
	{
		return effects.effectsOf(a);
	}

	/**
	 * Run the effects of this entity for an action (a weapon or creature hitting, an item being
	 * used or removed) upon a target.
	 * 
	 * @param a Action
	 * @param r Level
	 * @param actor Creature performing the action
	 * @param target Target
	 * @param strength Strength passed to the effects
	 * @param quiet True = the effects are hidden from the player
	 * @param showToPlayer True = the result concerns the player: its animations are shown (they
	 *            always are when the target is the player)
	 * @return Sum of the effect results
	 */
	public final int activate(
		Action a,
		Level r,
		Creature actor,
		Entity target,
		int strength,
		boolean quiet,
		boolean showToPlayer)
	{
		int total = 0;
		for (Enumeration e = effects.effectsOf(a); e.hasMoreElements();)
		{
			Effect effect = (Effect) e.nextElement();
			Effect.Result result = effect.apply(r, actor, target, strength, quiet);
			total += result.value;
			if ((showToPlayer || target.isPlayer()) && (result.animation != null))
				GameHandler.getInstance().getMainView().addAnimation(result.animation);
		}
		return total;
	}

	// ---------------------------------------------------------------- damage and hooks

	/**
	 * Take damage (or healing, when negative) from an attacker. Calls the hooks of both sides,
	 * and {@link #onDeath()} when the hit points run out.
	 * 
	 * @param attacker Attacking creature, may be null
	 * @param amount Hit points taken
	 */
	public final void takeDamage(
		Creature attacker,
		int amount)
	{
		if (isDead() || isInvulnerable() && amount > 0)
			return;

		health.modifyCurrent(-amount);
		if (amount > 0)
		{
			onDamaged(attacker, amount);
			if (attacker != null)
				attacker.onDamageDealt(this, amount);
		}
		if (isDead())
		{
			onDeath();
			if (isDead() && (this instanceof Creature))
			{
				Player p = GameHandler.getInstance().getGame();
				if ((p != null) && (p != this) && (attacker == p || (attacker != null && attacker.isAlly())))
					p.notifyKill((Creature) this, attacker);
			}
		}
	}

	/**
	 * Hook called when this entity takes damage. Does nothing by default.
	 * 
	 * @param attacker Attacking creature
	 * @param damage Damage taken
	 */
	public void onDamaged(
		Creature attacker,
		int damage)
	{}

	/**
	 * Hook called when the hit points run out. Does nothing by default.
	 */
	protected void onDeath()
	{}

	/**
	 * Hook called when an effect starts on this entity. Does nothing by default.
	 * 
	 * @param source Entity the effect comes from
	 */
	public void notifyEffectStarted(
		Entity source)
	{}

	/**
	 * Hook called when an effect on this entity ends. Does nothing by default.
	 * 
	 * @param source Entity the effect came from
	 */
	public void notifyEffectEnded(
		Entity source)
	{}

	/**
	 * Message to this entity. Only the player shows them.
	 * 
	 * @param message Message
	 */
	public void addMessage(
		String message)
	{}

	/**
	 * @return True if this entity can attack now
	 */
	protected boolean canAttackNow()
	{
		return true;
	}

	/**
	 * @return Text before speech of this entity
	 */
	protected String getSpeechPrefix()
	{
		return "";
	}

	/**
	 * @return Text after speech of this entity
	 */
	protected String getSpeechSuffix()
	{
		return "";
	}

	// ---------------------------------------------------------------- nested types

	/**
	 * A bounded stat: an unmodified base value, a maximum (the base plus bonuses) and a current
	 * value.
	 */
	public static final class HeroStat
	{
		/** Unmodified base value */
		public short base;

		/** Maximum: base plus bonuses */
		private short max;

		/** Current value */
		private short current;

		/**
		 * @param value Base, maximum and current value
		 */
		public HeroStat(
			int value)
		{
			setValue(value);
		}

		/**
		 * Copy constructor.
		 * 
		 * @param other Other stat
		 */
		public HeroStat(
			HeroStat other)
		{
			base = other.base;
			max = other.max;
			current = other.current;
		}

		/**
		 * Loading constructor.
		 * 
		 * @param stream Input stream
		 * @throws IOException Stream closed
		 */
		public HeroStat(
			DataInputStream stream)
			throws IOException
		{
			base = stream.readShort();
			max = stream.readShort();
			current = stream.readShort();
		}

		/**
		 * @param stream Output stream
		 * @throws IOException Output stream closed
		 */
		public void write(
			DataOutputStream stream)
			throws IOException
		{
			stream.writeShort(base);
			stream.writeShort(max);
			stream.writeShort(current);
		}

		/**
		 * @return Current value
		 */
		public short getValue()
		{
			return current;
		}

		/**
		 * @return Maximum
		 */
		public byte getMax()
		{
			return (byte) Math.max(Byte.MIN_VALUE, Math.min(Byte.MAX_VALUE, max));
		}

		/**
		 * Set base, maximum and current value.
		 * 
		 * @param value Value
		 */
		public void setValue(
			int value)
		{
			base = (short) value;
			max = (short) value;
			current = (short) value;
		}

		/**
		 * @param value Current value
		 */
		public void setCurrent(
			int value)
		{
			current = (short) value;
		}

		/**
		 * Add to the current value; a gain stops at the maximum.
		 * 
		 * @param delta Amount
		 */
		public void modifyCurrent(
			int delta)
		{
			if (delta > 0)
				current = (short) Math.max(current, Math.min(current + delta, max));
			else
				current = (short) (current + delta);
		}

		/**
		 * Add a bonus: maximum and current value change, the base stays.
		 * 
		 * @param delta Bonus
		 */
		public void modify(
			int delta)
		{
			max = (short) (max + delta);
			current = (short) (current + delta);
		}

		/**
		 * Change the maximum; the current value is kept within it.
		 * 
		 * @param delta Amount
		 */
		public void modifyMaximum(
			int delta)
		{
			max = (short) (max + delta);
			if (current > max)
				current = max;
		}

		/**
		 * Raise base, maximum and current value (level-up).
		 * 
		 * @param delta Amount
		 */
		public void increase(
			int delta)
		{
			base = (short) (base + delta);
			modify(delta);
		}

		@Override
		public String toString()
		{
			return new StringBuffer().append(current).append("/").append(max).append(" (").append(base).append(")").toString();
		}
	}

	/**
	 * Counts turns against a number of turns remaining.
	 */
	public static final class TurnCounter
	{
		/** Turns to go */
		public int remaining;

		/** Turns counted so far */
		public int elapsed;

		/**
		 * @return True once the elapsed turns reach the remaining ones
		 */
		public boolean isFinished()
		{
			return (elapsed >= remaining);
		}
	}
}
