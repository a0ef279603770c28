/*
 * Draws the targeting overlay above the map. When the active controller is waiting, a shaded box
 * showing its path cost and its status text are placed on the cursor cell. The viewport's cursor
 * is drawn whenever the viewport is not hidden, and nothing is drawn while it is hidden.
 */
package org.zendedor.dweller.layer;

import com.zendarix.Point;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.ui.DwellerGraphics;
import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.ui2.MapUI;
import org.zendedor.dweller.movement.ControlMode;

public final class OverlayLayer extends TileLayer {
  // Logger
  static {
    Logger.createLogger("OverlayLayer");
  }

  // Constructors
  public OverlayLayer(GameHandler game, MapUI viewport, int landscapeWidth, int portraitWidth) {
    super(game, viewport, false, landscapeWidth, portraitWidth);
  }

  @Override
  protected final void drawTiles(DwellerGraphics graphics, Level level, int sTile, int tTile, int eTile, int eTTile, int xOffset, int yOffset) {
    if (viewport.isHidden()) return;

    graphics.translate(-sTile * tileWidth, -tTile * tileHeight);
    graphics.translate(-xOffset, -yOffset);

    ControlMode activeController = viewport.getActiveController();
    if (activeController.isWaiting()) {
      Point cursorPosition = viewport.getCursorPosition();
      int xPos = cursorPosition.getX() * tileWidth, yPos = cursorPosition.getY() * tileHeight;
      int zOrder = getDepth(), scale = getScale(), alpha = getAlpha();

      graphics.drawShadedBox(activeController.getPathCost(), xPos, yPos, zOrder, scale, alpha);
      // The text starts 5 pixels left of the cursor cell and sits one small-font line plus 2
      // pixels above it.
      graphics.drawText(activeController.getStatusText(), 0xFFFFFFFF, xPos - 5, yPos - Fonts.smallFont.getCharacterHeight() - 2, zOrder, Fonts.smallFont, alpha);
    }

    viewport.drawCursor(graphics, getScale());

    graphics.translate(xOffset, yOffset);
    graphics.translate(tileWidth * sTile, tileHeight * tTile);
  }
}
