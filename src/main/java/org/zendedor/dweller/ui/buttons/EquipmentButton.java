/*
 * Shows one slot of an Equipment: the sprite of whatever is equipped at the slot index, or
 * otherwise that index's tile from the equipment-slot image. The background is a state list of
 * three empty-slot images driven by this button.
 */
package org.zendedor.dweller.ui.buttons;

import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.button.Button;
import com.zendarix.ui.component.image.MultiImageStateListImageComponent;

import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.Equipment;
import org.zendedor.dweller.ui.DwellerGraphics;
import org.zendedor.dweller.ui.GameCanvas;
import org.zendedor.dweller.util.ImageCache;

public final class EquipmentButton
extends Button
{

  static
  {
    Logger.createLogger("EquipmentButton");
  }

  private Equipment equipment;

  private int slotIndex;

  private ZendarixImage slotImage;

  // These are the slot's actual width & height, used when an image tile from the slot image has to be drawn.
  
  private int slotWidth;
  private int slotHeight;

  public EquipmentButton(Equipment _equip, int _slot)
  {
    // Starts at 0,0 with a 1 by 1 size. slotWidth and slotHeight are read once, after the
    // background is set, and keep that value.
    super(0, 0, 1, 1);
    equipment = _equip;
    slotIndex = _slot;

    slotImage = ImageCache.get("equipmentslots.png"); 
    
    ZendarixImage images[] = new ZendarixImage[3];
    images[0] = ImageCache.get("emptyslot_normal.png");
    images[1] = ImageCache.get("emptyslot_pressed.png"); 
    images[2] = ImageCache.get("emptyslot_focused.png");
    
    // Images are paired with state values by position: the normal image with 0, the pressed image
    // with 2 and the focused image with 1.
    int[] states = new int[3];
    states[0] = 0; 
    states[1] = 2;
    states[2] = 1;
    
    this.setBackground(new MultiImageStateListImageComponent(images, states, this));
    
    slotWidth = this.getWidth();
    slotHeight = this.getHeight();
  }

  public final void drawAfterChildren(ZendarixGraphics _graphics)
  {
    super.drawAfterChildren(_graphics);
    // The equipped entity is read again at every draw, so a change in the Equipment shows on the
    // next redraw without the button being updated.
    Entity slottedEntity = equipment.getEquipped(slotIndex);
    // Drawing happens one level above the background. The entity sprite is centred using the
    // scaled slot and sprite sizes and is drawn at full alpha.
    int depth = this.getBackground().getDepth() + 1;    
    int slotWidth = this.applyScale(this.slotWidth);
    int slotHeight = this.applyScale(this.slotHeight);    
    int spriteWidth = applyScale(((GameCanvas)canvas).getItemWidth());
    int spriteHeight = applyScale(((GameCanvas)canvas).getItemHeight());    
    int scale = this.getScale(); 
    
    if(slottedEntity != null) {
      ((DwellerGraphics)_graphics).drawSprite(slottedEntity.getTileId(), positionX + (slotWidth - spriteWidth) / 2, y + (slotHeight - spriteHeight) / 2, depth, scale, 255);
    } else {
      // The empty-slot tile uses the unscaled slot size from the fields, which the locals shadow,
      // and the scale is passed separately.
      _graphics.drawImageTile(slotImage, slotIndex, positionX, y, depth, this.slotWidth, this.slotHeight, 0, scale, 255);
    }
  }

}
