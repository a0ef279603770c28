package org.zendedor.dweller.action;

import com.zendarix.Direction;
import com.zendarix.Observable;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.zendedor.dweller.data.CellData;
import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.data.WorldData;
import org.zendedor.dweller.data.WorldDataHandler;
import org.zendedor.dweller.shape.Effect;
import org.zendedor.dweller.quests.Quest;
import org.zendedor.dweller.quests.QuestTracker;
import org.zendedor.dweller.game.ui.animations.DeathAnimation;
import org.zendedor.dweller.animation.EntityTextAnimation;
import org.zendedor.dweller.ui.menu.ItemMenu;
import org.zendedor.dweller.ui.menu.NpcMenu;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.util.Localiser;
import org.zendedor.dweller.util.PathFinder;
import org.zendedor.dweller.util.Rng;
import org.zendedor.dweller.util.StringUtils;

public final class Player extends Creature {
	private static LogInstance log2 = Logger.createLogger("Player");

	public static final Observable onNewLevel = new Observable();

	public static final Observable onItemUsed = new Observable();

	public static final Observable onItemAcquired = new Observable();

	public static final Observable onTargetChanged = new Observable();

	private int encounterTimer;

	private Vector messages = new Vector();

	private Vector messageHistory = new Vector();

	private boolean suppressMessages = false;

	private KillLog killLog;

	private boolean levelUpPending = false;

	private byte stealthBonus = 3;

	private Vector visitedWorlds = new Vector();

	private WorldData previousWorld = null;

	private long lastTurnTime = 0;

	private boolean resting = false;

	private Entity target = null;

	private GridPoint travelDestination = null;

	/** Radius of the field of view */
	private int visionRange = 8;

	private Equipment quickSlots;

	private Item lastUsedItem;

	/**
	 * Reads fields in exactly the order save() writes them. Any change to one method must be
	 * mirrored in the other or every later field is read from the wrong bytes.
	 */
	public Player(DataInputStream stream) throws IOException {
		super(stream);
		log2.debug("Player() loading from stream");
		quickSlots = new Equipment(this, Equipment.QUICKSLOTS, stream);
		previousWorld = WorldDataHandler.findWorld(stream.readUTF());
		visitedWorlds.removeAllElements();
		short count = stream.readShort();
		for (int i = 0; i < count; i++) {
			visitedWorlds.addElement(WorldDataHandler.findWorld(stream.readUTF()));
		}
		stealthBonus = stream.readByte();
		resting = stream.readBoolean();
		lastTurnTime = stream.readLong();
		// The last used item is stored as its id, with -1 meaning none. It is resolved against the
		// carried items, so it only survives a reload if that item is still carried.
		lastUsedItem = inventory.findItemById(stream.readInt());
		killLog = new KillLog(stream);
		levelUpPending = stream.readBoolean();
	}

	public Player(EntityData template) {
		super(template);
		quickSlots = new Equipment(this, Equipment.QUICKSLOTS);
		killLog = new KillLog();
		// The player is put in the kill log up front so it is never reported as a new encounter.
		killLog.add(this);

		// equip the carried items and add trinkets and ranged weapons to the shortcuts
		Enumeration e = inventory.elements();
		// Equipping the starting items would post an equip message for each one; those are muted
		// until setup ends.
		suppressMessages = true;
		while (e.hasMoreElements()) {
			Item item = (Item) e.nextElement();
			equip(item);
			if (item.isTrinket() || item.isRangedWeapon()) addShortcut(item);
		}
		suppressMessages = false;
	}

	/**
	 * Removes a charge an activates the effects of the specified charged item.
	 * 
	 * @return execution time if the item was used sucessfully, 0 otherwise
	 */
	private int useChargedItem(Level level, Item item, Entity target) {
		int time = 0;
		if (item.getCharges() == 0)
			addMessage(Localiser.format("ACTION_USE_NOCHARGES", item.getName(false)));
		else if ((!item.isFullyCharged()) && item.hasFlag(38)) addMessage(Localiser
				.format("ACTION_USE_NOTFULLYCHARGED", item.getName(false)));
		else {

			// consume a charge
			if (item.hasCharges()) if (item.getQuantity() > 1) {
				// With a stack of several, one unit is split off, drained and added back. Only
				// that unit loses a charge; the rest of the stack keeps its charges.
				Item oneItem = inventory.removeAmount(item, 1);
				oneItem.addCharges(-1);
				inventory.addItem(oneItem);
			} else
				item.addCharges(-1);

			// activate charged item effects
			Enumeration eff = item.getEffects(item.getDefaultAction());
			while (eff.hasMoreElements()) {
				Effect effect = (Effect) eff.nextElement();
				// Each pass overwrites time, so the method returns the time of the last effect
				// only.
				time = castSpell(level, target, effect, 1, true, !effect
						.isPassive());
			}
		}
		return time;
	}

	/**
	 * Activates effects of an edible item and removes it from the backpack
	 * 
	 * @param item To be eaten item
	 * @return execution time if the item was used sucessfully, 0 otherwise
	 */
	private final int eatItem(GameHandler h, Item item) {
		// save player stats for `mutations' display after the action
		short atk_start = getAttack().base;
		short def_start = getDefense().base;
		short spd_start = getSpeed().base;
		short life_start = getMagic().base;
		short heat_start = getEnergy().base;
		short hp_start = getHealth().base;

		notifyEffectStarted((Entity) item);
		inventory.removeAmount(item, 1);
		addMessage(Localiser.format("ACTION_USE_COMESTIBLE", item.getName(false)));
		Enumeration edI = item.getEffects(Action.EAT);
		while (edI.hasMoreElements()) {
			Effect effect = (Effect) edI.nextElement();
			effect.apply(h.getWorldMap(), null, this, effect
					.getStrength(), false);
		}

		// calculate mutation diffs
		int atk_diff = getAttack().base - atk_start;
		int def_diff = getDefense().base - def_start;
		int spd_diff = getSpeed().base - spd_start;
		int life_diff = getMagic().base - life_start;
		int heat_diff = getEnergy().base - heat_start;
		int hp_diff = getHealth().base - hp_start;

		// display mutations
		if (atk_diff > 0) addMessage(Localiser.format("EFFECT_MUTATE_GOOD_ATTACK",
				atk_diff));
		else if (atk_diff < 0) addMessage(Localiser.format("EFFECT_MUTATE_BAD_ATTACK",
				atk_diff));
		if (def_diff > 0) addMessage(Localiser.format("EFFECT_MUTATE_GOOD_DEFENSE",
				def_diff));
		else if (def_diff < 0) addMessage(Localiser.format("EFFECT_MUTATE_BAD_DEFENSE",
				def_diff));
		if (life_diff > 0) addMessage(Localiser.format("EFFECT_MUTATE_GOOD_MAGIC",
				life_diff));
		else if (life_diff < 0) addMessage(Localiser.format("EFFECT_MUTATE_BAD_MAGIC",
				life_diff));
		if (spd_diff > 0) addMessage(Localiser.format("EFFECT_MUTATE_GOOD_SPEED", spd_diff));
		else if (spd_diff < 0) addMessage(Localiser.format("EFFECT_MUTATE_BAD_SPEED",
				spd_diff));
		if (heat_diff > 0) addMessage(Localiser.format("EFFECT_MUTATE_GOOD_ENERGY",
				heat_diff));
		else if (heat_diff < 0) addMessage(Localiser.format("EFFECT_MUTATE_BAD_ENERGY",
				heat_diff));
		if (hp_diff > 0) addMessage(Localiser.format("EFFECT_MUTATE_GOOD_HP", hp_diff));
		else if (hp_diff < 0) addMessage(Localiser
				.format("EFFECT_MUTATE_BAD_HP", hp_diff));

		return getActionCost(Action.EAT);
	}

	private boolean hasTarget() {
		return target != null;
	}

	public static boolean isTargetable(Level level) {
		// Scans the 35x35 grid and returns true as soon as any visible enemy is found. advance()
		// uses this to stop travel.
		for (int i = 0; i < 35; i++) {
			for (int j = 0; j < 35; j++) {
				Entity e = level.getCreature(i, j);

				// is there an entity here
				if (e == null) {
					continue;
				}

				// is the entity an enemy
				if (!e.isHostile()) {
					continue;
				}

				// can the entity be seen
				if (!level.isVisible(i, j)) {
					continue;
				}

				return true;
			}
		}
		return false;
	}

	/**
	 * Deselects the target when it is no longer visible or no longer a valid
	 * target.
	 * 
	 * @param level Game level
	 */
	private final void validateTarget(Level level) {
		if (target != null) {
			// test for line of sight
			if (!level.isVisible(target.getX(), target.getY())
					|| !level.containsCreature(target)) {
				// Clears the field directly rather than through setTarget, so observers of
				// onTargetChanged are not told.
				target = null;
			}
		}
	}

	/**
	 * @return number of experience points needed to reach `level'
	 */
	public static int getLevelMinXp(int level) {
		// Threshold for reaching `level`: (n^3*5)/20 + n^2*10 with n = level-1, where the division
		// truncates only the cubic term. Level 1 needs 0, level 2 needs 10, level 3 needs 2+40 =
		// 42, and level 4 needs 6+90 = 96.
		return (level - 1) * (level - 1) * (level - 1) * 5 / 20 + (level - 1)
				* (level - 1) * 10;
	}

	/**
	 * Adds experience points to the player and levels him up if needed.
	 * 
	 * @param exppoints Number of experience points to be added
	 * @return New experience points total
	 */
	public final int addExperience(int exppoints, boolean displayhpbar) {
		if (exppoints == 0) return getExperience();

		int curlvl = getExperienceLevel();
		int nextlvl = curlvl + 2;

		// XP cap
		exppoints = Math.min(getLevelMinXp(nextlvl) - 1 - getExperience(), exppoints);
		super.addExperience(exppoints);

		// the player is dead
		if (isDead()) return 0;

		// XP sparkles
		GameHandler h = GameHandler.getInstance();
		h.getMainView().addAnimation(
				new EntityTextAnimation("+" + exppoints + " xp", this));

		int newcurlvl = getExperienceLevel();
		if (curlvl < newcurlvl) {
			// gain at most one level at a time
			if (newcurlvl - curlvl >= 2) {
				super.addExperience(getExperience() - (getLevelMinXp(curlvl + 2) - 1));
				newcurlvl = curlvl + 1;
			}

			addMessage(Localiser.format("PLAYER_LEVELUP", newcurlvl));
			EntityData eq = getData();
			if (shouldRollStat(eq.statERange) || shouldRollStat(eq.statFRange)
					|| shouldRollStat(eq.statHRange) || shouldRollStat(eq.statIRange)
					|| shouldRollStat(eq.statJRange) || shouldRollStat(eq.statGRange)) {
				levelUpPending = true;
				if (!displayhpbar) h.showCharacterCreation();
			}

			if (usesRandomLevels()) Level.setRandomSeed(Level.getRandomSeed());

			Item.setRandomSeed(Item.getRandomSeed());
		}

		return getExperience();
	}

	@Override
	public final int getActionCost(Action action) {
		int delay = super.getActionCost(action);

		// the items in the weapon slots modify attack times
		if (action == Action.MELEE)
			if (this.equipment.hasSlotType(9)) {
				delay = this.equipment.getBySlotType(9).adjustTime(delay);
			}
		if (action == Action.MISSILE)
			if (this.equipment.hasSlotType(10)) {
				delay = this.equipment.getBySlotType(10).adjustTime(delay);
			}
		return delay;
	}

	public final int useItem(GameHandler h, int item) {
		Item invItem = quickSlots.getEquipped(item);
		if (invItem != null) return useItem(h, invItem);
		return 0;
	}

	/**
	 * Equips or drinks a potion or eats food item or attacks with a weapon
	 * Calling this method without a target while one is required is interpreted
	 * as a user action to open an aim dialog box.
	 */
	public final int useItem(GameHandler h, Item item) {
		log2.debug("use() " + item + " amount = " + item.getQuantity() + " isEquipped = " + this.equipment.isEquipped(item));

		int time = 0;
		if (!canEquip(item)) {
			addMessage(Localiser.format("ACTION_USE_FAILED", item.getName(false)));
			return 0;
		}

		Level level = h.getWorldMap();
		Action action = item.getDefaultAction();

		// An equippable item is equipped unless it is worn; a worn one falls through to the use
		// branches below, so a worn bow shoots.
		if (Equipment.isEquippable(item)
				&& (!this.equipment.isEquipped(item))) time = equip(item);
		else if (item.isComestible()) {
			log2.debug("use() comestible");
			time = eatItem(h, item);
		} else if (((item.isPotion()) || (item.isTrinket()) || (item.isBook()))
				&& canEquip(item)) {
			// potion, charged trinket (wand) or book
			log2.debug("use() singleuse, trinket, book");

			// charged item
			if ((item.hasCharges()) && (item.getCharges() == 0)) {
				log2.debug("use() no charges");
				addMessage(Localiser.format("ACTION_USE_NOCHARGES", item
						.getName(false)));
				return time;
			}

			// use directly or open aiming menu
			Entity t = target;
			// Offensive actions reuse the current target only when it is an NPC, and other actions
			// only when it is not. Otherwise the aiming dialog opens and this call returns 0.
			if (item.hasAction(action)) {
				if (item.needsTarget(action)) {
					boolean isOffensive = item.isHarmful(action);
					if (item.opensTrade(action))
						h.showTitle(new org.zendedor.dweller.ui2.ItemMenu.TradeAction(item));
					else if ((t != null) && ((isOffensive && t.isNpc()) || (!isOffensive && !t.isNpc()))) time = useItem(h, item, t);
					else h.showItemEffect(item, new GridPoint(getX(), getY()));
				} else {
					log2.debug("use() use");
					time = useItem(h, item, this);
				}
			}
		} else if (item.isRangedWeapon()) {
			// With nothing in slot 10, targeting opens with no item so ammo or a ranged weapon can
			// be chosen.
			if (!this.equipment.hasSlotType(10)) {
				addMessage(Localiser.translate("TARGET_SELECT_AMMONORANGED"));
				h.showItemEffect(null, new GridPoint(getX(), getY()));
			} else {
				boolean uncastableTarget = (target == this && item.excludesSelf(action));

				if ((!hasTarget()) || (uncastableTarget)
						|| (target.isDead())) h.showItemEffect(item, new GridPoint(getX(),
						getY()));
				else {
					if ((hasTarget()) && (level.hasLineOfSight(getX(), getY(), target.getX(), target.getY())))
						time = useItem(h, item, target);
					else h.showItemEffect(item, new GridPoint(getX(), getY()));
				}
			}
		} else {
			if (!item.hasAction(Action.USE)) {
				addMessage(Localiser.format("ACTION_USE_FAILED", item.getName(false)));
				return time;
			}
			if (item.needsTarget(Action.USE)) {
				boolean isOffensive = item.isHarmful(Action.USE);
				if (item.opensTrade(Action.USE))
					h.showTitle(new org.zendedor.dweller.ui2.ItemMenu.TradeAction(item));
				else if ((target != null) && ((isOffensive && target.isNpc()) || (!isOffensive && !target.isNpc()))) time = useItem(h, item, target);
				else h.showItemEffect(item, new GridPoint(getX(), getY()));
			} else {
				log2.debug("use() use");
				time = useItem(h, item, this);
			}
		}

		// Only items on the shortcut bar become the last used item.
		if (quickSlots.isEquipped(item)) lastUsedItem = item;
		return time;
	}

	/**
	 * Activates an item on a creature
	 * 
	 * @param h Game Handler
	 * @param item Item used
	 * @param creaturetarget Entity on whom the item is used
	 * @return 0 if item could not be used, time used otherwise
	 */
	public final int useItem(GameHandler h, Item item, Entity creaturetarget) {
		log2.debug("use() " + item + " on " + creaturetarget);
		int time = 0;
		final Level level = h.getWorldMap();
		final Action action = item.getDefaultAction();

		if (item.isHarmful(action) && !item.allowsFriendlyTarget(action)) {
			if (this == creaturetarget) {
				addMessage(Localiser.translate("ACTION_USE_NOTONSELF"));
				return time;
			}

			if (creaturetarget.isAlly()) {
				addMessage(Localiser.format("ACTION_USE_NOTONFRIENDLY",
						creaturetarget.getName(false)));
				return time;
			}
		}

		Enumeration edI = item.getEffects(action);

		// Check if the item is wielded or held in hand
		boolean isWieldedOrHeld = canEquip(item);

		if ((item.isRangedWeapon()) && (isWieldedOrHeld)) {
			log2.debug("useMissile()");

			// Is it possible to attack with this item?
			if (item.isRangedWeapon() && canEquip(item)) {
				int distance = GridPoint.distance(this, creaturetarget);
				if (distance == 0) {
					a_self: {
						addMessage(Localiser.translate("ACTION_USE_NOTONSELF"));
					}
				} else if (creaturetarget.isAlly()) {
					// don't shoot allies
					addMessage(Localiser.format("ACTION_USE_NOTONFRIENDLY",
							creaturetarget.getName(false)));
				} else {
					Item missile = getRangedWeapon();
					if (missile == null) {
						// player cannot shoot without any missiles!
						addMessage(Localiser.translate("TARGET_SELECT_AMMONORANGED"));
					} else if (((distance == 1)) && (item.hasFlag(42))) {
						addMessage(Localiser.format("ACTION_MISSILE_TOOCLOSE",
								creaturetarget.getName(false), missile
										.getDisplayName(false)));
					} else {
						int maxdistance = missile.getRange(this);
						if (distance > maxdistance) {
							addMessage(Localiser.format("ACTION_MISSILE_OUTOFRANGE",
									creaturetarget.getName(false), missile
											.getDisplayName(false)));
						} else {
							final Level level2 = h.getWorldMap();

							final Item missileFired;
							// With unlimited ammo the item itself counts as the projectile.
							// Otherwise one unit is taken out of the inventory and its slot is
							// reset to 0 before it is used.
							if (item.hasUnlimitedAmmo()) missileFired = item;
							else {
								log2.debug("useMissile() not unlimited ammo, removing one");
								missileFired = getInventory().removeAmount(item, 1);
								missileFired.setSlot(0);
								log2.debug("useMissile() fired item = " + missileFired);
							}

							h.playSound("ArrowShot8.wav", false);
							// A true result from this roll is treated as a miss. The miss still
							// goes through onDamageDealt with 0 so the target is selected and
							// the unharmed text appears.
							if (Rng.chance(((getAttack().getValue()) * maxdistance)
									/ (distance + distance))) {
								// miss
								creaturetarget.addMessage(Localiser.format(
										"EFFECT_MELEE_MISS_TARGET", getName(false)));
								addMessage(Localiser.format(
										"EFFECT_MELEE_MISS_ATTACKER",
										creaturetarget.getName(false)));
								onDamageDealt(creaturetarget, 0);
							} else {
								// hit
								int dmg = (distance * 5) / maxdistance;
								missile.activate(missile.getDefaultAction(), level2, this,
										creaturetarget, -dmg, false, true);
								// The ammo fired only acts if the first activation left the target
								// alive.
								if (!creaturetarget.isDead()) missileFired.activate(
										missileFired.getDefaultAction(), level2, this,
										creaturetarget, -dmg, false, true);
							}
							time = getActionCost(Action.MISSILE);
						}
					}
				}
			}
		} else {
			// The range check is skipped when the target is one of the player's own items.
			if (!inventory.contains(creaturetarget)) {
				int distance = GridPoint.distance(this, creaturetarget);
				int maxdistance = item.getRange(this);
				if ((distance > maxdistance)) {
					addMessage(Localiser.format("ACTION_MISSILE_OUTOFRANGE",
							creaturetarget.getName(false), item.getDisplayName(false)));
					return time;
				}
			}
			if ((item.isPotion() || item.isScroll()) && isWieldedOrHeld) {
				// potions and scrolls, used up

				while (edI.hasMoreElements()) {
					time = castSpell(level, creaturetarget,
							(Effect) edI.nextElement(), 1, true, true);
				}

				// A potion or scroll is used up only if one of its effects took time.
				if (time > 0) getInventory().removeAmount(item, 1);
			} else if (item.isTrinket() && isWieldedOrHeld) time = useChargedItem(level, item,
					creaturetarget);
			else if (item.isBook() && isWieldedOrHeld) {
				// books
				time = 0;
				while (edI.hasMoreElements()) {
					time = castSpell(level, creaturetarget,
							(Effect) edI.nextElement(), 0, false,
							false);
				}
			} else {
				if (item.hasAction(Action.USE)) {
					// ordinary attack
					Enumeration enumeration = item.getEffects(Action.USE);
					time = 0;
					while (enumeration.hasMoreElements()) {
						final Effect effect = (Effect) enumeration
								.nextElement();
						time = castSpell(level, creaturetarget, effect, 0, true,
								true);
					}
				} else {
					addMessage(Localiser.format("ACTION_USE_FAILED", item.getName(false)));
					return time;
				}
			}
		}

		if (quickSlots.isEquipped(item)) //memorise last used item
		lastUsedItem = item;

		// The use event and ITEM_USED fire only when the use actually took time. Failed uses and
		// opened dialogs report 0.
		if (time > 0) {
			onItemUsed.notifyObservers(item);
			item.activate(Action.ONUSE, level, this, item, 1, true, true);
		}
		return time;
	}

	public final int addShortcut(Item item, int x) {
		if (!canEquip(item)) {
			addMessage(Localiser.format("ACTION_USE_FAILED", item.getName(false)));
		} else {
			quickSlots.equipAt(item, x);
			if (lastUsedItem == null) lastUsedItem = item;
		}

		// Always returns 0; adding a shortcut costs no time.
		return 0;
	}

	@Override
	public final int moveTo(Level level, int tx, int ty) {
		GameHandler gg = GameHandler.getInstance();

		int time = super.moveTo(level, tx, ty);

		// super.moveTo returns 0 when the step is blocked. Only then is the blocked cell handled as
		// a push, a bump into a creature or a blocking message.
		push: {
			if (time == 0) {
				Creature creature = level.getCreature(tx, ty);
				String cellname = level.getTileName(tx, ty).toLowerCase();

				if (level.isPushable(tx, ty)) {
					if (!level.isPushable(tx, ty)) {
						time = 0;
					} else {
						CellData object = level.getOverlayCell(tx, ty);
						String objectname = level.getTileName(tx, ty).toLowerCase();
						Direction direction = Direction.direction(getX(), getY(), tx, ty);
						// Pushes must be straight. A diagonal push costs no time and moves
						// nothing.
						if (direction.isDiagonal()) {
							// objects can only be pushed straight
							addMessage(StringUtils.capitalise(Localiser.format(
									"ACTION_MOVE_NODIAGONALPUSH", objectname)));
							time = 0;
						} else {
							int destx = direction.x + tx;
							int desty = direction.y + ty;
							CellData destTile = level.getBaseCell(destx, desty);
							CellData destObject = level.getOverlayCell(destx, desty);
							if (destTile.isPit()) {
								// the pushed object disappears
								level.setObject(tx, ty, (CellData) null);
								time = getActionCost(Action.MOVE);
							} else {
								if (destTile.hasActionFor(Action.TRIGGER) && !destTile.isLocked()
										&& !destTile.isHidden()) {
									// A triggerable tile or object at the destination is triggered
									// first. The blocking checks after it still decide whether the
									// push goes ahead.
									level.trigger(null, Action.TRIGGER, destx, desty);
								} else if (destObject != null && destObject.hasActionFor(Action.TRIGGER)
										&& !destObject.isLocked() && !destObject.isHidden()) {
									level.trigger(null, Action.TRIGGER, destx, desty);
								} else if (destTile.isSolid() || !destTile.isPassable()) {
									addMessage(Localiser.format("ACTION_MOVE_BLOCKING",
											StringUtils.capitalise(destTile.getLocalisedDescription())));
									time = 0;
									// Leaves the push block but still runs the noise and encounter
									// steps after it.
									break push;
								}
								if (destObject != null) {
									addMessage(Localiser.format("ACTION_MOVE_BLOCKING",
											StringUtils.capitalise(destObject.getLocalisedDescription())));
									time = 0;
								} else {
									// move the object, along with whatever stands on the destination
									level.setObject(destx, desty, object);
									level.setObject(tx, ty, (CellData) null);
									// Whatever was at the destination is placed into the cell the
									// object left. The player steps into that cell only if no
									// creature was moved there.
									Item item = level.getItemAt(destx, desty);
									Creature pushed = level.getCreature(destx, desty);
									if (item != null) {
										level.placeEntity(item, tx, ty);
									}
									if (pushed != null) {
										level.placeEntity(pushed, tx, ty);
										pushed.stopMoving();
									}
									if (pushed == null) {
										level.placeEntity(this, tx, ty);
									}
									time = getActionCost(Action.MOVE);
								}
							}
						}
					}
				} else if (creature == null) {
					addMessage(Localiser.format("ACTION_MOVE_BLOCKING",
							StringUtils.capitalise(cellname)));
				} else if (creature.isNpc()) {
					gg.getActiveView().showModal(NpcMenu.create(creature));
				} else if (creature.isAlly()) {
					level.swap(this, creature);
					addMessage(Localiser.format("ACTION_MOVE_SWAP", creature.getName(false)));
					time = getActionCost(Action.MOVE);
				} else if (creature != this) {
					// A bumped hostile gets behaviour 4 before the attack is made.
					creature.setBehaviour((short) 4);
					time = meleeAttack(creature, level);
				} else {
					addMessage(Localiser.translate("ACTION_MOVE_FAILED"));
				}
			} else {
				// play a footstep sound
				gg.playSound(
						level.getBaseCell(tx, ty).getFootstepSound(), false);
			}
		}

		// make noise at the new position
		if (isAt(tx, ty)) {
			final Item entity = level.getItemAt(tx, ty);
			log2.debug("move() " + entity);
			if ((entity == null) || (entity.getNoise() != 0)) makeNoise(level, true);
			else makeNoise(level, false);
		}

		// random encounters
		if (time != 0) spawnEncounters(level, false);

		return time;
	}

	@Override
	public final Item pickUpStack(Item x, boolean displayMsgs) {
		Item i = super.pickUpStack(x, displayMsgs);

		if (i != null) {
			onItemAcquired.notifyObservers(i);

			// show the item menu for equippable items
			if (Equipment.isEquippable(i)) {
				// Acquiring an equippable item opens its item menu.
				GameHandler zz = GameHandler.getInstance();
				zz.getActiveView().showModal(ItemMenu.create(i, this));
			}
		}

		return i;
	}

	public final void maximizeStealth(byte f) {
		stealthBonus = 35;
	}

	@Override
	public final void save(DataOutputStream os) throws IOException {
		super.save(os);
		quickSlots.save(os);
		os.writeUTF(this.previousWorld.getName());
		// The world count is written as a short, so the list must stay within the short range to
		// be read back intact.
		os.writeShort(visitedWorlds.size());
		for (Enumeration e = visitedWorlds.elements(); e.hasMoreElements();) {
			WorldData wd = (WorldData) e.nextElement();
			os.writeUTF(wd.getName());
		}
		os.writeByte(stealthBonus);
		os.writeBoolean(resting);
		os.writeLong(lastTurnTime);
		// Only the id is written; the loading constructor turns it back into an item with
		// inventory.findItemById.
		if (lastUsedItem != null) os.writeInt(lastUsedItem.getId());
		else os.writeInt(-1);
		killLog.save(os);
		os.writeBoolean(levelUpPending);
	}

	@Override
	public final void addMessage(String message) {
		// Once the player is dead the death message is still recorded, then every later message is
		// dropped.
		if ((!suppressMessages) && (message != null) && (message.length() != 0)) {
			message = StringUtils.capitalise(message);
			// Newest messages go to index 0 in both lists. Trimming index 50 therefore drops the
			// oldest history entry and keeps 50.
			messages.insertElementAt(message, 0);

			messageHistory.insertElementAt(message, 0);
			// up to 50 messages saved
			if (messageHistory.size() > 50) messageHistory.removeElementAt(50);
			if (isDead()) suppressMessages = true;
			// Observers of onNewLevel are notified once for every accepted message.
			onNewLevel.notifyObservers();
		}
	}

	@Override
	public final void onDamaged(Creature attacker, int dmg) {
		log2.debug("onDamaged() attacker = " + attacker + " dmg = " + dmg);
		super.onDamaged(attacker, dmg);
		GameHandler h = GameHandler.getInstance();

		if (dmg != 0) {
			// Warns at a third of maximum HP, but never below 2. Max 30 warns at 10 or less, and
			// max 4 warns at 2 or less.
			int lowhp = Math.max(2, getHealth().getMax() / 3);
			log2.debug("HP WARN " + lowhp);
			if (getHealth().getValue() <= lowhp) {
				addMessage("{c:FF0000}" + Localiser.translate("PLAYER_LOWHITPOINTS"));
			}

			// spawn blood stain
			if (Rng.chance(4)) h.getWorldMap().addBloodStain(getX(), getY());

			// auto-use the ability in slot 23
			Item m = this.equipment.getBySlotType(23);
			if (m != null && attacker != null) {
				// The slot 23 ability fires when the roll plus experience level exceeds 8, so
				// higher levels trigger it more often. Its strength is twice the damage taken.
				int enc = Rng.randomInRange(1, 10) + getExperienceLevel();
				if (enc > 8) {
					addMessage(Localiser.format("PLAYER_ABILITY_USEON", m.getName(
							false), attacker.getName(false)));
					m.activate(Action.USE, h.getWorldMap(), this, attacker,
							dmg << 1, false, true);
				}
			}
		}
	}

	@Override
	public final void notifyKill(Creature defender, Creature attacker) {
		int exp = defender.getExperience();
		addExperience(exp, false);

		boolean firstKill = false;
		// A first kill of a creature type grants the experience a second time. The message still
		// shows the single amount.
		if (killLog.addKill(defender) == 1) firstKill = true;

		boolean isAllyKill = ((attacker != null) && (attacker != this));
		if (isAllyKill) addMessage(Localiser.format("PLAYER_ALLY_KILL", attacker
				.getIndefiniteName(false), defender.getName(false))
				+ " (" + exp + "xp)");
		else if (firstKill) {
			addExperience(exp, false);

			addMessage(Localiser
					.format("PLAYER_FIRSTKILL", defender.getIndefiniteName(false))
					+ " (" + exp + "xp)");
		} else addMessage(Localiser.format("PLAYER_KILL", defender.getName(false))
				+ " (" + exp + "xp)");

		GameHandler h = GameHandler.getInstance();
		Level level = h.getWorldMap();

		h.getMainView().addAnimation(DeathAnimation.create(defender));
		level.addBloodStain(defender.getX(), defender.getY());

		// Carried items get a tenth of the experience, truncated: 45 xp gives 4.
		inventory.sumEffects(Action.ONKILL, level, (exp / 10));

		quickSlots.observable.notifyObservers();

		// auto-use the ability in slot 21
		Item m = this.equipment.getBySlotType(21);
		// The slot 21 ability acts on the defender with twice the experience level as strength.
		if (m != null) m.activate(Action.USE, level, this, defender, getExperienceLevel() << 1,
				false, true);

		// stop targeting an enemy if he is dead
		if (target == defender) setTarget((Entity) null);
	}

	@Override
	public final void onAttacking(Entity newTarget) {
		GameHandler h = GameHandler.getInstance();
		setTarget(newTarget);

		// spawn blood stain
		if (Rng.chance(4)) {
			if (!newTarget.isBloodless()) h.getWorldMap().addBloodStain(
					newTarget.getX(), newTarget.getY());
		}
	}

	@Override
	public final void onDamageDealt(Entity entity2, int dmg) {
		GameHandler h = GameHandler.getInstance();
		setTarget(entity2);

		if (dmg > 0) {
			// spawn blood stain
			if (Rng.chance(4)) {
				if (!entity2.isBloodless()) h.getWorldMap().addBloodStain(
						entity2.getX(), entity2.getY());
			}
		} else {
			h.getMainView().addAnimation(
					new EntityTextAnimation(Localiser.translate("SCT_UNHARMED"), entity2));
		}
	}

	public final void advance(GameHandler h, Level level) {
		changes.notifyObservers();

		// process time effects
		activate(Action.TURN, level, this, this, 0, false, true);

		inventory.sumEffects(Action.TURN, level, 1);
		quickSlots.observable.notifyObservers();

		stopSearching();

		updateState();

		lookForNewEncounters(level);

		// stop travelling when a hostile is in view
		if (isTargetable(level)) travelDestination = null;

		// check that the target creature is still valid
		validateTarget(level);

		travel(h, level);
	}

	public final void passTime(Level level, int turns) {
		// The target is only rechecked when time actually passes. The encounter timer drops by one
		// per call, whatever the number of turns.
		if (turns > 0) validateTarget(level);
		if (isEncounterTimerActive()) encounterTimer -= 1;
	}

	public final boolean isGoalTarget(Quest quest, Creature moveCreatureGoalTarget) {
		return this.journal.isGoalTarget(quest, moveCreatureGoalTarget);
	}

	public final boolean hasVisited(WorldData world) {
		return visitedWorlds.contains(world);
	}

	public final boolean onLevelChanged(WorldData previous, WorldData destination) {
		// The time and previous world are recorded even when the destination was visited before.
		// Only a first visit returns true.
		lastTurnTime = GameHandler.getInstance().getGameTurn();
		this.previousWorld = previous;

		if (!hasVisited(destination)) {
			this.visitedWorlds.addElement(destination);
			return true;
		}

		return false;
	}

	@Override
	public final Entity getOwner() {
		return null;
	}

	/**
	 * @return the selected target, if any
	 */
	public final Entity getTarget() {
		return target;
	}

	public final void startResting() {
		resting = true;
	}

	@Override
	public final byte getFaction() {
		return 2;
	}

	@Override
	public final int removeItem(Item item) {
		return super.removeItem(item);
	}

	@Override
	public final void notifySteal(Entity entity) {
		setTarget(entity);
	}

	@Override
	public final void notifyMeleeAttack(Entity e, int dmg) {
		GameHandler h = GameHandler.getInstance();
		setTarget(e);

		if (dmg > 0) {
			// The slot 22 ability acts only on a melee hit that did damage, with twice the damage
			// as strength.
			Item m = this.equipment.getBySlotType(22);
			if (m != null) m.activate(Action.USE, GameHandler.getInstance()
					.getWorldMap(), this, e, dmg << 1, false, true);
		} else {
			h.getMainView().addAnimation(
					new EntityTextAnimation(Localiser.translate("SCT_MISS"), e));
		}
	}

	public final void travel(GameHandler handler, Level level) {
		if (isTravelling()) {
			// look for the quickest way to go in the right direction
			Direction direction = PathFinder.nextStep(level, this,
					travelDestination);
			log2.debug("travel() direction = " + direction);
			if (direction == null) {
				log2.debug("travel() direction is null");
				travelDestination = null;
			} else {
				// really take the decided direction
				int time = moveTo(level, direction);
				// Travel ends when no direction is found, a step takes no time, or the destination
				// is reached. The time of the step is still waited for.
				if (time == 0) {
					log2.debug("travel() time is zero");
					travelDestination = null;
				}
				else if (isAt(travelDestination)) {
					log2.debug("travel() is at destination");
					travelDestination = null;
				}
				// let the time of the move pass
				handler.handlePlayerActed(time);
			}
		}
	}

	/**
	 * Reveals and remembers visible creatures, displays a message for each new
	 * encounter
	 */
	public final void lookForNewEncounters(Level level) {
		log2.debug("lookForNewEncounters()");
		for (int i = 0; i < 35; i++) {
			for (int j = 0; j < 35; j++) {
				if (!level.hasCreature(i, j)) continue;

				if (!level.isVisible(i, j)) continue;

				Creature cr = level.getCreature(i, j);
				if (cr == null) GameHandler.getInstance().handleError("lookForNewEncounter() there's supposed to be a creature here!", (Throwable) null);
				else if ((killLog.isNew(cr)) && (cr != this)) { //not player
					killLog.add(cr);
					addMessage(Localiser.format("PLAYER_NEWENCOUNTER", cr.getName(false), cr
							.getTypeDescription()));
				}
			}
		}
	}

	/**
	 * Randomly triggers encounters on the tiles around the player.
	 */
	public final void spawnEncounters(Level level, boolean inTown) {
		int encountersLevel = getExperienceLevel();
		int encountersBonus = inTown ? 3 : 0;

		int startx = getX() - 1;
		int endx = getX() + 1;
		int starty = getY() - 1;
		int endy = getY() + 1;

		int chance;

		// Rolls separately for each of the 9 cells around and including the player's own. Being in
		// town raises the roll's bound by 3, and so does a higher experience level.
		for (int i = startx; i <= endx; i++) {
			for (int j = starty; j <= endy; j++) {
				chance = Rng.randomInRange(1, encountersLevel + 4 + encountersBonus);
				if (chance > 5) {
					level.trigger(this,
							Action.ENCOUNTER, i, j);
				}
			}
		}
	}

	public final boolean isQuestRelated(Creature creature) {
		return journal.involves(creature);
	}

	/**
	 * @return true if the player is resting
	 */
	public final boolean isResting() {
		return resting;
	}

	public final boolean isEncounterTimerActive() {
		return encounterTimer > 0;
	}

	/**
	 * @return experience points gained since reaching the current level
	 */
	public final int getLevelXp() {
		int level = getExperienceLevel();
		return getExperience() - getLevelMinXp(level);
	}

	/**
	 * @return experience points between the current level and the next one
	 */
	public final int getLevelXpRange() {
		int level = getExperienceLevel();
		// At level 2 this is 42-10 = 32.
		return getLevelMinXp(level + 1) - getLevelMinXp(level);
	}

	public final KillLog getKillLog() {
		return killLog;
	}

	public final WorldData getDeepestWorld() {
		WorldData d2 = null;
		int maxLevel = 0;
		int level;
		for (Enumeration e = visitedWorlds.elements(); e
				.hasMoreElements();) {
			WorldData nextd = (WorldData) e.nextElement();
			level = WorldDataHandler.getChainDepth(nextd);
			if (level > maxLevel) maxLevel = level;
			else nextd = d2;

			d2 = nextd;
		}
		return d2;
	}

	/**
	 * @return reference to the messages stored for the player
	 */
	public final Vector getMessages() {
		return messages;
	}

	public final Vector getMessageHistory() {
		return messageHistory;
	}

	public final boolean hasShortcuts() {
		return this.quickSlots.elements().hasMoreElements();
	}

	public final Equipment getQuickSlots() {
		return quickSlots;
	}

	/**
	 * Gets last item used by the player
	 */
	public final Item getLastUsedItem() {
		return lastUsedItem;
	}

	public final boolean isLevelUpPending() {
		return levelUpPending;
	}

	public final void clearLevelUpPending() {
		levelUpPending = false;
	}

	public final int getStealth() {
		int xhs = stealthBonus;
		// An active encounter timer adds 3 to the stealth bonus.
		final int encounterbonus = isEncounterTimerActive() ? 3 : 0;
		xhs += encounterbonus;
		return xhs;
	}

	public final boolean isTravelling() {
		return (travelDestination != null) && (!isAt(this.travelDestination));
	}

	public final void cancelTravel() {
		log2.debug("cancelTravel()");
		travelDestination = null;
	}

	public final void abandonQuest(Quest goal) {
		if (journal.remove(goal)) addMessage(Localiser.format("QUEST_ABANDON", goal
				.getName()));
	}

	public final void setTravelDestination(GridPoint destination) {
		this.travelDestination = destination;
	}

	@Override
	public final String describeStatus(boolean lvlup) {
		String s = super.describeStatus(lvlup);

		String xptxt;
		if (lvlup) xptxt = s + "  XP:";
		else xptxt = s + "  ";

		int curlev = getExperienceLevel();
		int minXp = getLevelMinXp(curlev);
		int maxXp = getLevelMinXp(curlev + 1);

		// Shows progress within the current level. At level 3 with 50 xp this reads 8/54, because
		// the level spans 42 to 96.
		xptxt += (getExperience() - minXp) + "{c:b4b4b4}/{c}" + (maxXp - minXp);

		return xptxt;
	}

	public final boolean isQuestComplete(Quest sq) {
		return sq.isComplete();
	}

	@Override
	public final boolean canEquip(Item item) {
		boolean equipable = false;
		// Scrolls need a non-empty spell book unless they are enchanted. Books need flag 7 without
		// flag 46, and potions need flag 46 to be absent. Weapons need flag 5 and abilities flag
		// 23. Items marked not usable are refused, and anything else may be used.
		if (item.isScroll()) {
			if (this.equipment.hasSlotType(Item.KIND_SPELL)) equipable = true;
			else if (item.isEnchanted()) equipable = true;
		} else if (item.isBook()) {
			if ((hasFlag(7)) && (!hasFlag(46)))
				equipable = true;
		} else if ((item.isMeleeWeapon()) || (item.isRangedWeapon())) {
			if (hasFlag(5)) equipable = true;
		} else if (item.isAbility()) {
			equipable = hasFlag(23);
		} else if (item.isPotion()) {
			if (!hasFlag(46))
				equipable = true;
		} else if (!item.isUsable()) {
			equipable = false;
		} else {
			equipable = true;
		}

		return equipable;
	}

	@Override
	public final void notifyEffectStarted(Entity item) {
		super.notifyEffectStarted(item);

		// Must stay paired with notifyEffectEnded, which takes this point back when the effect
		// ends.
		if (item.isEnchanted()) stealthBonus += 1;
	}

	@Override
	public final void onItemRemoved(Item item) {
		log2.debug("onItemRemoved() " + item);

		super.onItemRemoved(item);

		// A removed item is also dropped from the shortcut bar and stops being the last used item.
		quickSlots.unequip(item);

		if (lastUsedItem == item) lastUsedItem = null;
	}

	public final int equip(Item item) {
		int time = 0;
		// Returns 0 without a message for null, unusable, non-equippable or already worn items.
		if ((item == null) || (!canEquip(item)) || (!Equipment.isEquippable(item)) || (hasItem(item))) return time;

		boolean newIsTwoHanded = item.isTwoHanded();
		boolean newIsWeapon = item.getSlot() == 9;
		boolean newIsBow = item.getSlot() == 10;
		boolean newIsShield = item.getSlot() == 11;

		// check for conflicts with the items already held
		Item alreadyEquippedWeapon = this.equipment.getBySlotType(9);
		Item alreadyEquippedBow = this.equipment.getBySlotType(10);
		Entity alreadyEquippedShield = this.equipment.getBySlotType(11);
		boolean hasEquippedWeapon = (alreadyEquippedWeapon != null);
		boolean hasEquippedBow = (alreadyEquippedBow != null);
		boolean hasEquippedShield = (alreadyEquippedShield != null);

		// Slot 9 holds the weapon, slot 10 the ranged weapon and slot 11 the shield. These
		// combinations are refused with a message and take no time.
		if (newIsWeapon && newIsTwoHanded && hasEquippedBow) addMessage(Localiser.format(
				"ACTION_EQUIP_BAD_COMBINATION", item.getName(false), alreadyEquippedBow
						.getName(false)));
		else if (newIsShield && hasEquippedWeapon && (alreadyEquippedWeapon.isTwoHanded())) addMessage(Localiser.format(
				"ACTION_EQUIP_BAD_COMBINATION", item.getName(false), alreadyEquippedWeapon
						.getName(false)));
		else if (newIsShield && hasEquippedBow && (alreadyEquippedBow.isTwoHanded())) addMessage(Localiser.format(
				"ACTION_EQUIP_BAD_COMBINATION", item.getName(false), alreadyEquippedBow
						.getName(false)));
		else if (newIsBow && hasEquippedShield) addMessage(Localiser.format(
				"ACTION_EQUIP_BAD_COMBINATION", item.getName(false), alreadyEquippedShield
						.getName(false)));
		else if (newIsBow && hasEquippedWeapon && (alreadyEquippedWeapon.isTwoHanded())) addMessage(Localiser.format(
				"ACTION_EQUIP_BAD_COMBINATION", item.getName(false), alreadyEquippedWeapon
						.getName(false)));
		else {
			// Any two-handed item pushes out a worn shield.
			if (newIsTwoHanded && hasEquippedShield) {
				addMessage(Localiser.format("ACTION_EQUIP_SHIELD_REMOVED",
						alreadyEquippedShield.getName(false)));
				this.equipment.unequipSlotType(11);
			}

			// free the target slot
			Item equipment = this.equipment.getBySlotType(item.getSlot());
			// Whatever holds the target slot is taken off first, so each slot holds a single item.
			if (equipment != null) super.removeItem(equipment);

			// wield item
			this.equipment.equip(item);

			// process effects immediately
			Enumeration e = item.getEffects(Action.EQUIP);
			while (e.hasMoreElements()) {
				final Effect effect = (Effect) e.nextElement();

				// EQUIP effects are applied at once instead of waiting for the next turn.
				effect.apply(GameHandler.getInstance().getWorldMap(), null, this, effect
						.getStrength(), false);
			}

			// Slots 21 to 23 hold the abilities used automatically after a kill, a damaging melee
			// hit and damage taken.
			if ((item.getSlot() == 23)
					|| (item.getSlot() == 22)
					|| (item.getSlot() == 21)) addMessage(Localiser.format("ACTION_EQUIP_CHANGE_ABILITY",
					item.getName(false)));
			else addMessage(Localiser.format("ACTION_EQUIP", item.getName(false)));

			time = getActionCost(Action.EQUIP);
		}

		return time;
	}

	public final int attemptMove(Level level, int x, int y) {
		// A cell without a trap is always entered. On a trapped cell only a successful roll lets the
		// step open or move; otherwise the trap fires, the player gains 5 xp and the trap's action
		// time is spent.
		final boolean resistanceroll = Rng.chance(getExperienceLevel() + 2);

		int time = 0;
		if ((resistanceroll) || !level.isTrapped(x, y)) {
			if (level.canPerform(Action.OPEN, x, y)) time = this.openDoor(level, x, y);
			else time = moveTo(level, x, y);
		} else {
			level.trigger(this, Action.TRIGGER, x, y);
			addExperience(5, false);
			time = getActionCost(Action.TRIGGER);
		}

		return time;
	}

	@Override
	public final void notifyEffectEnded(Entity e) {
		super.notifyEffectEnded(e);

		// Undoes the point added in notifyEffectStarted.
		if (e.isEnchanted()) stealthBonus -= 1;
	}

	public final void setTarget(Entity target) {
		this.target = target;
		onTargetChanged.notifyObservers(target);
	}

	public final boolean hasShortcut(Item item) {
		return quickSlots.isEquipped(item);
	}

	public final int addShortcut(Item item) {
		int time = 0;

		if (!canEquip(item)) {
			addMessage(Localiser.format("ACTION_USE_FAILED", item.getName(false)));
		} else {
			quickSlots.equip(item);
			if (lastUsedItem == null) lastUsedItem = item;
		}

		return time;
	}

	/**
	 * Checks whether the target creature is `action target'
	 * 
	 * @return true if target is the current creature selected for an action
	 */
	public final boolean isTarget(Entity entity) {
		return (this.target == entity);
	}

	public final void removeShortcut(Item item) {
		quickSlots.unequip(item);

		// forget the item if it was the last one used
		if (lastUsedItem == item) lastUsedItem = null;
	}

	/**
	 * Adds some amount of experience points and changes level if needed.
	 * 
	 * @param expPoints Amount of experience points added
	 * @return New experience points value
	 */
	@Override
	public final int addExperience(int expPoints) {
		return addExperience(expPoints, false);
	}

	@Override
	protected final int getLevelForXp(int pXp) {
		// Always returns at least 1, even for zero or negative experience. It is the highest level
		// whose threshold pXp reaches: 41 xp gives level 2 and 42 xp gives level 3.
		int lvl = 0;
		do {
			lvl++;
		} while (pXp >= getLevelMinXp(lvl + 1));
		return lvl;
	}

	public final void setEncounterTimer(int t) {
		encounterTimer = t;
	}

	/**
	 * @return number of experience points above the pLevel threshold
	 */
	public final int getXpAboveLevel(int pLevel) {
		int minXp = getLevelMinXp(pLevel);
		return getExperience() - minXp;
	}

	/**
	 * Finds the difference between the pLevel xp threshold and the pLevel+1 xp
	 * threshold
	 * 
	 * @param pLevel The pLevel to calculate xp required
	 * @return The amount of xp to get pLevel
	 */
	public final int getXpForLevel(int pLevel) {
		int maxXp = getLevelMinXp(pLevel + 1);
		int minXp = getLevelMinXp(pLevel);
		return maxXp - minXp;
	}

	/**
	 * Determines whether a stat should be rolled for an increase at the
	 * current level
	 * 
	 * @param rate The growth rate of the stat
	 * @return Whether to roll
	 */
	public final boolean shouldRollStat(int rate) {
		boolean doIt = false;

		// A zero rate never rolls. Otherwise the stat rolls on levels divisible by the interval,
		// so an interval of 3 rolls on levels 3, 6 and 9.
		if (rate != 0) {
			int level = getStatInterval(rate);
			if (getExperienceLevel() % level == 0) doIt = true;
		}

		return doIt;
	}

	/**
	 * @return the item in the weapon slot
	 */
	@Override
	public final Item getWeapon() {
		return this.equipment.getBySlotType(9);
	}

	/**
	 * @return the item in the ranged slot
	 */
	@Override
	public final Item getRangedWeapon() {
		return this.equipment.getBySlotType(10);
	}

	/**
	 * Makes noise at the player's position: sleeping creatures that can hear wake up, unless the
	 * player's stealth roll succeeds. A loud noise carries six cells, a quiet one three.
	 * 
	 * @param level Game level
	 * @param loud True for a loud noise
	 */
	public final void makeNoise(Level level, boolean loud) {
		int radius = loud ? 6 : 3;
		for (int i = Math.max(0, getX() - radius); i <= Math.min(34, getX() + radius); i++) {
			for (int j = Math.max(0, getY() - radius); j <= Math.min(34, getY() + radius); j++) {
				Creature c = level.getCreature(i, j);
				if ((c != null) && (c != this) && c.isSleeping() && c.canHear() && !Rng.chance(getStealth())) c.wakeUp();
			}
		}
	}

	/**
	 * Ends resting once health and energy are full.
	 */
	private final void stopSearching() {
		if (resting && !isDamaged() && (getEnergy().getValue() >= getEnergy().getMax())) resting = false;
	}

	/**
	 * Per-turn upkeep: regains one point of energy, one hit point while resting or regenerating,
	 * and loses one while poisoned.
	 */
	private final void updateState() {
		getEnergy().modifyCurrent(1);
		if (resting || isRegenerating()) getHealth().modifyCurrent(1);
		if (isPoisoned()) takeDamage(null, 1);
	}

	/**
	 * @param rate Growth rate of a stat: rolls per ten levels
	 * @return Levels between two rolls of that stat
	 */
	public final int getStatInterval(int rate) {
		return Math.max(1, 10 / rate);
	}

	/**
	 * @return true if the game was started with random (not persistent) levels
	 */
	public final boolean usesRandomLevels() {
		return !GameHandler.getInstance().hasPerLevelSaves();
	}

	/**
	 * @return Radius of the field of view
	 */
	public final int getVisionRange() {
		return visionRange;
	}

	/**
	 * @param range Radius of the field of view
	 */
	public final void setVisionRange(int range) {
		visionRange = range;
	}

	/**
	 * Called after arriving on a level: travel and target from the previous level are dropped,
	 * the creatures in view are looked at and the cell underfoot is reported.
	 * 
	 * @param level Level arrived on
	 */
	public final void enterLevel(Level level) {
		travelDestination = null;
		target = null;
		lookForNewEncounters(level);
		reportStandingOn(level);
	}

	/**
	 * @return true if a prayer may heal the player on entering a new world: the player is hurt
	 */
	public final boolean canPray() {
		return isDamaged();
	}

	/**
	 * @return true if the player has no energy left to pray with
	 */
	public final boolean isTooWeakToPray() {
		return getEnergy().getValue() <= 0;
	}

	/**
	 * Waits one turn, reporting what lies underfoot if asked to.
	 * 
	 * @param level Game level
	 * @param report true to report the cell underfoot
	 */
	public final void waitTurn(Level level, boolean report) {
		if (report) reportStandingOn(level);
	}

	/**
	 * Tries to disarm the trap at the given position.
	 * 
	 * @return Action cost, 0 if nothing was disarmed
	 */
	public final int disarmTrap(Level level, int x, int y) {
		return (level.performAction(this, Action.DISARM, x, y) ? getActionCost(Action.DISARM) : 0);
	}

	/**
	 * @return true if one of the player's quests can be handed in to the creature
	 */
	public final boolean hasQuestsFor(Creature npc) {
		return journal.hasQuestReadyFor(npc);
	}

	/**
	 * @return true if the quest is complete and can be handed in to the creature
	 */
	public final boolean canOfferQuest(Quest quest, Creature npc) {
		return QuestTracker.isReadyFor(quest, npc);
	}

	/**
	 * @return true if the player may accept the quest
	 */
	public final boolean canPickUpQuest(Quest quest) {
		return journal.canAccept(quest, this);
	}

	/**
	 * Moves a quest from the active to the completed ones.
	 * 
	 * @return true if the quest was active
	 */
	public final boolean complete(Quest quest) {
		return journal.complete(quest);
	}
}
