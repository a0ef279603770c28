package org.zendedor.dweller.layer;

import com.zendarix.logger.Logger;

import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.data.CellData;

/**
 * Picks the current animation frame of an animated cell (cell flag 15). It keeps its own clock,
 * as the frame counter of a tile layer belongs to that layer.
 */
public final class TileAnimator {

	/** Time each frame is shown, in milliseconds; the same period at which TileLayer repaints. */
	private static final int FRAME_TIME = 500;

	static {
		Logger.createLogger("TileAnimator");
	}

	private TileAnimator() {
	}

	/**
	 * Returns the tile id to draw for the cell at (x, y) now. Neighbouring cells are put out of
	 * phase by x + y, as TerrainLayer does for its own animated cells. A cell without frames
	 * gives its tileSeen.
	 *
	 * @param level Level
	 * @param x Cell x
	 * @param y Cell y
	 * @return Tile id
	 */
	public static int getAnimatedTile(Level level, int x, int y) {
		CellData cell = level.getCell(x, y);
		short[] frames = cell.tileAnimation;
		if (frames.length == 0) {
			return cell.tileSeen;
		}
		long step = System.currentTimeMillis() / FRAME_TIME;
		return frames[(int) ((x + y + step) % frames.length)];
	}
}
