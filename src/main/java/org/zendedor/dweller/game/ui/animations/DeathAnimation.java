package org.zendedor.dweller.game.ui.animations;

import com.zendarix.application.ZendarixCanvas;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.Logger;

import fpmath.FPMath;

import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.animation.Animation;
import org.zendedor.dweller.ui.DwellerGraphics;
import org.zendedor.dweller.ui.GameCanvas;

/**
 * Fades a slain creature's sprite out on the tile where it fell.
 */
public final class DeathAnimation extends Animation {

	static {
		Logger.createLogger("DeathAnimation");
	}

	/** the sprite and the tile are taken when the creature dies, as it leaves the map */
	private final int tileId;
	private final int x;
	private final int y;

	private DeathAnimation(Creature creature) {
		super(500);
		this.tileId = creature.getTileId();
		this.x = creature.getX();
		this.y = creature.getY();
	}

	/**
	 * Creates the animation for a creature that has just died.
	 *
	 * @param creature the slain creature
	 * @return the animation, to be added to the map view
	 */
	public static Animation create(Creature creature) {
		return new DeathAnimation(creature);
	}

	@Override
	public final void render(ZendarixCanvas canvas, ZendarixGraphics g, int z,
			int fpScale) {
		int tileWidth = FPMath.mulFpInt(fpScale, ((GameCanvas) canvas)
				.getMapTileWidth());
		int tileHeight = FPMath.mulFpInt(fpScale, ((GameCanvas) canvas)
				.getMapTileHeight());
		int spriteSize = FPMath.mulFpInt(fpScale, ((GameCanvas) canvas)
				.getSpriteSize());
		// Centred on the tile as the entity layer draws creatures, fading from opaque to clear.
		((DwellerGraphics) g).fillTile(tileId, x * tileWidth
				+ (tileWidth - spriteSize) / 2, y * tileHeight
				+ (tileHeight - spriteSize) / 2, z, fpScale, interpolate(255, 0));
	}

	@Override
	protected final boolean update() {
		// Redraws only while the player can see the tile.
		return GameHandler.getInstance().getWorldMap().isVisible(x, y);
	}
}
