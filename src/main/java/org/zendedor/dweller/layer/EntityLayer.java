/*
 * Draws the contents of the map cells in range: for visible cells, items as sprites and live
 * creatures with their "?", "!" and star markers; for cells out of sight, only their base tile. It
 * also keeps four child widgets over the map: a health bar, a second bar fed from energy, a
 * status-icon strip and a bar for the player's target. animate copies values into the bars each
 * tick, and drawTiles positions them over the player and target cells once the cells are drawn.
 * layoutChildren must run before drawing, because the sprite sizes used for centring start at
 * zero.
 */
package org.zendedor.dweller.layer;

import com.zendarix.application.ZendarixFont;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;

import fpmath.FPMath;

import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.DwellerGraphics;
import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.ui.GameCanvas;
import org.zendedor.dweller.ui2.MapUI;
import org.zendedor.dweller.hud.StatusIconBar;
import org.zendedor.dweller.ui.bar.ProgressBar;

public final class EntityLayer extends TileLayer {
  // Attributes
  private int unitWidth, unitHeight;
  private int tileSpriteWidth, tileSpriteHeight;
  private ProgressBar primaryBar, secondaryBar, targetBar;
  private StatusIconBar statusIcons;

  // Logger
  static {
    Logger.createLogger("EntityLayer");
  }

  // Constructors
  public EntityLayer(GameHandler game, MapUI viewport, int landscapeWidth, int portraitWidth) {
    super(game, viewport, false, landscapeWidth, portraitWidth);

    // All three bars are one map tile wide and 3 pixels high, and positionChild centres them
    // horizontally on a cell by that width.
    primaryBar = new ProgressBar(0, 0, ((GameCanvas)canvas).getMapTileWidth(), 3);
    primaryBar.setFillColor2(0xFFDD0000);

    secondaryBar = new ProgressBar(0, 0, ((GameCanvas)canvas).getMapTileWidth(), 3);
    secondaryBar.setFillColor2(0xFF6666FF);

    statusIcons = new StatusIconBar();

    targetBar = new ProgressBar(0, 0, ((GameCanvas)canvas).getMapTileWidth(), 3);
    targetBar.setFillColor2(0xFFDD0000);

    addChild(statusIcons);

    canvas.isTouchEnabled();
    addChild(primaryBar);
    addChild(secondaryBar);
    addChild(targetBar);
  }

  /**
   * Centres child on cell (x, y) counted from the first drawn cell, then shifts it by the offsets.
   * Example: cell (5, 4) with 32-pixel tiles and a 32 by 3 bar gives (160, 143) before offsets.
   * Integer halving drops odd pixels.
   */
  private void positionChild(UIComponent child, int x, int y, int offsetX, int offsetY) {
    int width = child.getWidth(), height = child.getHeight();
    int newX = x * tileWidth + (tileWidth / 2) - (width / 2) + offsetX,
        newY = y * tileHeight + (tileHeight / 2) - (height / 2) + offsetY;
    child.setPosition(newX, newY);
  }
  
  @Override
  protected final void drawTiles(DwellerGraphics graphics, Level level, int sTile, int tTile, int eTile, int eTTile, int xOffset, int yOffset) {
    Player player = game.getGame();

    int scale = getScale(), alpha = getAlpha(), depth = getDepth();

    // Moves the origin so cell (sTile, tTile) lands at the top-left, less the sub-tile scroll. The
    // two translates after the loop undo this before the bars are positioned.
    graphics.translate(-sTile * tileWidth, -tTile * tileHeight);
    graphics.translate(-xOffset, -yOffset);

    for (int yTile = tTile; yTile < eTTile; yTile++) {
      for (int xTile = sTile; xTile < eTile; xTile++) {
        int xScreen = xTile * tileWidth, yScreen = yTile * tileHeight;
        // The drawn range can run past the map at its edges, so cells outside the 35 by 35 grid
        // are skipped.
        if (xTile < 0 || xTile >= 35 || yTile < 0 || yTile >= 35) continue;

        // A cell out of sight shows only its base tile, so no creature or item is drawn there.
        if (!level.isVisible(xTile, yTile)) {
          short terrainTileId = level.getBaseTile(xTile, yTile);
          if (terrainTileId != -1) {
            int xOffset2 = xScreen + (tileWidth - tileSpriteWidth) / 2, yOffset2 = yScreen + (tileHeight - tileSpriteHeight) / 2;
            graphics.drawSprite(terrainTileId, xOffset2, yOffset2, depth, scale, alpha);
          }
        } else {
          Entity entity = level.getEntityAt(xTile, yTile);
          if (entity != null && !entity.isDead()) {
            short entityTileId = entity.getTileId();
            if (entity.isItem()) {
              int xOffset2 = xScreen + (tileWidth - tileSpriteWidth) / 2, yOffset2 = yScreen + (tileHeight - tileSpriteHeight) / 2;
              graphics.drawSprite(entityTileId, xOffset2, yOffset2, depth, scale, alpha);
              // Drawing also writes back into the level: a visible item's tile id is stored for
              // its cell, and the else branch below stores -1 for a visible cell with no live
              // entity.
              level.setTileAt(xTile, yTile, entityTileId);
            } else {
              Creature creature = (Creature)entity;
              int xOffset2 = xScreen + (tileWidth - unitWidth) / 2, yOffset2 = yScreen + (tileHeight - unitHeight) / 2;
              int zOrder = getDepth();
              // Alternates between the two animation frames of the creature sprite
              int offset = ((((xOffset2 + yOffset2) % 2) + frameIndex) % 2) << 4;
              // The offset is 0 or 16 and flips whenever frameIndex changes, while the parity of
              // the position staggers neighbouring creatures. Example: positions 20 and 33 sum to
              // 53, which is odd, so frameIndex 0 gives 16 and frameIndex 1 gives 0.
              graphics.fillTile(creature.getTileId() + offset, xOffset2, yOffset2, zOrder, scale, alpha);

              ZendarixFont font = Fonts.mediumFont;
              // Only one of "?" and "!" is shown, and a creature new to the kill log wins over a
              // quest marker. Each marker is centred across the tile and sits one character height
              // above it.
              if (player.getKillLog().isNew(creature))
                graphics.drawText("?", 0xFFFFFF00, xOffset2 + (tileWidth - font.stringWidth("?")) / 2, yOffset2 - font.getCharacterHeight(), zOrder, font, alpha);
              else if (creature.hasQuests() && !creature.isAlly() && creature.isInvolved(player))
                graphics.drawText("!", 0xFFFFFF00, xOffset2 + (tileWidth - font.stringWidth("!")) / 2, yOffset2 - font.getCharacterHeight(), zOrder, font, alpha);

              // The yellow marked star sits bottom-right and the red star of a provoked idle creature
              // top-right, so both can show at once.
              if (player.isTarget(creature))
                graphics.drawText("*", 0xFFFFFF00, xOffset2 + tileWidth - font.stringWidth("*"), yOffset2 + tileHeight - font.getCharacterHeight() + font.getCharacterHeight() / 3, zOrder, font, alpha);
              if (creature.isAggravated() && creature.isIdle())
                graphics.drawText("*", 0xFFFF0000, xOffset2 + tileWidth - font.stringWidth("*"), yOffset2, zOrder, font, alpha);  // provoked, idle enemy
            }
          } else {
            level.setTileAt(xTile, yTile, (short)-1);
          }
        }
      }
    }

    graphics.translate(xOffset, yOffset);
    graphics.translate(tileWidth * sTile, tileHeight * tTile);

    // The bars are placed by cell, relative to the first drawn cell, and -xOffset and -yOffset put
    // back the scroll that the translations removed. The extra -(tileHeight / 2) lifts each bar
    // from the cell centre to the cell's top edge.
    final int barHeight = primaryBar.getHeight(),
              xPos = player.getX(), yPos = player.getY();

    // Position health, secondary bar and status icons
    positionChild(primaryBar, xPos - sTile, yPos - tTile, -xOffset, -(tileHeight / 2 + yOffset + 0));
    // With pending rewards, the second bar stacks one bar height above the health bar and the
    // icons sit above that. Otherwise the icons take the second bar's slot.
    if (player.hasPendingRewards()) {
      positionChild(secondaryBar, xPos - sTile, yPos - tTile, -xOffset, -(tileHeight / 2 + yOffset + barHeight));
      positionChild(statusIcons, xPos - sTile, yPos - tTile, -xOffset, -(tileHeight / 2 + yOffset + (barHeight * 2)));
    } else {
      positionChild(statusIcons, xPos - sTile, yPos - tTile, -xOffset, -(tileHeight / 2 + yOffset + barHeight));
    }

    Entity target = player.getTarget();
    // The target bar shows only for a live target other than the player; animate sets its values.
    if (target != null && target != player && !target.isDead()) {
      targetBar.show();
      positionChild(targetBar, target.getX() - sTile, target.getY() - tTile, -xOffset, -(tileHeight / 2 + yOffset + 0));
    } else {
      targetBar.hide();
    }
  }

  @Override
  public final void animate(long elapsed) {
    super.animate(elapsed);

    // Update status icons, health, secondary resource
    Player player = game.getGame();
    statusIcons.setModel(player);
    Entity target = player.getTarget();

    short health = player.getHealth().getValue();
    primaryBar.setValue(health);
    primaryBar.setMaximum(player.getHealth().getMax());
    primaryBar.setVisibility(health > 0);

    // The second bar shows energy, but only while the player has pending rewards. While it is
    // hidden, its values are not updated.
    boolean secondaryBarVisible = player.hasPendingRewards();
    secondaryBar.setVisibility(secondaryBarVisible);
    if (secondaryBarVisible) {
      secondaryBar.setValue(player.getEnergy().getValue());
      secondaryBar.setMaximum(player.getEnergy().getMax());
    }

    // Values are fed for any non-null target, dead or not; drawTiles decides whether the bar is
    // shown.
    if (target != null) {
      targetBar.setValue(target.getHealth().getValue());
      targetBar.setMaximum(target.getHealth().getMax());
    }
  }

  @Override
  protected final void layoutChildren() {
    super.layoutChildren();

    int scale = getScale();

    // Sprite sizes are scaled copies used for centring in drawTiles: creatures are drawn from
    // the sprite sheet, static tiles from the item sheet. They stay 0 until layout runs.
    unitWidth = FPMath.mulFpInt(scale, ((GameCanvas)canvas).getSpriteSize());
    unitHeight = FPMath.mulFpInt(scale, ((GameCanvas)canvas).getSpriteSize());

    tileSpriteWidth = FPMath.mulFpInt(scale, ((GameCanvas)canvas).getItemWidth());
    tileSpriteHeight = FPMath.mulFpInt(scale, ((GameCanvas)canvas).getItemHeight());
  }
}
