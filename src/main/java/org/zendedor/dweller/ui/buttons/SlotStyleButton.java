/*
 * A slot button whose background can be switched between three looks: normal, equipped and
 * quick-slot. Each look is a state list of three images that follows this button. All three lists
 * are built in the constructor but none is installed there, so the base class's background stays
 * in place until initialize, showEquipped or showQuickslot is called.
 */
package org.zendedor.dweller.ui.buttons;

import com.zendarix.application.ZendarixImage;
import com.zendarix.ui.component.image.MultiImageStateListImageComponent;
import com.zendarix.ui.component.image.StateListComponent;

import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.util.ImageCache;

public final class SlotStyleButton
extends SlotButton
{

  private StateListComponent normalStates;
  private StateListComponent equippedStates;
  private StateListComponent quickslotStates;

  public SlotStyleButton(Item _item) {
    super(_item);
    
    // One state array is shared by all three lists: the normal image with 0, pressed with 2 and
    // focused with 1.
    int[] states = new int[3];
    states[0] = 0;
    states[1] = 2;        
    states[2] = 1;    
    
    ZendarixImage[] normalImages = new ZendarixImage[3];
    normalImages[0] = ImageCache.get("emptyslot_normal.png");
    normalImages[1] = ImageCache.get("emptyslot_pressed.png");
    normalImages[2] = ImageCache.get("emptyslot_focused.png");
    
    ZendarixImage[] equippedImages = new ZendarixImage[3];
    equippedImages[0] = ImageCache.get("emptyslot_equipped_normal.png");
    equippedImages[1] = ImageCache.get("emptyslot_equipped_pressed.png");            
    equippedImages[2] = ImageCache.get("emptyslot_equipped_focused.png");
    
    ZendarixImage[] quickslotImages = new ZendarixImage[3];
    quickslotImages[0] = ImageCache.get("emptyslot_quickslot_normal.png");
    quickslotImages[1] = ImageCache.get("emptyslot_quickslot_pressed.png");
    quickslotImages[2] = ImageCache.get("emptyslot_quickslot_focused.png");
    
    normalStates = new MultiImageStateListImageComponent(normalImages, states);
    normalStates.setStateSource(this);
    equippedStates = new MultiImageStateListImageComponent(equippedImages, states);
    equippedStates.setStateSource(this);
    quickslotStates = new MultiImageStateListImageComponent(quickslotImages, states);
    quickslotStates.setStateSource(this);
  }

  /**
   * Shows the normal slot background, replacing the one the base button set, and the item's
   * count label.
   */
  public final void initialize() {
    setBackground(normalStates);
    enableDetails();
  }

  /**
   * Switching replaces only the background; the item and the details flag are unchanged.
   */
  public final void showEquipped() {
    setBackground(equippedStates);
  }

  public final void showQuickslot() {
    setBackground(quickslotStates);
  }

}
