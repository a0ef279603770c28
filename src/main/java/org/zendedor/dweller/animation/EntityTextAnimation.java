/*
 * Draws a short text over an entity's tile that rises 40 pixels and fades over 500 ms. render
 * places the text in tile units scaled by the fixed-point scale, and update reports whether the
 * player can see the entity.
 */
package org.zendedor.dweller.animation;

import com.zendarix.application.ZendarixCanvas;
import com.zendarix.application.ZendarixFont;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;

import fpmath.FPMath;

import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.DwellerGraphics;
import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.ui.GameCanvas;

/**
 * An animation for displaying text that appears over an entity and fades out.
 *
 */
public final class EntityTextAnimation extends Animation {

	static {
		Logger.createLogger("EntityTextAnimation");
	}

	private String text;
	private Entity entity;
	private Color color;

	public EntityTextAnimation(String text, Entity entity) {
		this(text, entity, Color.WHITE);
	}

	public EntityTextAnimation(String text, Entity entity, Color color) {
		super(500);
		this.text = text;
		this.entity = entity;
		this.color = color;
	}

	@Override
	public final void render(ZendarixCanvas game, ZendarixGraphics g, int z, int fpScale) {

		// Nothing is drawn while the entity's tile is not visible, but the clock keeps running, so
		// the text may already be partway up when it reappears.
		Level map = GameHandler.getInstance().getWorldMap();
		if (map.isVisible(entity.getX(), entity.getY())) {

			ZendarixFont font = Fonts.mediumFont;
			if (entity.isLarge()) {
				font = Fonts.largeFont;
			}

			// Tile sizes are multiplied by the fixed-point scale, so the draw position follows
			// zoom.
			int tw = FPMath.mulFpInt(fpScale, ((GameCanvas) game).getMapTileWidth());
			int th = FPMath.mulFpInt(fpScale, ((GameCanvas) game).getMapTileHeight());
			int stringWidth = font.stringWidth(text);
			// Centers the string in the tile; for example, tw 32 and a string width of 12 give an
			// offset of 10.
			int offset = (tw - stringWidth) / 2;

			int ex = entity.getX() * tw + offset;
			int ey = entity.getY() * th;

			// interpolate the text out
			int y = interpolate(ey, ey - 40);
			int alpha = interpolate(0xff, 0x55);

			((DwellerGraphics) g).drawText(text, color.argb, ex, y, z, font, alpha);
		}
	}

	@Override
	public final boolean update() {
		
		GameHandler gameHandler = GameHandler.getInstance();
		Player player = gameHandler.getGame();
		Level map = gameHandler.getWorldMap();
		
		return map.canSee(player, entity) && map.isVisible(entity.getX(), entity.getY());
	}
}
