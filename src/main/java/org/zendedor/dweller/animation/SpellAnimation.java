/*
 * Moves one effect frame from the shooter's tile to the target's tile at 50 ms per tile of
 * distance. The start point is fixed at construction. render follows the target's current tile
 * while the target is alive, so the path bends toward a moving target. update reports whether the
 * player has line of sight to the shooter's starting tile.
 */
package org.zendedor.dweller.animation;

import com.zendarix.application.ZendarixCanvas;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.Logger;

import fpmath.FPMath;

import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.shape.Effect;
import org.zendedor.dweller.ui.DwellerGraphics;
import org.zendedor.dweller.ui.GameCanvas;
import org.zendedor.dweller.util.GridPoint;

/**
 * An animation that shows a spell moving from its start position to its final
 * position, drawing a single frame of the effect.
 * 
 */
public final class SpellAnimation extends Animation {

	static {
		Logger.createLogger("SpellAnimation");
	}

	private Effect effect;
	private Entity target;
	private int startX, startY, endX, endY;

	/**
	 * If shooter and target share a tile the duration is 0, so the animation counts as finished as
	 * soon as any time has passed.
	 */
	public SpellAnimation(Effect spell, Entity target, Entity shooter) {

		// animate roughly 50ms per tile
		super(50 * GridPoint.distance(shooter, target));

		this.effect = spell;
		this.target = target;
		this.startX = shooter.getX();
		this.startY = shooter.getY();
		this.endX = target.getX();
		this.endY = target.getY();
	}

	public final void render(ZendarixCanvas view, ZendarixGraphics g, int z,
			int fpScale) {

		// After the target dies, the last tracked position is kept, so the effect still travels to
		// where the target was.
		if (!target.isDead()) {
			endX = target.getX();
			endY = target.getY();
		}

		int tileWidth = FPMath.mulFpInt(fpScale, ((GameCanvas) view)
				.getMapTileWidth());
		int tileHeight = FPMath.mulFpInt(fpScale, ((GameCanvas) view)
				.getMapTileHeight());

		int halfTileWidth = tileWidth / 2;
		int halfTileHeight = tileHeight / 2;

		// Endpoints are tile centers, and half a tile is subtracted after interpolation. For
		// example, with a 32-pixel tile, start tile 2 and end tile 5 give centers 80 and 176, and
		// halfway the frame is drawn at x = 128 - 16 = 112.
		int tsx = startX * tileWidth + halfTileWidth;
		int tsy = startY * tileHeight + halfTileHeight;
		int tex = endX * tileWidth + halfTileWidth;
		int tey = endY * tileHeight + halfTileHeight;

		int x = interpolate(tsx, tex) - halfTileWidth;
		int y = interpolate(tsy, tey) - halfTileHeight;

		byte frame = effect.getFrame();
		// A negative frame number is skipped, so nothing is drawn for it.
		if (frame >= 0) {
			((DwellerGraphics) g)
					.drawOutline(frame, x, y, z, 204, fpScale);
		}
	}

	public final boolean update() {
		GameHandler gameHandler = GameHandler.getInstance();
		Player player = gameHandler.getGame();
		Level map = gameHandler.getWorldMap();
		return map.hasLineOfSight(player.getX(), player.getY(), startX, startY);
	}
}
