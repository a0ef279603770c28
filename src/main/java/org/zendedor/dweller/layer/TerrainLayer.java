/*
 * Draws each cell in range with its terrain tile, overlay, cursor outline, extra animation frame
 * and, for cells explored but out of sight, a box. Cells off the grid, missing, or with no tile
 * get a dot instead. Any notification from the game, the level or the cursor position marks the
 * layer dirty. The true flag passed to the base class has it cached as a bitmap.
 */
package org.zendedor.dweller.layer;

import com.zendarix.Observable;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.ui.DwellerGraphics;
import org.zendedor.dweller.ui2.MapUI;
import org.zendedor.dweller.data.CellData;

public final class TerrainLayer extends TileLayer implements Observable.Observer {
  // Logger
  static {
    Logger.createLogger("TerrainLayer");
  }

  // Constructors
  public TerrainLayer(GameHandler game, MapUI viewport, int landscapeWidth, int portraitWidth) {
    super(game, viewport, true, landscapeWidth, portraitWidth);

    Level level = game.getWorldMap();
    // Because the layer observes the cursor position, a cursor move repaints the outline.
    game.observable.addObserver(this);
    level.observable.addObserver(this);
    viewport.getCursorPosition().addObserver(this);
  }

  @Override
  protected final void drawTiles(DwellerGraphics graphics, Level level, int sTile, int tTile, int eTile, int eTTile, int xOffset, int yOffset) {
    // Cells with flag 5 stand on the level's floor, which is drawn under them.
    short shroudTileId = level.getFloorCell().tileSeen;
    // Terrain is drawn one step below the layer's own depth.
    int scale = getScale(), alpha = getAlpha(), zOrder = getDepth() - 1;

    graphics.translate(-sTile * tileWidth, -tTile * tileHeight);
    graphics.translate(-xOffset, -yOffset);

    for (int y = tTile; y < eTTile; y++) {
      for (int x = sTile; x < eTile; x++) {
        int xScreen = x * tileWidth, yScreen = y * tileHeight;

        // The off-grid check runs before getCell, so negative coordinates at the map edge never
        // reach the level.
        if (x < 0 || x >= 35 || y < 0 || y >= 35) {
          graphics.drawDot(xScreen, yScreen, scale);
          continue;
        }

        CellData cell = level.getCell(x, y);
        if (cell == null) {
          graphics.drawDot(xScreen, yScreen, scale);
          continue;
        }

        final boolean isExplored = level.isExplored(x, y),
                      isVisible = level.isVisible(x, y),
                      custom15Flag = cell.isFlag15();
        final short terrainTileId;
        // Flag-15 cells always use tileSeen, visible cells cycle through their animation frames,
        // and cells out of sight use the remembered tileKnown.
        if (custom15Flag) {
          terrainTileId = cell.tileSeen;
        } else if (isVisible) {
          short[] frames = cell.tileAnimation;
          int len = frames.length;
          if (len > 0) {
            // Adding x + y staggers the frame from cell to cell. Example: three frames at (2, 4)
            // with frameIndex 1 give (2 + 4 + 1) % 3 = 1.
            terrainTileId = frames[(x + y + frameIndex) % len];
          } else {
            terrainTileId = cell.tileSeen;
          }
        } else {
          terrainTileId = cell.tileKnown;
        }

        if (terrainTileId == -1) {
          graphics.drawDot(xScreen, yScreen, scale);
          continue;
        }

        // The overlay follows the same seen, animated or known choice, but without the flag-15
        // case; -1 means no overlay.
        CellData overlay = level.getOverlayCell(x, y);
        final short overlayTileToDraw;
        if (overlay != null) {
          if (isVisible) {
            short[] frames = overlay.tileAnimation;
            int len = frames.length;
            if (len > 0) {
              overlayTileToDraw = frames[(x + y + frameIndex) % len];
            } else {
              overlayTileToDraw = overlay.tileSeen;
            }
          } else {
            overlayTileToDraw = overlay.tileKnown;
          }
        } else {
          overlayTileToDraw = -1;
        }
        // The cursor cell is outlined in targeting mode: selected for a valid creature target
        // (path cost 2), highlighted for ground or an invalid target (path cost 1).
        final int cursorCost = viewport.getCursorPosition().equals(x, y) ? viewport.getActiveController().getPathCost() : 0;
        final boolean highlight = (cursorCost == 1), select = (cursorCost == 2);

        // Base Layer
        if (cell.isFlag5()) {
          // Draw Shroud
          graphics.fillRect2(shroudTileId, xScreen, yScreen, zOrder, scale, alpha);

          // The highlight outline style cycles from 1 to 3 by (x + y) % 3, and selection always
          // uses style 0. On flag-5 cells the terrain is drawn last, over the shroud, outline and
          // overlay. On other cells the terrain goes first, so the outline and overlay lie over
          // it.
          if (highlight) graphics.drawOutline((x + y) % 3 + 1, xScreen, yScreen, zOrder, 0xFF, scale);
          if (select) graphics.drawOutline(0, xScreen, yScreen, zOrder, 0xFF, scale);

          // Draw Overlay
          if (overlayTileToDraw != -1) graphics.fillRect2(overlayTileToDraw, xScreen, yScreen, zOrder, scale, alpha);

          // Draw Terrain
          graphics.fillRect2(terrainTileId, xScreen, yScreen, zOrder, scale, alpha);
        } else {
          // Draw Terrain
          graphics.fillRect2(terrainTileId, xScreen, yScreen, zOrder, scale, alpha);

          if (highlight) graphics.drawOutline((x + y) % 3 + 1, xScreen, yScreen, zOrder, 0xFF, scale);
          if (select) graphics.drawOutline(0, xScreen, yScreen, zOrder, 0xFF, scale);

          // Draw Overlay
          if (overlayTileToDraw != -1) graphics.fillRect2(overlayTileToDraw, xScreen, yScreen, zOrder, scale, alpha);
        }

        // Animation Layer
        if (custom15Flag) graphics.drawFrame(TileAnimator.getAnimatedTile(level, x, y), xScreen, yScreen, zOrder, scale, alpha);

        // Border Layer
        if (!isVisible && isExplored) {
          // Explored but not visible
          graphics.drawBox(xScreen, yScreen, zOrder, scale, alpha);
        }
      }
    }

    graphics.translate(xOffset, yOffset);
    graphics.translate(tileWidth * sTile, tileHeight * tTile);
  }

  @Override
  public final String getComponentType() {
    return "TerrainLayer";
  }

  // ================================= [Observer] ==============================
  @Override
  public final void update(Observable source, Object message) {
    // Every notification, whatever its source or message, schedules a redraw.
    setDirty();
  }
}
