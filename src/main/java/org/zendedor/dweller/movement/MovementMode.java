/*
 * Drives the player one cell per direction command, or by a path-found travel destination from a
 * map tap when settings allow it. After a command with a positive result, the cursor follows the
 * player and the map recenters. The constructor registers the mode on the game's observable so
 * update() keeps the cursor on the player, but only while this mode is active.
 */
package org.zendedor.dweller.movement;

import com.zendarix.Observable;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.a.platform.Device;
import org.zendedor.dweller.action.Action;
import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.GameSettings;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui2.MapUI;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.util.PathFinder;

public final class MovementMode extends ControlMode implements Observable.Observer {

	private static LogInstance log = Logger.createLogger("MovementMode");

	static {
		Command[][][][] commandTable = new Command[][][][]{
			{
				{
					{Command.CMD_MOVE_CENTER},
					{Command.CMD_INVENTORY},
					{Command.DESCEND},
					{Command.ASCEND}
				},
				{
					{Command.CMD_MOVE_CENTER, Command.CMD_INVENTORY, Command.DESCEND, Command.ASCEND}		
				}
			},
			{
				{
					{Command.CMD_MOVE_CENTER},
					{Command.CMD_INVENTORY},
					{Command.DESCEND}				
				},			
				{
					{Command.CMD_MOVE_CENTER, Command.CMD_INVENTORY, Command.DESCEND}				
				}
			},
			{
				{
					{Command.CMD_MOVE_CENTER},
					{Command.CMD_INVENTORY},
					{Command.DESCEND}				
				},			
				{
					{Command.CMD_MOVE_CENTER, Command.CMD_INVENTORY, Command.DESCEND}				
				}
			},
		};
	}

	public MovementMode(MapUI controller, GameHandler game) {
		super(controller, game);
		game.observable.addObserver(this);
	}

	@Override
	public final int handleCommand(Command command) {
		int retval; 
		log.debug(new StringBuffer("handleCommand() ").append(command).toString());
		Level world = game.getWorldMap();
		Player player = game.getGame();
		// Position is read before the move; for a player at (5, 5), CMD_MOVE_UPLEFT tries (4, 4).
		int x = player.getX(); 
		int y = player.getY();
		// Stays -1 for any command not handled below, so unknown commands neither act nor recenter
		// the map.
		retval = -1;

		// Map rows grow downwards, as on screen: UP moves to y - 1 and DOWN to y + 1.
		if (command == Command.CMD_MOVE_UPLEFT) {
			retval = player.attemptMove(world, x - 1, y - 1);
		} else if (command == Command.CMD_MOVE_UPRIGHT) {
			retval = player.attemptMove(world, x + 1, y - 1);
		} else if (command == Command.CMD_MOVE_DOWNLEFT) {
			retval = player.attemptMove(world, x - 1, y + 1);
		} else if (command == Command.CMD_MOVE_DOWNRIGHT) {
			retval = player.attemptMove(world, x + 1, y + 1);
		} else if (command == Command.CMD_MOVE_LEFT) {
			retval = player.attemptMove(world, x - 1, y);
		} else if (command == Command.CMD_MOVE_RIGHT) {
			retval = player.attemptMove(world, x + 1, y);
		} else if (command == Command.CMD_MOVE_DOWN) {
			retval = player.attemptMove(world, x, y + 1);
		} else if (command == Command.CMD_MOVE_UP) {
			retval = player.attemptMove(world, x, y - 1);
		} else if (command == Command.CMD_MOVE_CENTER) {
			if (world.getItemAt(x, y) != null) {
				retval = player.pickUpItem(world, false);			
			} else if (world.canPerform(Action.OPEN, x, y)) {
				retval = player.openDoor(world, x, y);
			} else if (world.canPerform(Action.USE, x, y)) {
				world.performAction(player, Action.USE, x, y);
				retval = player.getArmorClass();
			}

			// Runs when no action applied (retval still -1) or the chosen one returned zero or
			// less; the player then waits a turn and the result becomes the armor class value.
			if (retval <= 0) {
				player.waitTurn(world, true);
				retval = player.getArmorClass();
			}
		}

		// The cursor is placed from the player's position re-read after the move, not from the
		// saved x and y.
		if (retval > 0) {
			controller.toMapCoords(x, y);
			controller.setCursorPosition(player.getX(), player.getY());
			controller.recenterMap();
		}

		return retval;
	}

	@Override
	public final void show() {
		log.debug("show()");		
		Entity player = game.getGame();
		controller.setCursorPosition(player.getX(), player.getY());
	}

	@Override
	public final boolean setDestination(Player player, Level world, int x, int y) {
		boolean retval = true;		
		GameSettings prefs = game.getSettings();
		// With the d-pad shown in landscape and tap-to-move blocked for it, the tap is ignored yet
		// true is returned.
		if (prefs.isShowDpad() && Device.isLandscape() && prefs.isTapToMoveWithDpadDisabled()) {

		} else if (!prefs.isTapToMoveDisabled()) {
			// A tap during travel only cancels it; a new destination needs another tap.
			if (player.isTravelling()) {
				player.cancelTravel();
			} else {
				// Unreachable cells return false and leave the player's travel state unchanged.
				if (PathFinder.canReach(world, player, x, y)) {
					log.debug("setting destination");

					controller.recenterMap();
					player.setTravelDestination(new GridPoint(x, y));
				} else {
					retval = false;
				}
			}
		} else {
			retval = false;
		}

		return retval;
	}

	@Override
	public final boolean isWaiting() {
		return false;
	}

	@Override
	public final GridPoint getDestination() {
		GridPoint point;
		Entity player = game.getGame();

		// Returns the player's cell converted by toMapCoords, not any travel target; the cursor
		// position is used only when there is no player.
		if (player != null) {
			point = controller.toMapCoords(player.getX(), player.getY());
		} else {
			point = controller.getCursorPosition();
		}

		return point;
	}

	@Override
	public final void reset() {

	}

	@Override
	public final void update(Observable observable, Object data) {
		// Skipped when another mode is active, so this mode never moves a cursor it does not own.
		if (isActive()) {
			Entity player = game.getGame();

			if (player != null) {
				controller.setCursorPosition(player.getX(), player.getY());
			}
		}
	}
}
