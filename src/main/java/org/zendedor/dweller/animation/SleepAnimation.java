/*
 * Draws a "z" glyph over a sleeping creature that sways sideways, rises and fades over a 2500 ms
 * cycle. While the tile is visible, render restarts the cycle each time it runs out, so the glyph
 * repeats. The animation ends only when the creature wakes, dies or leaves the map. update reports
 * whether the player can see the creature.
 */
package org.zendedor.dweller.animation;

import com.zendarix.application.ZendarixCanvas;
import com.zendarix.application.ZendarixFont;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.Logger;
import com.zendarix.math.MathUtil;

import fpmath.FPMath;

import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.DwellerGraphics;
import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.ui.GameCanvas;

/**
 * An animation for displaying a creature that is sleeping
 * 
 */
public final class SleepAnimation extends Animation {

	static {
		Logger.createLogger("SleepAnimation");
	}

	private GameHandler game;
	private Creature creature;

	public SleepAnimation(GameHandler game, Creature creature) {
		super(2500);
		this.game = game;
		this.creature = creature;
	}

	@Override
	public final void render(ZendarixCanvas gameCanvas, ZendarixGraphics g,
			int z, int fpScale) {

		Level map = game.getWorldMap();
		if (map.isVisible(creature.getX(), creature.getY())) {

			ZendarixFont font = Fonts.mediumFont;
			String sleepText = "z";

			int stringWidth = font.stringWidth(sleepText);

			int tw = FPMath.mulFpInt(fpScale, ((GameCanvas) gameCanvas)
					.getMapTileWidth());
			int th = FPMath.mulFpInt(fpScale, ((GameCanvas) gameCanvas)
					.getMapTileHeight());
			int offset = (tw - stringWidth) / 2;
			int tx = creature.getX() * tw + offset;
			int ty = creature.getY() * th;

			// draw the sleep text
			int sleepOffset = 0;
			// Runs once, since sleepOffset is 0.
			for (int i = 0; i <= sleepOffset; i++) {
				int x = tx + (MathUtil.cos(interpolate(0, 500)) * 3 >> 16);
				// Rises from ty to ty - 25 over the cycle; for example, with ty 200, at 1000 ms
				// (0.4 of the cycle) y is 190.
				int y = interpolate(ty, ty - 25);
				// Alpha goes from 0xff to 0x55 (the 0-255 value drawText takes), with the glyph
				// rising 25 px over the cycle.
				int alpha = interpolate(0xff, 0x55);
				((DwellerGraphics) g).drawText(sleepText, 0xffffffff, x, y, z, font,
						alpha);
			}

			// super.isFinished is the base class's elapsed-time check, not the override below,
			// which stays false while the creature sleeps; without this restart the glyph would
			// freeze at the top of its rise.
			if (super.isFinished()) {
				this.restart();
			}
		}
	}

	@Override
	public final boolean update() {

		GameHandler gameHandler = GameHandler.getInstance();
		Player player = gameHandler.getGame();
		Level map = gameHandler.getWorldMap();

		return map.canSee(player, creature)
				&& map.isVisible(creature.getX(), creature.getY());
	}

	@Override
	public final boolean isFinished() {
		Level map = game.getWorldMap();
		// This finish test ignores elapsed time, so a group holding this animation keeps it until
		// the creature's state changes.
		return !creature.isSleeping() || creature.isDead()
				|| !map.containsCreature(creature);
	}

}
