/*
 * Draws the 35 by 35 world map as a grid of filled squares, one per cell, coloured for an ally, an
 * enemy, fog or the cell's palette colour, with an optional outline of the main view's map bounds.
 * measure sizes the cells from the free space beside the component. toggleZoom cycles it through
 * hidden, normal and double scale. Positive notifications from the game's observable mark it for
 * redraw.
 */
package org.zendedor.dweller.layer;

import com.zendarix.Observable;
import com.zendarix.Rectangle;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;
import com.zendarix.ui.component.UIComponent;

import fpmath.FPMath;

import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.util.ColorMath;
import org.zendedor.dweller.ui2.ColorPalette;
import org.zendedor.dweller.data.CellData;

public final class Minimap extends UIComponent implements Observable.Observer {
  // Attributes
  private Level map;
  private GameHandler game;
  private int cellSize;

  // Logger
  static {
    Logger.createLogger("Minimap");
  }

  // Constructors
  public Minimap(GameHandler game) {
    // The very large starting size is replaced by measure, which sets the measured size to 35
    // cells each way.
    super(0, 0, 0x7FFFFFFE, 0x7FFFFFFE);

    this.game = game;
    map = game.getWorldMap();
    game.observable.addObserver(this);

    disable();
  }

  /**
   * The cycle is: hidden becomes shown at the current scale; shown at 1.0 becomes 2.0; shown at
   * any other scale is reset to 1.0 and hidden.
   */
  public final void toggleZoom() {
    if (!isVisible()) {
      show();
    } else if (getScale() == FPMath.ONEPOINTZERO) {
      setScale(FPMath.TWOPOINTZERO);
    } else {
      setScale(FPMath.ONEPOINTZERO);
      hide();
    }
  }

  @Override
  public final void draw(ZendarixGraphics graphics) {
    if (!isVisible()) return;

    Rectangle mapBounds = game.getMainView().getMapBounds();
    CellData cell;
    Entity entity;
    int color, alpha = getAlpha(), zOrder = getDepth();
    int factor;

    graphics.translate(this.positionX, this.y);

    for (int x = 0; x < 35; x++) {
      for (int y = 0; y < 35; y++) {
        cell = map.getCell(x, y);

        // Visible cells report their entity, and cells not visible but not flagged unexplored are
        // drawn without one. All other cells are skipped and left undrawn.
        if (map.isVisible(x, y)) {
          entity = map.getEntityAt(x, y);
        } else if (!map.isUnexplored(x, y)) {
          entity = null;
        } else {
          continue;
        }

        factor = 178;
        // Allies blink between white and black each half second at full alpha. Every other cell is
        // drawn at 178/255 of the component alpha.
        if (entity != null && entity.isAlly()) {
          // Friendly
          color = ((System.currentTimeMillis() / 500L) % 2 == 0) ? Color.WHITE.argb : Color.BLACK.argb;
          factor = 0xFF;
        } else if (entity != null && !entity.isAlly()) {
          // Enemy
          color = Color.RED.argb;
        } else if (!map.isVisible(x, y) && !map.isExplored(x, y)) {
          // Fog of War
          color = Color.BLACK.argb;
        } else {
          // Tile
          color = ColorPalette.colorAt(cell.colorSeen).argb;
        }

        // Example: a component alpha of 255 with factor 178 gives 255 × 178 / 255 = 178.
        int alpha2 = ColorMath.fromInt(alpha).multiply(factor).divide(0xFF).toInt();
        color = Color.applyAlpha(alpha2, color);

        graphics.fillRect(color,
                          x * cellSize,
                          y * cellSize,
                          zOrder,
                          cellSize,
                          cellSize);
      }
    }

    // Draw Viewport Rectangle
    if (game.getSettings().isMinimapRectangle()) {
      final int borderColor = Color.applyAlpha(alpha, Color.LIGHTGREY.argb);
      // The light grey frame is drawn first, then a black frame one pixel inside it and two pixels
      // smaller each way.
      graphics.drawRect(borderColor, mapBounds.x * cellSize, mapBounds.y * cellSize, zOrder, mapBounds.width * cellSize, mapBounds.height * cellSize);
      graphics.drawRect(Color.applyAlpha(alpha, Color.BLACK.argb), mapBounds.x * cellSize + 1, mapBounds.y * cellSize + 1, zOrder, mapBounds.width * cellSize - 2, mapBounds.height * cellSize - 2);
    }

    graphics.translate(-this.positionX, -this.y);
  }

  @Override
  public final String getComponentType() {
    return "MiniMap";
  }

  @Override
  public final void measure(int width, int height) {
    super.measure(width, height);

    int availableWidth, availableHeight;
    // Free space is taken on the side of the parent away from the minimap: to its left when it
    // sits in the right half, to its right otherwise. Half of that width, and half of the height
    // below it, is used. Example: a parent of 800 by 600 with positionX 600 and y 0 gives 300 by
    // 300, which is 8 per cell before the cap of 7.
    if (positionX > (parent.getWidth() / 2)) {
      availableWidth = positionX / 2;
      availableHeight = (parent.getHeight() - y) / 2;
    } else {
      availableWidth = (parent.getWidth() - positionX) / 2;
      availableHeight = (parent.getHeight() - y) / 2;
    }
    int minSize = Math.min(availableWidth / 35, availableHeight / 35);

    // Cell size: fits half of the free space (Max: 7)
    cellSize = Math.min(applyScale(7), applyScale(minSize));

    measuredWidth = cellSize * 35;
    measuredHeight = cellSize * 35;
  }

  // ================================= [Observer] ==============================
  @Override
  public final void update(Observable source, Object message) {
    // The message must be an Integer, and only positive values trigger a redraw.
    if (source == game.observable && ((Integer)message).intValue() > 0) {
      setDirty();
    }
  }
}
