package org.zendedor.dweller.ui.buttons;

import org.zendedor.dweller.action.Equipment;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.ui2.ItemMenu;

/**
 * Item-picker callback that puts the chosen item into the bar's selected slot. Only owned items
 * that are usable or equippable are offered.
 */
final class QuickSlotAssigner implements ItemMenu.ItemAction {

  private final QuickSlotBar owner;
  private final GameHandler picker;

  QuickSlotAssigner(QuickSlotBar owner, GameHandler picker) {
    this.owner = owner;
    this.picker = picker;
  }

  @Override
  public final int performAction(Item item) {
    // The Equipment is written first, as refreshSlotItems rewrites buttons from it.
    picker.getGame().addShortcut(item, QuickSlotBar.getSelectedIndex(owner));
    QuickSlotBar.getSlots(owner)[QuickSlotBar.getSelectedIndex(owner)]
        .setItem(item);
    owner.setDirty();
    return 0;
  }

  @Override
  public final boolean canPerform(Item item) {
    return (picker.getGame().getInventory().contains(item) && (item.isUsable() || Equipment
        .isEquippable(item)));
  }
}
