/*
 * Base for map input modes: subclasses turn commands and map taps into game actions, sharing the
 * controller, game handler and canvas kept here, plus a path cost and status text they write and
 * callers read through final getters.
 */
package org.zendedor.dweller.movement;

import org.zendedor.dweller.ui.GameCanvas;
import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui2.MapUI;
import org.zendedor.dweller.util.GridPoint;

public abstract class ControlMode {

	protected MapUI controller;
	protected GameHandler game;
	protected GameCanvas canvas;
	protected int pathCost;
	protected String statusText;

	public ControlMode(MapUI controller, GameHandler game) {
		pathCost = 0;
		statusText = "";
		this.controller = controller;
		this.game = game;
		// The cast throws ClassCastException unless the application's canvas is a GameCanvas.
		canvas = (GameCanvas)game.getApplication().getCanvas();
	}

	public abstract boolean setDestination(Player player, Level world, int x, int y);

	public abstract int handleCommand(Command command);

	public abstract void show();

	public abstract boolean isWaiting();

	public final int getPathCost() {
		return pathCost;
	}

	public final String getStatusText() {
		return statusText;
	}

	public abstract GridPoint getDestination();

	public abstract void reset();

	public final boolean isActive() {
		boolean retval = false;

		// Identity check: a mode is active only when the controller holds this very instance.
		if (controller.getActiveController() == this) {
			retval = true;
		}

		return retval;
	}
}
