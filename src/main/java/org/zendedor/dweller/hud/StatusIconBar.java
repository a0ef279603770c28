/*
 * Draws a row of status tiles for a Player, one tile for each condition that holds, and keeps its
 * own size in step with that row. setModel swaps the observed player, and each change notification
 * recomputes the size. draw and updateSize test the same six conditions in the same order, so
 * changing one requires the same change in the other.
 */
package org.zendedor.dweller.hud;

import com.zendarix.Observable;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.ui.component.UIComponent;

import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.DwellerGraphics;
import org.zendedor.dweller.ui.GameCanvas;

public final class StatusIconBar extends UIComponent implements Observable.Observer {

	/**
	 * Stops observing the previous player before switching; hero must be non-null because it is
	 * observed straight away.
	 */
	public final void setModel(Player hero) {
		if (model != null) {
			model.changes.removeObserver(this);
		}

		model = hero;
		model.changes.addObserver(this);
		updateSize();
	}

	@Override
	public final void update(Observable observed, Object data) {
		updateSize();
	}

	@Override
	public final void draw(ZendarixGraphics graphics) {
		final int alpha = getAlpha();
		final int scale = getScale();
		int tx = positionX;
		int ty = y;
		int depth = getDepth();
		// The tile width uses the same applyScale as updateSize, so drawn tiles line up with the
		// component's width.
		int tileSize = applyScale(((GameCanvas) canvas).getStatusIconSize());

		// Tiles are drawn left to right from the component's position, and tx advances one tile
		// after each drawn tile, so absent conditions leave no gaps.
		if (!model.isDamaged()) {
			((DwellerGraphics) graphics).drawTile(1, tx, ty,
					depth, alpha, scale);
			tx += tileSize;
		}

		if (model.isEncumbered()) {
			((DwellerGraphics) graphics).drawTile(0, tx, ty,
					depth, alpha, scale);
			tx += tileSize;
		}

		if (model.isPoisoned()) {
			((DwellerGraphics) graphics).drawTile(3, tx, ty,
					depth, alpha, scale);
			tx += tileSize;
		}

		if (!model.hasFlag(9)) {
			((DwellerGraphics) graphics).drawTile(2, tx, ty,
					depth, alpha, scale);
			tx += tileSize;
		}

		if (model.isLevelUpPending()) {
			((DwellerGraphics) graphics).drawTile(4, tx, ty,
					depth, alpha, scale);
			tx += tileSize;
		}

		// The last tile does not advance tx because nothing is drawn after it.
		if (model.isDead()) {
			((DwellerGraphics) graphics).drawTile(5, tx, ty,
					depth, alpha, scale);
		}
	}

	/**
	 * Player whose state selects the tiles; set by setModel and required to be non-null by draw
	 * and updateSize.
	 */
	private Player model;

	// width covers one tile per icon drawn in draw()
	private void updateSize() {
		// Example: encumbered and poisoned only, with a scaled tile of 32, gives a width of 64 and a
		// height of one scaled tile.
		int tileSize = applyScale(((GameCanvas) canvas).getStatusIconSize());
		int size = 0;

		if (!model.isDamaged()) {
			size += tileSize;
		}

		if (model.isEncumbered()) {
			size += tileSize;
		}

		if (model.isPoisoned()) {
			size += tileSize;
		}

		if (!model.hasFlag(9)) {
			size += tileSize;
		}

		if (model.isLevelUpPending()) {
			size += tileSize;
		}

		if (model.isDead()) {
			size += tileSize;
		}
		// Height is always one scaled tile, and width is 0 when no condition holds.
		setSize(size, applyScale(((GameCanvas) canvas).getStatusIconSize()));
	}
}
