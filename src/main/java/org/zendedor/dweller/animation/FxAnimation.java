/*
 * Plays a list of effect frame numbers on a fixed map tile, drawing the current frame outlined at
 * the tile's scaled pixel position. The duration is 50 ms per frame, and update maps elapsed time
 * to a frame index. A non-looping effect ends when the index reaches the last frame.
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
import org.zendedor.dweller.ui.DwellerGraphics;
import org.zendedor.dweller.ui.GameCanvas;

/**
 * An animation that plays a sequence of effect frames at a map location.
 * 
 */
public final class FxAnimation extends Animation {

	static {
		Logger.createLogger("FxAnimation");
	}

	/** the default frames **/
	private static byte[] defaultFrames = { 4, 4, 5, 5, 4, 4 };

	private int frameIndex = 0;
	private final byte[] frames;
	private final boolean looping;

	/** the x and y location of the animation **/
	private int x;
	private int y;

	public FxAnimation(byte[] frames, int x, int y, boolean looping) {
		// The six default frames give 300 ms.
		super(50 * frames.length);
		this.frames = frames;
		this.x = x;
		this.y = y;
		this.looping = looping;
	}

	public static FxAnimation forEntity(Entity entity) {
		return new FxAnimation(defaultFrames, entity.getX(), entity.getY(),
				false);
	}

	public final void render(ZendarixCanvas game, ZendarixGraphics g, int z,
			int fpScale) {

		int tileWidth = FPMath.mulFpInt(fpScale, ((GameCanvas) game)
				.getMapTileWidth());
		int tileHeight = FPMath.mulFpInt(fpScale, ((GameCanvas) game)
				.getMapTileHeight());
		// No centering offset is added, so the frame is drawn from the tile's top-left corner.
		int drawX = x * tileWidth;
		int drawY = y * tileHeight;

		((DwellerGraphics) g).drawOutline(frames[frameIndex], drawX, drawY, z,
				204, fpScale);
	}

	@Override
	public final boolean update() {

		GameHandler gameHandler = GameHandler.getInstance();
		Player player = gameHandler.getGame();
		Level map = gameHandler.getWorldMap();

		// The index runs from 0 to length - 1 and is clamped by interpolate, so it stays in range.
		// For example, with six frames over 300 ms, at 60 ms the index is 0.2 × 5 = 1.
		frameIndex = interpolate(0, frames.length - 1);

		// Returns true only while the player has a clear line to the effect's tile.
		return map.hasLineOfSight(player.getX(), player.getY(), x, y);
	}

	public final boolean isFinished() {
		// With looping set this always returns false.
		return (frameIndex == frames.length - 1) && !looping;
	}
}
