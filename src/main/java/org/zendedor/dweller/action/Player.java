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

import org.zendedor.dweller.data.CreatureTemplate;
import org.zendedor.dweller.data.TileType;
import org.zendedor.dweller.data.WorldData;
import org.zendedor.dweller.data.WorldDataHandler;
import org.zendedor.dweller.shape.Effect;
import org.zendedor.dweller.quests.Quest;
import org.zendedor.dweller.game.ui.ItemActions;
import org.zendedor.dweller.game.ui.animations.DeathAnimation;
import org.zendedor.dweller.animation.EntityTextAnimation;
import org.zendedor.dweller.game.ui.screens.menu.ItemMenu;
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

	private Vector knownSpells = new Vector();

	private WorldData lastSpell = null;

	private long lastTurnTime = 0;

	private boolean resting = false;

	private Entity target = null;

	private GridPoint travelDestination = null;

	private Equipment inventory2;

	private Item lastUsedItem;

	/**
	 * Reads fields in exactly the order save() writes them. Any change to one method must be
	 * mirrored in the other or every later field is read from the wrong bytes.
	 */
	public Player(DataInputStream stream) throws IOException {
		super(stream);
		log2.debug("Player() loading from stream");
		inventory2 = new Equipment(this, Equipment.PLAYER, stream);
		lastSpell = WorldDataHandler.get(stream.readUTF());
		knownSpells.removeAllElements();
		short count = stream.readShort();
		for (int i = 0; i < count; i++) {
			knownSpells.addElement(WorldDataHandler.get(stream.readUTF()));
		}
		stealthBonus = stream.readByte();
		resting = stream.readBoolean();
		lastTurnTime = stream.readLong();
		// The last used item is stored as its id, with -1 meaning none. It is resolved against the
		// carried items, so it only survives a reload if that item is still carried.
		lastUsedItem = items.findById(stream.readInt());
		killLog = new KillLog(stream);
		levelUpPending = stream.readBoolean();
	}

	public Player(CreatureTemplate template) {
		super(template);
		inventory2 = new Equipment(this, Equipment.PLAYER);
		killLog = new KillLog();
		// The player is put in the kill log up front so it is never reported as a new encounter.
		killLog.add(this);

		// equip the carried items and add trinkets and ranged weapons to the shortcuts
		Enumeration e = items.elements();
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
			if (item.usesCharges()) if (item.getAmount() > 1) {
				// With a stack of several, one unit is split off, drained and added back. Only
				// that unit loses a charge; the rest of the stack keeps its charges.
				Item oneItem = items.remove(item, 1);
				oneItem.addCharges(-1);
				items.add(oneItem);
			} else
				item.addCharges(-1);

			// activate charged item effects
			Enumeration eff = item.getEffects(item.getDefaultAction());
			while (eff.hasMoreElements()) {
				Effect effect = (Effect) eff.nextElement();
				// Each pass overwrites time, so the method returns the time of the last effect
				// only.
				time = applyEffect(level, target, effect, 1, true, !effect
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
		short hp_start = getHitPoints().base;

		notifyEffectStarted((Entity) item);
		items.remove(item, 1);
		addMessage(Localiser.format("ACTION_USE_COMESTIBLE", item.getName(false)));
		Enumeration edI = item.getEffects(Action.EAT);
		while (edI.hasMoreElements()) {
			Effect effect = (Effect) edI.nextElement();
			effect.apply(h.getLevel(), null, this, effect
					.getStrength(), false);
		}

		// calculate mutation diffs
		int atk_diff = getAttack().base - atk_start;
		int def_diff = getDefense().base - def_start;
		int spd_diff = getSpeed().base - spd_start;
		int life_diff = getMagic().base - life_start;
		int heat_diff = getEnergy().base - heat_start;
		int hp_diff = getHitPoints().base - hp_start;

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

		return getActionTime(Action.EAT);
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
				if (!e.isEnemy()) {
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
					|| !level.isValidTarget(target)) {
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
		h.getAnimations().add(
				new EntityTextAnimation("+" + exppoints + " xp", this));

		int newcurlvl = getExperienceLevel();
		if (curlvl < newcurlvl) {
			// gain at most one level at a time
			if (newcurlvl - curlvl >= 2) {
				super.addExperience(getExperience() - (getLevelMinXp(curlvl + 2) - 1));
				newcurlvl = curlvl + 1;
			}

			addMessage(Localiser.format("PLAYER_LEVELUP", newcurlvl));
			CreatureTemplate eq = getTemplate();
			if (shouldRollStat(eq.attackGrowth) || shouldRollStat(eq.defenseGrowth)
					|| shouldRollStat(eq.magicGrowth) || shouldRollStat(eq.speedGrowth)
					|| shouldRollStat(eq.energyGrowth) || shouldRollStat(eq.hpGrowth)) {
				levelUpPending = true;
				if (!displayhpbar) h.showLevelUp();
			}

			if (usesRandomLevels()) Level.setRandomSeed(Level.getRandomSeed());

			Item.setRandomSeed(Item.getRandomSeed());
		}

		return getExperience();
	}

	@Override
	public final int getActionTime(Action action) {
		int delay = super.getActionTime(action);

		// the items in the weapon slots modify attack times
		if (action == Action.ATTACK)
			if (isSlotUsed(9)) {
				delay = intelligence.get(9).adjustTime(delay);
			}
		if (action == Action.SHOOT)
			if (isSlotUsed(10)) {
				delay = intelligence.get(10).adjustTime(delay);
			}
		return delay;
	}

	public final int useItem(GameHandler h, int item) {
		Item invItem = inventory2.get(item);
		if (invItem != null) return useItem(h, invItem);
		return 0;
	}

	/**
	 * Equips or drinks a potion or eats food item or attacks with a weapon
	 * Calling this method without a target while one is required is interpreted
	 * as a user action to open an aim dialog box.
	 */
	public final int useItem(GameHandler h, Item item) {
		log2.debug("use() " + item + " amount = " + item.getAmount() + " isEquipped = " + intelligence.contains(item));

		int time = 0;
		if (!canUse(item)) {
			addMessage(Localiser.format("ACTION_USE_FAILED", item.getName(false)));
			return 0;
		}

		Level level = h.getLevel();
		Action action = item.getDefaultAction();

		// An equippable item is equipped only if it is neither worn nor on the shortcut bar. An
		// equippable shortcut falls through to the use branches below.
		if (Equipment.isEquippable(item)
				&& (!intelligence.contains(item))
				&& (!inventory2.contains(item))) time = equip(item);
		else if (item.isComestible()) {
			log2.debug("use() comestible");
			time = eatItem(h, item);
		} else if (((item.isPotion()) || (item.isScroll()) || (item.isBook()))
				&& canUse(item)) {
			// potion, scroll or book
			log2.debug("use() singleuse, trinket, book");

			// charged item
			if ((item.usesCharges()) && (item.getCharges() == 0)) {
				log2.debug("use() no charges");
				addMessage(Localiser.format("ACTION_USE_NOCHARGES", item
						.getName(false)));
				return time;
			}

			// use directly or open aiming menu
			Entity t = target;
			// Offensive actions reuse the current target only when it is an NPC, and other actions
			// only when it is not. Otherwise the aiming dialog opens and this call returns 0.
			if (item.actionSet.contains(action)) {
				if (item.needsTarget(action)) {
					boolean isOffensive = item.actionSet.isOffensive(action);
					if (item.actionSet.opensTrade(action))
						h.perform(new ItemActions.TradeAction(item));
					else if ((t != null) && ((isOffensive && t.isNpc()) || (!isOffensive && !t.isNpc()))) time = useItem(h, item, t);
					else h.startTargeting(item, new GridPoint(getX(), getY()));
				} else {
					log2.debug("use() use");
					time = useItem(h, item, this);
				}
			}
		} else if (item.isRangedWeapon()) {
			// With nothing in slot 10, targeting opens with no item so ammo or a ranged weapon can
			// be chosen.
			if (!intelligence.isOccupied(10)) {
				addMessage(Localiser.get("TARGET_SELECT_AMMONORANGED"));
				h.startTargeting(null, new GridPoint(getX(), getY()));
			} else {
				boolean uncastableTarget = (target == this && item.actionSet
						.excludesSelf(action));

				if ((!hasTarget()) || (uncastableTarget)
						|| (target.isDestroyed())) h.startTargeting(item, new GridPoint(getX(),
						getY()));
				else {
					if ((hasTarget()) && (level.hasLineOfFire(this, target)))
						time = useItem(h, item, target);
					else h.startTargeting(item, new GridPoint(getX(), getY()));
				}
			}
		} else {
			if (!item.actionSet.contains(Action.USE)) {
				addMessage(Localiser.format("ACTION_USE_FAILED", item.getName(false)));
				return time;
			}
			if (item.needsTarget(Action.USE)) {
				boolean isOffensive = item.actionSet.isOffensive(Action.USE);
				if (item.actionSet.opensTrade(Action.USE))
					h.perform(new ItemActions.TradeAction(item));
				else if ((target != null) && ((isOffensive && target.isNpc()) || (!isOffensive && !target.isNpc()))) time = useItem(h, item, target);
				else h.startTargeting(item, new GridPoint(getX(), getY()));
			} else {
				log2.debug("use() use");
				time = useItem(h, item, this);
			}
		}

		// Only items on the shortcut bar become the last used item.
		if (inventory2.contains(item)) lastUsedItem = item;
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
		final Level level = h.getLevel();
		final Action action = item.getDefaultAction();

		if (item.isHarmful(action) && !item.allowsFriendlyTarget(action)) {
			if (this == creaturetarget) {
				addMessage(Localiser.get("ACTION_USE_NOTONSELF"));
				return time;
			}

			if (isFriendly(creaturetarget)) {
				addMessage(Localiser.format("ACTION_USE_NOTONFRIENDLY",
						creaturetarget.getName(false)));
				return time;
			}
		}

		Enumeration edI = item.getEffects(action);

		// Check if the item is wielded or held in hand
		boolean isWieldedOrHeld = canUse(item);

		if ((item.isRangedWeapon()) && (isWieldedOrHeld)) {
			log2.debug("useMissile()");

			// Is it possible to attack with this item?
			if (item.isRangedWeapon() && canUse(item)) {
				int distance = GridPoint.distance(this, creaturetarget);
				if (distance == 0) {
					a_self: {
						addMessage(Localiser.get("ACTION_USE_NOTONSELF"));
					}
				} else if (isFriendly(creaturetarget)) {
					// don't shoot allies
					addMessage(Localiser.format("ACTION_USE_NOTONFRIENDLY",
							creaturetarget.getName(false)));
				} else {
					Item missile = getRangedWeapon();
					if (missile == null) {
						// player cannot shoot without any missiles!
						addMessage(Localiser.get("TARGET_SELECT_AMMONORANGED"));
					} else if (((distance == 1)) && (item.hasFlag(42))) {
						addMessage(Localiser.format("ACTION_MISSILE_TOOCLOSE",
								creaturetarget.getName(false), missile
										.getDisplayName()));
					} else {
						int maxdistance = missile.getRange(this);
						if (distance > maxdistance) {
							addMessage(Localiser.format("ACTION_MISSILE_OUTOFRANGE",
									creaturetarget.getName(false), missile
											.getDisplayName()));
						} else {
							final Level level2 = h.getLevel();

							final Item missileFired;
							// With unlimited ammo the item itself counts as the projectile.
							// Otherwise one unit is taken out of the inventory and its slot is
							// reset to 0 before it is used.
							if (item.hasUnlimitedAmmo()) missileFired = item;
							else {
								log2.debug("useMissile() not unlimited ammo, removing one");
								missileFired = getInventory().remove(item, 1);
								missileFired.setSlot(0);
								log2.debug("useMissile() fired item = " + missileFired);
							}

							h.playSound("ArrowShot8.wav", false);
							// A true result from this roll is treated as a miss. The miss still
							// goes through notifyDamageDealt with 0 so the target is selected and
							// the unharmed text appears.
							if (Rng.chance(((getAttack().getCurrent()) * maxdistance)
									/ (distance + distance))) {
								// miss
								creaturetarget.addMessage(Localiser.format(
										"EFFECT_MELEE_MISS_TARGET", getName(false)));
								addMessage(Localiser.format(
										"EFFECT_MELEE_MISS_ATTACKER",
										creaturetarget.getName(false)));
								notifyDamageDealt(creaturetarget, 0);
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
							time = getActionTime(Action.SHOOT);
						}
					}
				}
			}
		} else {
			// The range check is skipped when the target is one of the player's own items.
			if (!items.contains(creaturetarget)) {
				int distance = GridPoint.distance(this, creaturetarget);
				int maxdistance = item.getRange(this);
				if ((distance > maxdistance)) {
					addMessage(Localiser.format("ACTION_MISSILE_OUTOFRANGE",
							creaturetarget.getName(false), item.getDisplayName()));
					return time;
				}
			}
			if (item.isPotion() && isWieldedOrHeld) {
				// potions

				while (edI.hasMoreElements()) {
					time = applyEffect(level, creaturetarget,
							(Effect) edI.nextElement(), 1, true, true);
				}

				// A potion is used up only if one of its effects took time.
				if (time > 0) getInventory().remove(item, 1);
			} else if (item.isScroll() && isWieldedOrHeld) time = useChargedItem(level, item,
					creaturetarget);
			else if (item.isBook() && isWieldedOrHeld) {
				// books
				time = 0;
				while (edI.hasMoreElements()) {
					time = applyEffect(level, creaturetarget,
							(Effect) edI.nextElement(), 0, false,
							false);
				}
			} else {
				if (item.actionSet.contains(Action.USE)) {
					// ordinary attack
					Enumeration enumeration = item.getEffects(Action.USE);
					time = 0;
					while (enumeration.hasMoreElements()) {
						final Effect effect = (Effect) enumeration
								.nextElement();
						time = applyEffect(level, creaturetarget, effect, 0, true,
								true);
					}
				} else {
					addMessage(Localiser.format("ACTION_USE_FAILED", item.getName(false)));
					return time;
				}
			}
		}

		if (inventory2.contains(item)) //memorise last used item
		lastUsedItem = item;

		// The use event and ITEM_USED fire only when the use actually took time. Failed uses and
		// opened dialogs report 0.
		if (time > 0) {
			onItemUsed.notifyObservers(item);
			item.activate(Action.ITEM_USED, level, this, item, 1, true, true);
		}
		return time;
	}

	public final int addShortcut(Item item, int x) {
		if (!canUse(item)) {
			addMessage(Localiser.format("ACTION_USE_FAILED", item.getName(false)));
		} else {
			inventory2.add(item, x);
			if (lastUsedItem == null) lastUsedItem = item;
		}

		// Always returns 0; adding a shortcut costs no time.
		return 0;
	}

	@Override
	public final int move(Level level, int tx, int ty) {
		GameHandler gg = GameHandler.getInstance();

		int time = super.move(level, tx, ty);

		// super.move returns 0 when the step is blocked. Only then is the blocked cell handled as
		// a push, a bump into a creature or a blocking message.
		push: {
			if (time == 0) {
				Creature creature = level.getCreature(tx, ty);
				String cellname = level.getTileName(tx, ty).toLowerCase();

				if (level.isPushable(tx, ty)) {
					if (!level.isPushable(tx, ty)) {
						time = 0;
					} else {
						TileType object = level.getObject(tx, ty);
						String objectname = level.getTileName(tx, ty).toLowerCase();
						Direction direction = Direction.direction(getX(), getY(), tx, ty);
						// Pushes must be straight. A diagonal push costs no time and moves
						// nothing.
						if (direction.isDiagonal()) {
							// objects can only be pushed straight
							addMessage(StringUtils.capitalize(Localiser.format(
									"ACTION_MOVE_NODIAGONALPUSH", objectname)));
							time = 0;
						} else {
							int destx = direction.x + tx;
							int desty = direction.y + ty;
							TileType destTile = level.getTile(destx, desty);
							TileType destObject = level.getObject(destx, desty);
							if (destTile.isPit()) {
								// the pushed object disappears
								level.setObject(tx, ty, (byte) -1);
								time = getActionTime(Action.MOVE);
							} else {
								if (destTile.allows(Action.ATTACK) && !destTile.isLocked()
										&& !destTile.isHidden()) {
									// A triggerable tile or object at the destination is triggered
									// first. The blocking checks after it still decide whether the
									// push goes ahead.
									level.trigger(null, Action.ATTACK, destx, desty);
								} else if (destObject != null && destObject.allows(Action.ATTACK)
										&& !destObject.isLocked() && !destObject.isHidden()) {
									level.trigger(null, Action.ATTACK, destx, desty);
								} else if (destTile.isSolid() || !destTile.isPassable()) {
									addMessage(Localiser.format("ACTION_MOVE_BLOCKING",
											StringUtils.capitalize(destTile.getName())));
									time = 0;
									// Leaves the push block but still runs the noise and encounter
									// steps after it.
									break push;
								}
								if (destObject != null) {
									addMessage(Localiser.format("ACTION_MOVE_BLOCKING",
											StringUtils.capitalize(destObject.getName())));
									time = 0;
								} else {
									// move the object, along with whatever stands on the destination
									level.setObject(destx, desty, object);
									level.setObject(tx, ty, (byte) -1);
									// Whatever was at the destination is placed into the cell the
									// object left. The player steps into that cell only if no
									// creature was moved there.
									Item item = level.getItem(destx, desty);
									Creature pushed = level.getCreature(destx, desty);
									if (item != null) {
										level.place(item, tx, ty);
									}
									if (pushed != null) {
										level.place(pushed, tx, ty);
										pushed.stopMoving();
									}
									if (pushed == null) {
										level.place(this, tx, ty);
									}
									time = getActionTime(Action.MOVE);
								}
							}
						}
					}
				} else if (creature == null) {
					addMessage(Localiser.format("ACTION_MOVE_BLOCKING",
							StringUtils.capitalize(cellname)));
				} else if (creature.isNpc()) {
					gg.getMenus().add(NpcMenu.create(creature));
				} else if (isFriendly(creature)) {
					level.swap(this, creature);
					addMessage(Localiser.format("ACTION_MOVE_SWAP", creature.getName(false)));
					time = getActionTime(Action.MOVE);
				} else if (creature != this) {
					// A bumped hostile gets behaviour 4 before the attack is made.
					creature.setBehaviour((short) 4);
					time = attack(creature, level);
				} else {
					addMessage(Localiser.get("ACTION_MOVE_FAILED"));
				}
			} else {
				// play a footstep sound
				gg.playSound(
						level.getTile(tx, ty).getFootstepSound(), false);
			}
		}

		// make noise at the new position
		if (isAt(tx, ty)) {
			final Entity entity = level.getItem(tx, ty);
			log2.debug("move() " + entity);
			if ((entity == null) || (entity.getNoise() != 0)) makeNoise(level);
			else makeNoise(level, false);
		}

		// random encounters
		if (time != 0) spawnEncounters(level, false);

		return time;
	}

	@Override
	public final Item addItem(Item x, boolean displayMsgs) {
		Item i = super.addItem(x, displayMsgs);

		if (i != null) {
			onItemAcquired.notifyObservers(i);

			// show the item menu for equippable items
			if (Equipment.isEquippable(i)) {
				// Acquiring an equippable item opens its item menu.
				GameHandler zz = GameHandler.getInstance();
				zz.getMenus().add(ItemMenu.create(i, this));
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
		inventory2.save(os);
		os.writeUTF(this.lastSpell.getId());
		// The spell count is written as a short, so the list must stay within the short range to
		// be read back intact.
		os.writeShort(knownSpells.size());
		for (Enumeration e = knownSpells.elements(); e.hasMoreElements();) {
			WorldData wd = (WorldData) e.nextElement();
			os.writeUTF(wd.getId());
		}
		os.writeByte(stealthBonus);
		os.writeBoolean(resting);
		os.writeLong(lastTurnTime);
		// Only the id is written; the loading constructor turns it back into an item with
		// items.findById.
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
			message = StringUtils.capitalize(message);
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
	public final void notifyDamageTaken(Creature attacker, int dmg) {
		log2.debug("notifyDamageTaken() attacker = " + attacker + " dmg = " + dmg);
		super.notifyDamageTaken(attacker, dmg);
		GameHandler h = GameHandler.getInstance();

		if (dmg != 0) {
			// Warns at a third of maximum HP, but never below 2. Max 30 warns at 10 or less, and
			// max 4 warns at 2 or less.
			int lowhp = Math.max(2, getHitPoints().getMaximum() / 3);
			log2.debug("HP WARN " + lowhp);
			if (getHitPoints().getCurrent() <= lowhp) {
				addMessage("{c:FF0000}" + Localiser.get("PLAYER_LOWHITPOINTS"));
			}

			// spawn blood stain
			if (Rng.chance(4)) h.getLevel().addBloodStain(getX(), getY());

			// auto-use the ability in slot 23
			Entity m = getSlotItem(23);
			if (m != null) {
				// The slot 23 ability fires when the roll plus experience level exceeds 8, so
				// higher levels trigger it more often. Its strength is twice the damage taken.
				int enc = Rng.roll(1, 10) + getExperienceLevel();
				if (enc > 8) {
					addMessage(Localiser.format("PLAYER_ABILITY_USEON", m.getName(
							false), attacker.getName(false)));
					m.activate(Action.USE, h.getLevel(), this, attacker,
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
		Level level = h.getLevel();

		h.getAnimations().add(DeathAnimation.create(defender));
		level.addRemains(defender.getX(), defender.getY());

		// Carried items get a tenth of the experience, truncated: 45 xp gives 4.
		items.trigger(Action.KILL, level, (exp / 10));

		inventory2.onChanged.notifyObservers();

		// auto-use the ability in slot 21
		Entity m = getSlotItem(21);
		// The slot 21 ability acts on the defender with twice the experience level as strength.
		if (m != null) m.activate(Action.USE, level, this, defender, getExperienceLevel() << 1,
				false, true);

		// stop targeting an enemy if he is dead
		if (target == defender) setTarget((Entity) null);
	}

	@Override
	public final void notifyHit(Entity newTarget) {
		GameHandler h = GameHandler.getInstance();
		setTarget(newTarget);

		// spawn blood stain
		if (Rng.chance(4)) {
			if (!newTarget.isBloodless()) h.getLevel().addBloodStain(
					newTarget.getX(), newTarget.getY());
		}
	}

	@Override
	public final void notifyDamageDealt(Entity entity2, int dmg) {
		GameHandler h = GameHandler.getInstance();
		setTarget(entity2);

		if (dmg > 0) {
			// spawn blood stain
			if (Rng.chance(4)) {
				if (!entity2.isBloodless()) h.getLevel().addBloodStain(
						entity2.getX(), entity2.getY());
			}
		} else {
			h.getAnimations().add(
					new EntityTextAnimation(Localiser.get("SCT_UNHARMED"), entity2));
		}
	}

	public final void advance(GameHandler h, Level level) {
		notifyObservers();

		// process time effects
		triggerEffects(Action.TURN, level, 0, false);

		items.trigger(Action.TURN, level, 1);
		inventory2.onChanged.notifyObservers();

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

	public final boolean knowsSpell(WorldData spell) {
		return knownSpells.contains(spell);
	}

	public final boolean learnSpell(WorldData d2, WorldData newSpell) {
		// The time and last spell are recorded even when the spell is already known. Only a newly
		// learned spell returns true.
		lastTurnTime = GameHandler.getInstance().getTime();
		this.lastSpell = d2;

		if (!knowsSpell(newSpell)) {
			this.knownSpells.addElement(newSpell);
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
	public final int unequip(Item item) {
		return super.unequip(item);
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
			Entity m = getSlotItem(22);
			if (m != null) m.activate(Action.USE, GameHandler.getInstance()
					.getLevel(), this, e, dmg << 1, false, true);
		} else {
			h.getAnimations().add(
					new EntityTextAnimation(Localiser.get("SCT_MISS"), e));
		}
	}

	public final void travel(GameHandler handler, Level level) {
		if (isTravelling()) {
			// look for the quickest way to go in the right direction
			Direction direction = PathFinder.findDirection(level, this,
					travelDestination);
			log2.debug("travel() direction = " + direction);
			if (direction == null) {
				log2.debug("travel() direction is null");
				travelDestination = null;
			} else {
				// really take the decided direction
				int time = move(level, direction);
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
				handler.waitFor(time);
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
				if (cr == null) GameHandler.getInstance().logError("lookForNewEncounter() there's supposed to be a creature here!", (Throwable) null);
				else if ((killLog.isNew(cr)) && (cr != this)) { //not player
					killLog.add(cr);
					addMessage(Localiser.format("PLAYER_NEWENCOUNTER", cr.getBaseName(false), cr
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
				chance = Rng.roll(encountersLevel + 4 + encountersBonus);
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

	public final WorldData getHighestSpell() {
		WorldData d2 = null;
		int maxLevel = 0;
		int level;
		for (Enumeration e = knownSpells.elements(); e
				.hasMoreElements();) {
			WorldData nextd = (WorldData) e.nextElement();
			level = WorldDataHandler.getDepth(nextd);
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
		return this.inventory2.hasItems();
	}

	public final Equipment getEquipment() {
		return inventory2;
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
		if (journal.abandon(goal)) addMessage(Localiser.format("QUEST_ABANDON", goal
				.getName()));
	}

	public final void setTravelDestination(GridPoint destination) {
		this.travelDestination = destination;
	}

	@Override
	public final String getStatusText(boolean lvlup) {
		String s = super.getStatusText(lvlup);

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
		return journal.isComplete(sq, this);
	}

	@Override
	public final boolean canUse(Item item) {
		boolean equipable = false;
		// Scrolls need a non-empty spell book unless they are enchanted. Books need flag 7 without
		// flag 46, and potions need flag 46 to be absent. Weapons need flag 5 and abilities flag
		// 23. Items marked not usable are refused, and anything else may be used.
		if (item.isScroll()) {
			if (spellBook.size() > 0) equipable = true;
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
		} else if (item.isNotUsable()) {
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
	public final void notifyRemovedInventory(Item item) {
		log2.debug("notifyRemovedInventory() " + item);

		super.notifyRemovedInventory(item);

		// A removed item is also dropped from the shortcut bar and stops being the last used item.
		inventory2.remove(item);

		if (lastUsedItem == item) lastUsedItem = null;
	}

	public final int equip(Item item) {
		int time = 0;
		// Returns 0 without a message for null, unusable, non-equippable or already worn items.
		if ((item == null) || (!canUse(item)) || (!Equipment.isEquippable(item)) || (isWearing(item))) return time;

		boolean newIsTwoHanded = item.isTwoHanded();
		boolean newIsWeapon = item.getSlot() == 9;
		boolean newIsBow = item.getSlot() == 10;
		boolean newIsShield = item.getSlot() == 11;

		// check for conflicts with the items already held
		Item alreadyEquippedWeapon = intelligence.get(9);
		Item alreadyEquippedBow = intelligence.get(10);
		Entity alreadyEquippedShield = intelligence.get(11);
		boolean hasEquippedWeapon = (alreadyEquippedWeapon != null);
		boolean hasEquippedBow = (alreadyEquippedBow != null);
		boolean hasEquippedShield = (alreadyEquippedShield != null);

		// Slot 9 holds the weapon, slot 10 the ranged weapon and slot 11 the shield. These
		// combinations are refused with a message and take no time.
		if (newIsWeapon && newIsTwoHanded && hasEquippedBow) addMessage(Localiser.format(
				"ACTION_EQUIP_BAD_COMBINATION", item.getName(false), alreadyEquippedBow
						.getBaseName(false)));
		else if (newIsShield && hasEquippedWeapon && (alreadyEquippedWeapon.isTwoHanded())) addMessage(Localiser.format(
				"ACTION_EQUIP_BAD_COMBINATION", item.getName(false), alreadyEquippedWeapon
						.getBaseName(false)));
		else if (newIsShield && hasEquippedBow && (alreadyEquippedBow.isTwoHanded())) addMessage(Localiser.format(
				"ACTION_EQUIP_BAD_COMBINATION", item.getName(false), alreadyEquippedBow
						.getBaseName(false)));
		else if (newIsBow && hasEquippedShield) addMessage(Localiser.format(
				"ACTION_EQUIP_BAD_COMBINATION", item.getName(false), alreadyEquippedShield
						.getBaseName(false)));
		else if (newIsBow && hasEquippedWeapon && (alreadyEquippedWeapon.isTwoHanded())) addMessage(Localiser.format(
				"ACTION_EQUIP_BAD_COMBINATION", item.getName(false), alreadyEquippedWeapon
						.getName(false)));
		else {
			// Any two-handed item pushes out a worn shield.
			if (newIsTwoHanded && hasEquippedShield) {
				addMessage(Localiser.format("ACTION_EQUIP_SHIELD_REMOVED",
						alreadyEquippedShield.getName(false)));
				intelligence.unequip(11);
			}

			// free the target slot
			Item equipment = intelligence.get(item.getSlot());
			// Whatever holds the target slot is taken off first, so each slot holds a single item.
			if (equipment != null) super.unequip(equipment);

			// wield item
			intelligence.equip(item);

			// process effects immediately
			Enumeration e = item.getEffects(Action.EQUIP);
			while (e.hasMoreElements()) {
				final Effect effect = (Effect) e.nextElement();

				// EQUIP effects are applied at once instead of waiting for the next turn.
				effect.apply(GameHandler.getInstance().getLevel(), null, this, effect
						.getStrength(), false);
			}

			// Slots 21 to 23 hold the abilities used automatically after a kill, a damaging melee
			// hit and damage taken.
			if ((item.getSlot() == 23)
					|| (item.getSlot() == 22)
					|| (item.getSlot() == 21)) addMessage(Localiser.format("ACTION_EQUIP_CHANGE_ABILITY",
					item.getName(false)));
			else addMessage(Localiser.format("ACTION_EQUIP", item.getName(false)));

			time = getActionTime(Action.EQUIP);
		}

		return time;
	}

	public final int attemptMove(Level level, int x, int y) {
		// Only when this roll succeeds does the step open or move. Otherwise the trap at the cell
		// fires, the player gains 5 xp and the trap's action time is spent.
		final boolean resistanceroll = Rng.chance(getExperienceLevel() + 2);

		int time = 0;
		if ((resistanceroll)) {
			if (level.hasAction(Action.OPEN, x, y)) time = this.interact(level, x, y);
			else time = move(level, x, y);
		} else {
			level.trigger(this, Action.TRAP, x, y);
			addExperience(5, false);
			time = getActionTime(Action.TRAP);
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
		return inventory2.contains(item);
	}

	public final int addShortcut(Item item) {
		int time = 0;

		if (!canUse(item)) {
			addMessage(Localiser.format("ACTION_USE_FAILED", item.getName(false)));
		} else {
			inventory2.add(item);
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
		inventory2.remove(item);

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
		return intelligence.get(9);
	}

	/**
	 * @return the item in the ranged slot
	 */
	@Override
	public final Item getRangedWeapon() {
		return intelligence.get(10);
	}
}
