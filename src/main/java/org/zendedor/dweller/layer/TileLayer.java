/*
 * Base class for map layers. It turns the viewport's cursor target and scroll into the range of
 * cells to draw and passes that range to the subclass's drawTiles. Each subclass shown translates
 * the graphics by that range and restores it before returning. The class also maps screen points
 * to cells, reports the drawn range as a rectangle, and toggles frameIndex each time more than 500
 * ms has built up. Tile sizes and counts are set in the constructor from the given size and
 * recomputed from the viewport size on every layout.
 */
package org.zendedor.dweller.layer;

import com.zendarix.Point;
import com.zendarix.Rectangle;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;

import fpmath.FPMath;

import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.ui.DwellerGraphics;
import org.zendedor.dweller.ui.GameCanvas;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.ui2.MapUI;

public abstract class TileLayer extends UIComponent {
  // Constants
  private static int animationPeriod = 500;

  // Attributes
  protected GameHandler game;
  protected MapUI viewport;
  protected int tileWidth, tileHeight;
  /**
   * Stays 0 or 1 here; subclasses use it to pick animation frames.
   */
  protected int frameIndex = 0;
  private int tilesAcross, tilesDown;

  private long elapsedTime = 0;
  private GridPoint hoverTile = new GridPoint(0, 0);
  private Rectangle visibleBounds = new Rectangle();

  // Logger
  private static LogInstance logger = Logger.createLogger("TileLayer");

  // Constructors
  public TileLayer(GameHandler game, MapUI viewport, boolean optimize, int width, int height) {
    super(0, 0, width, height);

    this.game = game;
    this.viewport = viewport;

    tileWidth = FPMath.mulFpInt(getScale(), ((GameCanvas)canvas).getMapTileWidth());
    tileHeight = FPMath.mulFpInt(getScale(), ((GameCanvas)canvas).getMapTileHeight());

    // Number of tiles needed to cover the layer, rounded up
    tilesAcross = Math.max(1, FPMath.toInt(FPMath.ceil(FPMath.div(FPMath.toFP(width), FPMath.toFP(tileWidth)))));
    // Example for tilesAcross: a width of 100 with 32-pixel tiles gives 3.125, rounded up to 4,
    // and Math.max keeps at least one tile.
    tilesDown = Math.max(1, FPMath.toInt(FPMath.ceil(FPMath.div(FPMath.toFP(height), FPMath.toFP(tileHeight)))));

    if (optimize) cacheAsBitmap();
    disable();
  }

  /**
   * Uses the same start-cell and scroll arithmetic as draw, so a point maps to the cell drawn
   * under it. The returned GridPoint is one shared object overwritten on each call, so a caller
   * that keeps it must copy it.
   */
  public final GridPoint tileAt(Point point) {
    Point target = viewport.getCursorTarget();
    logger.debug(new StringBuffer("getTileAtScreenPosition() ").append(target).append(" ").append(point).toString());

    int coffx = target.getX() - (tilesAcross / 2);
    int coffy = target.getY() - (tilesDown / 2);
    int xoffset = viewport.getScrollX() % tileWidth;
    int yoffset = viewport.getScrollY() % tileHeight;
    // Java's % keeps the sign, so a negative scroll is folded into 0..tileWidth and the start cell
    // moves back one. Example: a scroll of -5 with 16-pixel tiles gives 11, one cell earlier.
    if (xoffset < 0) { xoffset += tileWidth; coffx--; }
    if (yoffset < 0) { yoffset += tileHeight; coffy--; }

    hoverTile.set(coffx + (point.getX() + xoffset) / tileWidth, coffy + (point.getY() + yoffset) / tileHeight);
    return hoverTile;
  }

  public final void markDirty() {
    setDirty();
  }

  protected abstract void drawTiles(DwellerGraphics graphics, Level level, int sTile, int tTile, int eTile, int eTTile, int xOffset, int yOffset);

  @Override
  public void animate(long elapsed) {
    super.animate(elapsed);

    elapsedTime += elapsed;
    // The test is strictly greater, so exactly 500 ms does not flip the frame. Example: ticks of
    // 300 and 300 reach 600, which leaves 100 and flips the frame.
    if (elapsedTime > animationPeriod) {
      elapsedTime = elapsedTime % (long)animationPeriod;
      frameIndex = (frameIndex + 1) % 2;
      // Don't repaint while the screen is being dragged.
      if (!game.getApplication().getInputHandler().isDragging()) setDirty();
    }
  }

  public final int getTileWidth() {
    return tileWidth;
  }

  public final int getTileHeight() {
    return tileHeight;
  }

  public final int getTilesAcross() {
    return tilesAcross;
  }

  @Override
  public void draw(ZendarixGraphics graph) {
    Level level = game.getWorldMap();
    Point target = viewport.getCursorTarget();
    int xoffset = viewport.getScrollX() % tileWidth;
    int yoffset = viewport.getScrollY() % tileHeight;
    int startTile, endTile;
    int startTTile, endTTile;

    // The cursor target is the centre cell. Example: 10 tiles across with target x 20 gives cells
    // 15 to 25, end exclusive. A positive scroll remainder adds cell 25 for the partly shown
    // column, and a negative one moves the start to 14.
    startTile = target.getX() - (tilesAcross / 2);
    endTile = startTile + tilesAcross;
    startTTile = target.getY() - (tilesDown / 2);
    endTTile = startTTile + tilesDown;

    if (xoffset < 0) {
      xoffset += tileWidth;
      startTile--;
    } else if (xoffset > 0) {
      endTile++;
    }

    if (yoffset < 0) {
      yoffset += tileHeight;
      startTTile--;
    } else if (yoffset > 0) {
      endTTile++;
    }

    drawTiles((DwellerGraphics)graph, level, startTile, startTTile, endTile, endTTile, xoffset, yoffset);
  }

  public final Rectangle getVisibleBounds() {
    Point target = viewport.getCursorTarget();
    int xoffset = viewport.getScrollX() % tileWidth;
    int yoffset = viewport.getScrollY() % tileHeight;
    int startTile, endTile;
    int startTTile, endTTile;

    startTile = target.getX() - (tilesAcross / 2);
    endTile = startTile + tilesAcross;
    startTTile = target.getY() - (tilesDown / 2);
    endTTile = startTTile + tilesDown;

    if (xoffset < 0) {
      xoffset += tileWidth;
      startTile--;
    } else if (xoffset > 0) {
      endTile++;
    }

    if (yoffset < 0) {
      yoffset += tileHeight;
      startTTile--;
    } else if (yoffset > 0) {
      endTTile++;
    }

    // Returns the same range as draw, in cells; the Rectangle is shared and overwritten on each
    // call.
    visibleBounds.setPosition(startTile, startTTile);
    visibleBounds.setSize(endTile - startTile, endTTile - startTTile);
    return visibleBounds;
  }

  @Override
  public String getComponentType() {
    return "TileLayer";
  }

  @Override
  public int getHeight() {
    // Reports the layout size plus two tiles. The layout size comes from the viewport in
    // layoutChildren.
    return layoutHeight + tileHeight + tileHeight;
  }

  @Override
  public int getWidth() {
    return layoutWidth + tileWidth + tileWidth;
  }

  @Override
  protected void layoutChildren() {
    super.layoutChildren();

    // Layout replaces the constructor's size with the viewport's size and recomputes the tile
    // sizes at the current scale. Values set in the constructor therefore hold only until the
    // first layout.
    layoutWidth = viewport.getWidth();
    layoutHeight = viewport.getHeight();

    int scale = getScale();
    tileWidth = FPMath.mulFpInt(scale, ((GameCanvas)canvas).getMapTileWidth());
    tileHeight = FPMath.mulFpInt(scale, ((GameCanvas)canvas).getMapTileHeight());

    tilesAcross = Math.max(1, FPMath.toInt(FPMath.ceil(FPMath.div(FPMath.toFP(layoutWidth), FPMath.toFP(tileWidth)))));
    tilesDown = Math.max(1, FPMath.toInt(FPMath.ceil(FPMath.div(FPMath.toFP(layoutHeight), FPMath.toFP(tileHeight)))));
  }
}
