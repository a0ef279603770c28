/*
 * An inventory shortcut slot that uses its item when clicked and, when empty, acts as the item
 * menu's callback. canPerform accepts items the player can equip that are also equippable or
 * weapons. performAction stores the chosen item as the player's shortcut at this slot's index and
 * shows it in the slot.
 */
package org.zendedor.dweller.ui.buttons;

import com.zendarix.Point;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Equipment;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui2.ItemMenu;

public final class InventorySlotButton
extends SlotButton
implements ItemMenu.ItemAction
{

  private int index;

  public InventorySlotButton(int _index) {
    this(_index, null);
  }

  /**
   * Every constructor reaches here with no item, and details are turned on so the labels are
   * drawn.
   */
  private InventorySlotButton(int _index, int x, int y, Item _item) {
    super(_item, (byte)0);
    index = _index;
    enableDetails();
  }

  private InventorySlotButton(int _index, Item _item) {
    this(_index, 0, 0, null);
  }

  @Override
  public final int performAction(Item _item) {
    GameHandler gh = GameHandler.getInstance();
    Player player = gh.getGame();
    player.addShortcut(_item, index);
    setItem(_item);
    return 0;
  }

  @Override
  public final boolean canPerform(Item _item) {
    GameHandler gh = GameHandler.getInstance();
    return gh.getGame().canEquip(_item) && (Equipment.isEquippable(_item) || _item.isWeapon());
  }

  protected final boolean onClick(Point _pt) {
    GameHandler gh = GameHandler.getInstance();
    // An occupied slot unequips and then uses its item; an empty slot opens the item picker with
    // this button as its callback. Always consumed.
    if(item != null) {
      Player player = gh.getGame();
      // The item is removed from the player before useItem is called on it.
      player.removeItem(item);
      gh.handlePlayerActed(player.useItem(gh, item));
      setDirty();
    } else {
      gh.showTitle(this);
    }
    return true;
  }
}
