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
 * An animation for displaying a creature that is in idle mode
 * 
 */
public final class IdleAnimation extends Animation {

	static {
		Logger.createLogger("IdleAnimation");
	}

	private GameHandler game;
	private Creature creature;

	public IdleAnimation(GameHandler game, Creature creature) {
		// A 2500 ms cycle, which render restarts for as long as the creature stays idle.
		super(2500);
		this.game = game;
		this.creature = creature;
	}

	@Override
	public final void render(ZendarixCanvas gameCanvas, ZendarixGraphics g,
			int z, int fpScale) {

		Level map = game.getWorldMap();
		// Nothing is drawn, and the cycle is not restarted, while the creature's tile is not
		// visible.
		if (map.isVisible(creature.getX(), creature.getY())) {

			ZendarixFont font = Fonts.mediumFont;
			String idle = ".";

			int stringWidth = font.stringWidth(idle);

			int tw = FPMath.mulFpInt(fpScale, ((GameCanvas) gameCanvas)
					.getMapTileWidth());
			int th = FPMath.mulFpInt(fpScale, ((GameCanvas) gameCanvas)
					.getMapTileHeight());
			// the centering offset uses the scaled tile width
			int offset = (tw - stringWidth) / 2;
			// The text sits 4 px above the top of the creature's tile.
			int tx = tw * creature.getX() + offset;
			int ty = th * creature.getY() - 4;

			// draw the idle text
			int sleepOffset = 0;
			// sleepOffset is 0, so the body runs exactly once.
			for (int i = 0; i <= sleepOffset; i++) {
				// Horizontal sway: the cos result for an argument swept over 0..500 is multiplied
				// by 3 and shifted right 16 bits.
				int x = tx + (MathUtil.cos(interpolate(0, 500)) * 3 >> 16);
				int y = interpolate(ty, ty - 25);
				// Alpha goes from 0xff to 0x55, as the 0-255 value drawText takes.
				int alpha = interpolate(0xff, 0x55);
				((DwellerGraphics) g).drawText(idle, 0xffffffff, x, y, z,
						font, alpha);
			}

			// This calls the time-based check from the base class, because this class's own
			// isFinished depends on creature state. Restarting loops the float.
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

		// Returns true only while the player can see the creature and its tile is visible.
		return map.canSee(player, creature)
				&& map.isVisible(creature.getX(), creature.getY());
	}

	@Override
	public final boolean isFinished() {
		Level map = game.getWorldMap();
		// Ends when the creature is no longer idle, has died or has left the map.
		return !creature.isIdle() || creature.isDead()
				|| !map.containsCreature(creature);
	}

}
