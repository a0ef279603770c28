/*
 * Base for slot buttons that show one item. The constructor installs a state-list background of
 * three empty-slot images that follows this button's state, and drawAfterChildren draws the item
 * sprite centred on it. Once enableDetails has been called, the draw also adds a count label at
 * the top left and, above scale 1.0, the item's truncated name along the bottom. setItem and
 * enableDetails mark the button dirty so the change is redrawn.
 */
package org.zendedor.dweller.ui.buttons;

import com.zendarix.application.ZendarixFont;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;
import com.zendarix.ui.Color;
import com.zendarix.ui.component.button.Button;
import com.zendarix.ui.component.image.MultiImageStateListImageComponent;
import com.zendarix.ui.component.image.StateListComponent;

import fpmath.FPMath;

import org.zendedor.dweller.action.Action;
import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.shape.Effect;
import org.zendedor.dweller.ui.DwellerGraphics;
import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.ui.GameCanvas;
import org.zendedor.dweller.util.ImageCache;
import org.zendedor.dweller.util.StringUtils;

public class SlotButton
extends Button
{

  /**
   * Set only by enableDetails and never cleared.
   */
  private boolean detailsShown = false;

  /**
   * Null means an empty slot; subclasses read this field directly.
   */
  protected Item item;
  
  public SlotButton() {
    this(null, (byte)0);
  }

  /**
   * The coordinates are ignored.
   */
  public SlotButton(int _x, int _y) {
    this(null, (byte)0);
  }
  
  public SlotButton(Item _item) {
    this(_item, (byte)0);
  }

  public SlotButton(Item _item, byte _priority) {
    item = _item;
    
    ZendarixImage[] images = new ZendarixImage[3];
    images[0] = ImageCache.get("emptyslot_normal.png");
    images[1] = ImageCache.get("emptyslot_pressed.png");    
    images[2] = ImageCache.get("emptyslot_focused.png");    
    int[] states = new int[3];
    // States are assigned by position: normal with 0, pressed with 2, focused with 1.
    states[0] = 0; 
    states[1] = 2;
    states[2] = 1;
    
    StateListComponent stateList = new MultiImageStateListImageComponent(images, states); 
    stateList.setStateSource(this);
    this.setBackground(stateList);   
  }

  public final Item getItem() {
    return item;
  }

  public final void setItem(Item _item) {
    item = _item;
    // Also stores the item as the component's tag.
    setTag(_item);
    setDirty();
  }

  public final void enableDetails() {
    detailsShown = true;
    setDirty();
  }

  public void drawAfterChildren(ZendarixGraphics _graphics) {
    super.drawAfterChildren(_graphics);
    if(item != null) {
      int width = getWidth();
      int height = getHeight();
      int depth = getBackground().getDepth();    
      int iconWidth = applyScale(((GameCanvas)canvas).getItemWidth());
      int iconHeight = applyScale(((GameCanvas)canvas).getItemHeight());      
      int scaleFactor = getScale();
      
      // When two icons fit across the button, the sprite is drawn at double size. With a width of
      // 100 and a 32-wide icon, 64 < 100, so the icon sizes become 64 and the scale factor
      // doubles; centring then uses the doubled sizes.
      if ((iconWidth + iconWidth) < width) {
        scaleFactor <<= 1;
        iconHeight <<= 1;
        iconWidth <<= 1;
      }
      ((DwellerGraphics)_graphics).drawSprite(item.getTileId(), positionX + (width - iconWidth) / 2, y + (height - iconHeight) / 2, depth + 1, scaleFactor, this.getAlpha());
      if(detailsShown) {
        super.drawAfterChildren(_graphics);
        if(item != null) {
          ZendarixFont font = Fonts.smallFont;
          int scale = getScale();
          int alpha = getAlpha();
          int width2 = getWidth();
          int height2 = getHeight();
  
          String num = null;
          // Same label precedence as the action button: container cost first, then current/max
          // charges, then quantity for non-single items. The label is drawn at offset 3 and depth
          // + 3, above the sprite at depth + 1.
          if(item.isContainer())
            num = new StringBuffer("C:").append(item.getEffectTable().totalCostOf(item.getDefaultAction())).toString();
          else if(item.hasCharges())
            num = new StringBuffer().append(item.getCharges()).append("/").append(item.getMaxCharges()).toString();
          else if (!item.isSingle())
            num = String.valueOf(item.getQuantity());
          if(num != null)
            ((DwellerGraphics)_graphics).drawText(num, Color.WHITE.argb, positionX + 3, y + 3, depth + 2 + 1, font, alpha);
  
          // The name is drawn only above scale 1.0, and only when the USE action has an effect at
          // index 0 (the default action is checked when there is no USE).
          if(scale > FPMath.ONEPOINTZERO) {
            Action action = item.hasAction(Action.USE) ? Action.USE : item.getDefaultAction();
            Effect cmd = item.getEffectTable().effectAt(action, 0);
            if(cmd != null) {
              String str = StringUtils.capitalise(StringUtils.truncate(item.getName(), "..", width2 - 2, font));
              int actionwidth = font.stringWidth(str);
              ((DwellerGraphics)_graphics).drawText(str, Color.WHITE.argb, (width2 - actionwidth) / 2 + positionX, (y + height2) - font.getCharacterHeight() - 1, depth + 2 + 1, font, alpha);
            }
          }
          
        }
      }
    }
  }

}
