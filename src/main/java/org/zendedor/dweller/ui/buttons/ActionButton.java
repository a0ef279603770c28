/*
 * Draws and handles a toolbar slot that is bound either to an item or to a command. Drawing builds
 * on SlotButton's sprite drawing. Item slots add a count label and, when enlarged, the item's
 * name. Command slots draw the command's icon, dimmed when the command is unavailable, and the
 * quick-slot command also shows the player's last used item. A click sends the command to the
 * active view or uses the item, while holding the quick-slot button past a threshold sends that
 * command from the repeat handler.
 */
package org.zendedor.dweller.ui.buttons;

import com.zendarix.Point;
import com.zendarix.application.ZendarixFont;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;

import fpmath.FPMath;

import org.zendedor.dweller.action.Action;
import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.shape.Effect;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.DwellerGraphics;
import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.ui.GameCanvas;
import org.zendedor.dweller.ui2.GameUI;
import org.zendedor.dweller.ui.dialog.Box;
import org.zendedor.dweller.util.StringUtils;

public final class ActionButton
extends SlotButton
{

  static private LogInstance log = Logger.createLogger("ActionButton");
  
  /**
   * The command associated with this button.
   */

  private Command command;

  /**
   * Background box sized to the whole canvas; its fill colour is set on each click and on each
   * release outside the button.
   */
  private Box background = new Box(0, 0, ((GameCanvas)canvas).getCanvasWidth(), ((GameCanvas)canvas).getCanvasHeight());
  
  /**
   * Replaces the state-list background that the SlotButton constructor installs with the box
   * above.
   */
  private ActionButton(int x, int y) {
    super(x, y);
    setBackground(background);
  }

  /**
   * Constructor for the ActionButton object.
   *
   * @param _command the command associated with this button.
   */
  
  public ActionButton(int x, int y, Command _command) {
    // The given coordinates are not passed on; the button starts at 0,0.
    this(0, 0);
    command = _command;
  }

  public final void drawAfterChildren(ZendarixGraphics _graphics) {
    // Nothing is drawn while fully transparent or hidden. The superclass call draws the item
    // sprite first, so the labels are drawn after it.
    if (getAlpha() != 0 && isVisible()) {
      super.drawAfterChildren(_graphics);
      ZendarixFont font = Fonts.smallFont;
      GameHandler handler = GameHandler.getInstance();
      Player player = handler.getGame();
      int scale = getScale();
      int alpha = getAlpha();
      int tileWidth = applyScale(((GameCanvas)canvas).getMapTileWidth());
      int tileHeight = applyScale(((GameCanvas)canvas).getMapTileHeight());
      int spriteWidth = applyScale(((GameCanvas)canvas).getItemWidth());
      int spriteHeight = applyScale(((GameCanvas)canvas).getItemHeight());
      int width = getWidth();
      int height = getHeight();
      int depth = getDepth();
      if(item != null) {
        String num = null;
        // Label precedence: a container shows C: plus the total cost of its default action, and an
        // item with charges shows current/max (3 of 5 charges gives 3/5). Any other non-single
        // item shows its quantity, and a single item shows no label.
        if(item.isContainer())
          num = new StringBuffer("C:").append(item.getEffectTable().totalCostOf(item.getDefaultAction())).toString();
        else if(item.hasCharges())
          num = new StringBuffer().append(item.getCharges()).append("/").append(item.getMaxCharges()).toString();
        else if (!item.isSingle()) {
          num = String.valueOf(item.getQuantity());
        }
        if(num != null)
          ((DwellerGraphics)_graphics).drawText(num, Color.WHITE.argb, positionX + 2, y + 2, depth, font, alpha);
  
        // The name is shown only when the button is scaled above 1.0, and only if the item's USE
        // action has an effect at index 0 (the default action is checked when there is no USE).
        // The name is truncated with .. to the width minus 2 and centred on the bottom edge.
        if (scale > FPMath.ONEPOINTZERO) {
          Action action = item.hasAction(Action.USE) ? Action.USE : item.getDefaultAction();
          Effect cmd = item.getEffectTable().effectAt(action, 0);
          if(cmd != null) {
            String str = StringUtils.capitalise(StringUtils.truncate(item.getName(), "..", width - 2, font));
            int actionwidth = font.stringWidth(str);
            ((DwellerGraphics)_graphics).drawText(str, Color.WHITE.argb, (width - actionwidth) / 2 + positionX, (y + height) - font.getCharacterHeight() - 1, depth, font, alpha);
          }
        }
      }
      else if(command != null) {
        int index = command.getOrder();
        if(index >= 0) {  // only commands that have an icon are drawn
          // Unavailable commands are dimmed because the multiplier scales the button alpha out of
          // 256. At alpha 255 an available icon draws at 255*255>>8 = 254, and an unavailable one
          // at 178*255>>8 = 177.
          int alphaMultiplier;
          if(command.isAvailable(handler))
            alphaMultiplier = 255;
          else
            alphaMultiplier = 178;
          ((DwellerGraphics)_graphics).fillCircle(index, positionX + (width - tileWidth) / 2, y + (height - tileHeight) / 2, depth, alphaMultiplier * alpha >> 8, scale);
        }

        // The quick-slot command also draws the player's last used item centred over the icon,
        // with its quantity at top left. If the item has charges, the charge count is drawn
        // right-aligned near the bottom of the tile height.
        if(command == Command.CMD_SHOWQUICKSLOTS) {
          Item lastUsed = player.getLastUsedItem();
          if(lastUsed != null) {
            ((DwellerGraphics)_graphics).drawSprite(lastUsed.getTileId(), positionX + (width - spriteWidth) / 2, y + (height - spriteHeight) / 2, depth, scale, alpha);
  
            String num = new StringBuffer().append(lastUsed.getQuantity()).toString();
            ((DwellerGraphics)_graphics).drawText(num, Color.WHITE.argb, positionX + 2, y + 2, depth, font, alpha);
  
            if(lastUsed.hasCharges()) {
              String chargenum = new StringBuffer().append(lastUsed.getCharges()).toString();
              ((DwellerGraphics)_graphics).drawText(chargenum, Color.WHITE.argb, (positionX + width - font.stringWidth(chargenum)) - 2, (y - 2 + tileHeight) - font.getCharacterHeight(), depth, font, alpha);
            }
          }
        }
      }
    }
  }
  
  public final String getComponentType() {
    return "ActionButton";
  }
  
  public final boolean handlePointerRepeat(Point _input_point, long _time_held, boolean _pointer_consumed) {
    boolean flag = false;
    // Acts only when a command is bound, the pointer is inside the button and the pointer has not
    // already been consumed.
    if(command != null && isPointWithin(_input_point) && !_pointer_consumed) {
      GameHandler gh = GameHandler.getInstance();
      if(command.isAvailable(gh)) {
        GameUI gui = gh.getActiveView();
        // Only the quick-slot command reacts to holding, and only once it has been held longer
        // than 1000. The input handler is reset before the command is sent, and true is returned
        // only in that case.
        if(command == Command.CMD_SHOWQUICKSLOTS && _time_held > 1000L) {
          log.debug("handlePointerRepeat() CMD_SHOWQUICKSLOTS");
          GameHandler.getInstance().getApplication().getInputHandler().reset();
          gui.sendCommand(command);
          flag = true;
        }
      }
    }
    return flag;
  }
  
  protected final boolean onClick(Point pt) {
    // The box fill is set on every click before any result is decided; onReleasedOutside sets the
    // same value.
    background.setFillColor(0xff333333);
    boolean consumed = true;
    GameHandler gh = GameHandler.getInstance();
    Player player = gh.getGame();
    if (command != null) {
      // An unavailable command leaves the click unconsumed. A button with neither a command nor an
      // item still reports the click as consumed.
      if (!command.isAvailable(gh)) {
        consumed = false;
      } else {
        GameUI gui = gh.getActiveView();
        gui.sendCommand(command);
      }
    } else if (item != null) {
      // An item slot first unequips the item, then uses it and passes the result of useItem to
      // handlePlayerActed. setDirty then marks the slot for redraw.
      player.getEquipment().unequip(item);
      gh.handlePlayerActed(player.useItem(gh, item));
      setDirty();
    }
    return consumed;
  }
  
  protected final boolean onReleasedOutside() {
    background.setFillColor(0xff333333);
    return super.onReleasedOutside();
  }
}
