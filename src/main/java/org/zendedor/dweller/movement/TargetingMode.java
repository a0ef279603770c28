/*
 * Drives a map cursor, either to look around when no item is chosen or to aim a chosen item at a
 * creature, an item or a cell. show() posts a prompt and places the cursor through updateTarget or
 * updateCursor. handleCommand moves the cursor, cycles items or targets, and on SELECT uses the
 * item, opens creature info, queues an item or sets a travel destination, usually switching back
 * to movement mode. updateCursor is the shared step that reads the cell under the cursor and sets
 * pathCost, statusText, the player's target and a message. The fields target and targetCreature
 * carry state across calls, and the Player.onItemUsed observer refreshes target while this mode is
 * active.
 */
package org.zendedor.dweller.movement;

import com.zendarix.Observable;
import com.zendarix.Point;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.action.Action;
import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.ui2.EntityInfoUI;
import org.zendedor.dweller.ui2.MapUI;
import org.zendedor.dweller.ui.dialog.Popup;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.util.Localiser;
import org.zendedor.dweller.util.PathFinder;
import org.zendedor.dweller.util.StringUtils;
import org.zendedor.dweller.util.TargetFinder;

public final class TargetingMode extends ControlMode implements Observable.Observer
{
	private static LogInstance log = Logger.createLogger("TargetingMode");
	/**
	 * Item being aimed; null means plain look mode, which changes the search radius, the alignment
	 * mask and what SELECT does.
	 */
	private Item target = null;
	/**
	 * Creature last hit by a SELECT; while it stays valid, updateTarget keeps the cursor on it
	 * instead of searching again.
	 */
	private Entity targetCreature = null;

	/**
	 * Scratch array that cycleEquipment refills on each call, one entry per equipment slot it
	 * checks.
	 */
	private final Item[] equipment = new Item[3];
	/**
	 * Static, so the help popup appears once for all instances rather than once per mode object.
	 */
	private static boolean tutorialShown = false;

	public TargetingMode(MapUI heroBandViewer2, GameHandler game)
	{
		super(heroBandViewer2, game);

		// Registration happens for every instance, but update() ignores events unless this mode is
		// the active controller.
		Player.onItemUsed.addObserver(this);
	}

	/**
	 * Recenters the map and clears pathCost and statusText first. Coordinates outside the level
	 * leave the cursor where it was and skip updateCursor, so the status stays empty.
	 */
	private void updateCursorPosition(int x, int y)
	{
		log.debug("updateCursorPosition()");

		controller.recenterMap();

		pathCost = 0;
		statusText = "";

		Level map = game.getWorldMap();

		if (map.isInBounds(x, y))
		{
			controller.setCursorPosition(x, y);
			updateCursor();
		}
	}


	private void updateTarget(Item item, boolean switchToMovement)
	{
		log.debug("update() " + item);

		target = item;
		Level level = game.getWorldMap();
		Player player = game.getGame();

		log.debug("followLastTarget()");

		if (targetCreature != null)
		{
			Entity entity = game.getGame();

			// A followed creature is dropped when it is dead, no longer on this level, out of line
			// of sight from the player, or on a cell that is not visible. Otherwise the cursor
			// sticks to it without a new search.
			if (targetCreature.isDead() || !level.containsCreature(targetCreature) || !level.hasLineOfSight(entity.getX(), entity.getY(), targetCreature.getX(), targetCreature.getY())
					|| !level.isVisible(targetCreature.getX(), targetCreature.getY()))
			{
				targetCreature = null; // Lost it
			}
			else
			{
				controller.getCursorPosition().set(targetCreature.getX(), targetCreature.getY());
			}
		}

		if(null == targetCreature)
		{
			if(null == item)
			{
				updateCursor();
			}
			else
			{
				// Searches up to 35 cells from the player and passes the bitwise complement of the
				// mask from getSuitableTargetAlignments.
				Point bestTarget = TargetFinder.findNearestTarget(level, player,
						Math.max(35, 35), true, ~this.getSuitableTargetAlignments());

				if (null != bestTarget)
				{
					Point nearestToPlayer = null;

					log.debug("update() found new closest target");

					// A found creature beyond the item's range is not used: with range 5 and a
					// creature 8 cells away, the cursor goes to the player's own cell.
					if(bestTarget.distanceTo(player.getX(), player.getY()) <= item.getRange(player))
					{
						nearestToPlayer = bestTarget;
					}

					log.debug("updateCursorPosition() " + nearestToPlayer);
					if(null == nearestToPlayer)
					{
						Entity entity = game.getGame();
						bestTarget = new GridPoint(entity.getX(), entity.getY());
					}
					else
					{
						bestTarget = nearestToPlayer;
					}

					updateCursorPosition(bestTarget.getX(), bestTarget.getY());
				}
				else
				{
					log.debug("update() no visible target");

					player.addMessage(Localiser.translate("TARGET_NOVISIBLETARGET"));
					this.target = null;
					// Only reset passes true, so show never leaves the mode from here.
					if(switchToMovement)
					{
						controller.switchToMovementMode();
					}
				}
			}
		}
		else
		{
			updateCursor();
		}
	}

	/**
	 * Runs only in look mode or when the hero still holds the current item, so an item the hero no
	 * longer has is left untouched.
	 */
	private final void cycleEquipment(Player hero)
	{
		if (target == null || hero.hasItem(target))
		{
			log.debug("cycleEquipment()");

			int cur = -1;

			// Slot 8 is taken as is, while the next two slots are kept only when their item needs
			// a target.
			equipment[0] = hero.getEquipmentItem(8);
			equipment[1] = hero.getEquipmentItem(19);
			if (equipment[1] != null && !equipment[1].needsTarget())
			{
				equipment[1] = null;
			}

			equipment[2] = hero.getEquipmentItem(20);
			if (equipment[2] != null && !equipment[2].needsTarget())
			{
				equipment[2] = null;
			}

			// cur stays -1 when the current item is not in any slot, so the search below starts at
			// index 0.
			for (int i = 0; i < equipment.length; i++)
			{
				if ((equipment[i] != null) && (equipment[i] == target))
				{
					cur = i;

					break;
				}
			}

			// Moves to the next non-null slot after the current one, or ends at null. Example: the
			// item is in slot 0 and slots 1 and 2 are empty, so the loop ends with target null,
			// which is look mode. From look mode it returns the first equipped entry.
			if (cur != equipment.length - 1)
			{
				for (cur++; cur < equipment.length; cur++)
				{
					target = equipment[cur];

					if (target != null)
					{
						break;
					}
				}
			}
			else
			{
				target = null;
			}

			updateCursor();
		}
	}

	/**
	 * Builds the alignment mask used by the target searches: 127 without an item, and 6 for an
	 * item by default. Sort order 8 keeps 6. Otherwise 9 if friendly targets are allowed, 127 if
	 * the action is not harmful, 6 if harmful, and 0 if the item does not affect creatures.
	 */
	private final int getSuitableTargetAlignments()
	{
		log.debug("getSuitableTargetAlignments()");

		int _targetAlignments = 127;

		if (target != null)
		{
			_targetAlignments = 6;

			Action action = target.getDefaultAction();

			if(target.getSortOrder() == 8)
			{
				// item type 8 keeps the default alignments
			}
			else
			{
				if(target.affectsCreatures(action))
				{
					if(target.allowsFriendlyTarget(action))
					{
						_targetAlignments = 9;
					}
					else if(!target.isHarmful(action))
					{
						_targetAlignments = 127;
					}
				}
				else
				{
					_targetAlignments = 0;
				}
			}
		}

		return _targetAlignments;
	}

	/**
	 * Describes the cell under the cursor in one of three branches: a visible creature, a visible
	 * item, or terrain. pathCost ends at 2 for a valid creature target, and at 1 for an
	 * out-of-reach creature or a cell the item can be aimed at.
	 */
	private void updateCursor()
	{
		log.debug("updateCursor()");

		String message;

		Level map = game.getWorldMap();
		Player hero = game.getGame();
		Point cursor = controller.getCursorPosition();

		pathCost = 0;
		statusText = "";

		int x = cursor.getX();
		int y = cursor.getY();

		if (map.hasCreature(x, y) && map.isVisible(x, y))
		{
			log.debug("updateCursor() has creature");

			Entity entity = map.getCreature(x, y);
			String alignment;

			if (entity.isCharmed())
			{
				alignment = Localiser.translate("ALIGNMENT_CHARMED");
			}
			else if (entity.isAlly())
			{
				alignment = Localiser.translate("ALIGNMENT_FRIENDLY");
			}
			else if (entity.isNeutral())
			{
				alignment = Localiser.translate("ALIGNMENT_NEUTRAL");
			}
			else
			{
				alignment = Localiser.translate("ALIGNMENT_HOSTILE");
			}

			if (target == null)
			{
				String action = Localiser.translate("ACTION_INSPECT");

				if (entity == hero)
				{
					message = Localiser.translate("TARGET_ITISYOU");
				}
				else
				{
					message = Localiser.format("TARGET_CREATURE_ACTION", entity.getName(false), alignment, action);
				}

				statusText = action;
				hero.setTarget(entity);
			}
			else
			{
				// statusText was just cleared, so this yields the action label followed by a
				// space.
				statusText = target.getDefaultAction().getLabel() + " " + statusText;
				int range = target.getRange(hero);
				int distance = GridPoint.distance(hero, entity);

				boolean useOnWhatever = target.excludesSelf(target.getDefaultAction());

				boolean selectPlayer = (hero == entity);

				// The player is a valid target only if the action does not exclude self. Another
				// creature must be within range and seen: with range 4 and distance 5, pathCost
				// becomes 1 and the message is empty.
				if ((!useOnWhatever && selectPlayer) ||
					(!selectPlayer && distance <= range && map.canSee(hero, entity)))
				{
					if(selectPlayer)
					{
						message = Localiser.translate("TARGET_ITISYOU") + " " + Localiser.translate("ACTION_TARGET") + "?";
					}
					else
					{
						message = Localiser.format("TARGET_CREATURE_ACTION", entity.getName(false), alignment, Localiser.translate("ACTION_TARGET"));
					}

					pathCost = 2;

					hero.setTarget(entity);
				}
				else
				{
					message = "";

					pathCost = 1;
				}
			}
		}
		else if (map.getItemAt(x, y) != null && !map.canPerform(Action.CLOSE, x, y) && map.isVisible(x, y))
		{
			log.debug("updateCursor() has item");

			String action = Localiser.translate("ACTION_INSPECT") + "?";
			Item item = map.getItemAt(x, y);

			message = item.getDisplayName(false) + ". " + action;

			hero.setTarget(item);

			statusText = action;
		}
		else
		{
			log.debug("updateCursor() empty cell");

			boolean allowMoveHint = (!game.getSettings().isTapToMoveDisabled());

			boolean isKnown = !map.isUnexplored(x, y);

			if (isKnown)
			{
				log.debug("updateCursor() known");

				message = map.getTileName(x, y);

				byte moveCost = map.getMovementCost(x, y);

				// The movement cost is added to the tile name only when it is above 1.
				if (moveCost > 1)
				{
					message += " (" + Localiser.format("MOVEMENTCOST", moveCost) + ")";
				}
			}
			else
			{
				log.debug("updateCursor() unknown. player = " + hero);

				message = "";
			}

			// For adjacent cells the hint order is DISARM, then CLOSE, then OPEN, and only the
			// first action that applies is offered.
			if (Point.isAdjacent(hero.getX(), hero.getY(), x, y))
			{
				log.debug("updateCursor() adjacent");

				if(map.canPerform(Action.DISARM, x, y))
				{
					String action = Localiser.translate("ACTION_DISARM") + "?";
					message += ". " + action;
					statusText = action;
				}
				else if(map.canPerform(Action.CLOSE, x, y))
				{
					String action = Localiser.translate("ACTION_CLOSE") + "?";
					message += ". " + action;
					statusText = action;
				}
				else if (map.canPerform(Action.OPEN, x, y))
				{
					String action = Localiser.translate("ACTION_OPEN") + "?";
					message += ". " + action;
					statusText = action;
				}
			}
			else if (target != null)
			{
				log.debug("updateCursor() item " + target);

				statusText = target.getDefaultAction().getLabel();

				if (target.canTargetGround(target.getDefaultAction()))
				{
					pathCost = 1;
				}
			}
			else if (isKnown && allowMoveHint)
			{
				log.debug("updateCursor() isknown");

				statusText = Localiser.translate("ACTION_MOVE") + "?";
			}

			log.debug("updateCursor() set target");

			// The terrain branch always clears the player's target, even when a ground-targetable
			// item is aimed.
			hero.setTarget((Entity) null);
		}

		// The truncation limit depends on getPathCost(), so the pathCost chosen above also affects
		// how much status text survives.
		statusText = StringUtils.truncate(statusText, "..", getPathCost() + 10, Fonts.smallFont);

		// The message is posted even when empty, for example on unexplored cells or out-of-range
		// creatures.
		hero.addMessage(message);

		log.debug("updateCursor() done");
	}

	/**
	 * Returns the time the player spends. Each direction command moves the cursor one cell and
	 * returns -1. The other commands handled here return herotimeout, which is 0 unless an item
	 * was used.
	 */
	@Override
	public final int handleCommand(Command cmd)
	{
		int herotimeout = 0;

		log.debug("handleCommand() cmd = " + cmd);

		Player player = game.getGame();
		Level map = game.getWorldMap();

		log.debug("handleCommand() player = " + player + " mapUI = " + controller + " map is null = " + (map == null));

		Point cur = controller.getCursorPosition();

		int x = cur.getX();
		int y = cur.getY();

		if (cmd == Command.CMD_MOVE_DOWNLEFT)
		{
			x--;
			y++;
		}
		else if (cmd == Command.CMD_MOVE_DOWNRIGHT)
		{
			x++;
			y++;
		}
		else if (cmd == Command.CMD_MOVE_UPLEFT)
		{
			x--;
			y--;
		}
		else if (cmd == Command.CMD_MOVE_UPRIGHT)
		{
			x++;
			y--;
		}
		else if (cmd == Command.CMD_MOVE_LEFT)
		{
			x--;
		}
		else if (cmd == Command.CMD_MOVE_RIGHT)
		{
			x++;
		}
		else if (cmd == Command.CMD_MOVE_UP)
		{
			y--;
		}
		else if (cmd == Command.CMD_MOVE_DOWN)
		{
			y++;
		}
		else if (cmd == Command.CANCEL || cmd == Command.CMD_EXIT)
		{
			player.setTarget((Entity) null);

			controller.switchToMovementMode();

			return herotimeout;
		}
		else if (cmd == Command.CYCLE_ITEM)
		{
			cycleEquipment(player);

			return herotimeout;
		}
		else if (cmd == Command.SELECT)
		{
			log.debug("selectCell()");

			Creature targetCreature = map.getCreature(x, y);
			Item targetItem = map.getItemAt(x, y);

			// On an adjacent empty cell, CLOSE wins only if no item lies there, then DISARM, then
			// OPEN. A positive timeout ends the mode. Otherwise control falls through to the item
			// or look handling.
			if (Point.isAdjacent(player.getX(), player.getY(), x, y) && targetCreature == null)
			{
				log.debug("selectCell() adjacent");

				int actionTimeout;

				if(map.canPerform(Action.CLOSE, x, y) && (targetItem == null))
				{
					actionTimeout = player.closeDoor(map, x, y);
				}
				else if(map.canPerform(Action.DISARM, x, y))
				{
					actionTimeout = player.disarmTrap(map, x, y);
				}
				else if(map.canPerform(Action.OPEN, x, y))
				{
					actionTimeout = player.openDoor(map, x, y);
				}
				else
				{
					actionTimeout = 0;
				}

				if(actionTimeout > 0)
				{
					updateCursor();
					controller.switchToMovementMode();

					return actionTimeout;
				}
			}

			if (target != null)
			{
				log.debug("selectCell() item = " + target);

				if (targetCreature != null)
				{
					// Needs both line of sight and a visible cell. The creature is stored so the
					// next updateTarget keeps the cursor on it.
					if (map.canSee(player, targetCreature) && map.isVisible(x, y))
					{
						this.targetCreature = targetCreature;
						herotimeout = player.useItem(game, target, targetCreature);

						// stay in targeting mode while the item can still be used
						if (target != null && (target.getCharges() != 0 || target.isReusable()) && !target.isDepleted())
						{

						}
						else
						{
							controller.switchToMovementMode();
						}

						return herotimeout;
					}
					else
					{
						String unable = Localiser.format("TARGET_UNABLETOTARGET", targetCreature.getDisplayName(false));

						player.addMessage(unable);

						return herotimeout;
					}
				}

				// An item on the cell is queued and the mode stays active.
				if (targetItem != null)
				{
					Item item = targetItem;
					game.queueTarget(item);

					return herotimeout;
				}

				// An item that needs no target is used on the player. One that does need a target
				// falls through to the exit below and uses no time.
				if (!target.needsTarget())
				{
					controller.switchToMovementMode();

					herotimeout = player.useItem(game, target, player);

					updateCursor();

					return herotimeout;
				}
			}
			else
			{
				if (targetCreature != null)
				{
					log.debug("selectCell() targetcreature = " + targetCreature);

					Creature cr = targetCreature;

					game.pushComponent(new EntityInfoUI(game, cr));

					return herotimeout;
				}

				if (targetItem != null)
				{
					Item item = targetItem;

					log.debug("selectCell() targetitem = " + targetItem);

					game.queueTarget(item);

					return herotimeout;
				}

				// Tap-to-move is set only when the setting allows it and a path exists.
				if (!game.getSettings().isTapToMoveDisabled() && PathFinder.canReach(map, player, x, y))
				{
					log.debug("selectCell() tap to move");

					player.setTravelDestination(new GridPoint(x, y));
				}
			}

			log.debug("selectCell() done");

			controller.switchToMovementMode();

			return herotimeout;
		}
		else if (Command.CMD_CYCLETARGET == cmd)
		{
			log.debug("nextSuitableTarget()");

			Point newTarget;

			if (target == null)
			{
				// Looking without an item: a creature of any faction may be picked.
				newTarget = TargetFinder.findFreeSpot(map, player, x, y, Math.max(35, 35), false, ~0);
			}
			else
			{
				// With an item, the search radius is the item's range rather than 35.
				newTarget = TargetFinder.findFreeSpot(map, player, x, y, target.getRange(player), true, ~this.getSuitableTargetAlignments());
			}

			// If nothing is found, the cursor stays put, but updateCursorPosition still refreshes
			// the status.
			if (newTarget != null)
			{
				x = newTarget.getX();
				y = newTarget.getY();
			}

			updateCursorPosition(x, y);

			return herotimeout;
		}

		updateCursorPosition(x, y);
		return -1;
	}



	@Override
	public final void show()
	{
		log.debug("show()");

		controller.recenterMap();

		Player player = game.getGame();
		Item item = target;

		log.debug("showTargetingMessage()");

		String message;

		if (item != null)
		{
			if(item.canTargetGround(item.getDefaultAction()))
			{
				message = Localiser.format("TARGET_SELECTANY", item.getDisplayName(false));
			}
			else
			{
				message = Localiser.format("TARGET_SELECT", item.getDisplayName(false));
			}
		}
		else
		{
			message = Localiser.translate("TARGET_LOOKAROUND");
		}

		player.addMessage(message);

		if(target != null)
		{
			// false keeps the mode open even when no visible target exists.
			updateTarget(target, false);
		}
		else
		{
			updateCursor();
		}

		// Touch devices get a fixed help text, and other devices get one listing the bound keys.
		if(game.getSettings().isShowHelp() && !tutorialShown)
		{
			Popup popup = new Popup();

			if(!canvas.isTouchEnabled())
			{
				popup.addItem(Localiser.format("POPUP_TARGETHELP", game.formatRange(Command.CYCLE_ITEM),
						game.formatRange(Command.CMD_CYCLETARGET), game.formatRange(Command.CANCEL), game.formatRange(Command.SELECT)));
			}
			else
			{
				popup.addItem(Localiser.translate("POPUP_TARGETHELPTOUCH"));
			}

			controller.showModal(popup);

			tutorialShown = true;
		}
	}

	public final void setItem(Item item)
	{
		log.debug("setItem() " + item);

		target = item;
	}

	/**
	 * A tap on the cell already under the cursor acts as SELECT, and a tap elsewhere only moves
	 * the cursor. Always returns true.
	 */
	@Override
	public final boolean setDestination(Player player, Level map, int x, int y)
	{
		log.debug("handleMapClick()");

		if (controller.getCursorPosition().equals(x, y))
		{
			controller.sendCommand(Command.SELECT);

			log.debug("handleMapClick() handled");
		}
		else
		{
			updateCursorPosition(x, y);
		}

		return true;
	}

	@Override
	public final boolean isWaiting()
	{
		return true;
	}

	/**
	 * Converts the cursor position through the controller's map coordinate mapping.
	 */
	@Override
	public final GridPoint getDestination()
	{
		Point cur = controller.getCursorPosition();

		return controller.toMapCoords(cur.getX(), cur.getY());
	}

	/**
	 * Passes true, so finding no visible target here ends the targeting mode.
	 */
	@Override
	public final void reset()
	{
		log.debug("waitingForPlayer()");

		updateTarget(target, true);
	}

	public final Item getTarget()
	{
		return target;
	}

	/**
	 * Acts only while this mode is active and the event comes from Player.onItemUsed. Items that
	 * need no target are ignored, and an item with zero charges clears target back to look mode.
	 */
	@Override
	public final void update(Observable observable, Object arg)
	{
		if(controller.getActiveController() == this && observable == Player.onItemUsed)
		{
			Item item = (Item)arg;

			if(item.needsTarget())
			{
				target = item;

				log.debug("update() ITEMUSED " + target);

				if(target.getCharges() == 0)
				{
					target = null;
				}
			}
		}
	}

	static
	{
		Command[][][][] targetCycleCommands = new Command[][][][]
		{
			{
				{ {Command.CMD_CYCLETARGET}, {Command.CYCLE_ITEM}, {Command.CANCEL} },
				{ {Command.CMD_CYCLETARGET, Command.CYCLE_ITEM, Command.CANCEL} }
			},
			{
				{ {Command.CMD_CYCLETARGET}, {Command.CYCLE_ITEM}, {Command.CANCEL} },
				{ {Command.CMD_CYCLETARGET, Command.CYCLE_ITEM, Command.CANCEL} }
			},
			{
				{ {Command.CMD_CYCLETARGET}, {Command.CYCLE_ITEM}, {Command.CANCEL} },
				{ {Command.CMD_CYCLETARGET, Command.CYCLE_ITEM, Command.CANCEL} }
			}
		};
	}


}
