/*
 * A text row for one item. update rebuilds the label from describe every time, so quantity,
 * charges, price and status tags follow the item's current state. describe joins the quantity, an
 * icon tag with the tile id, the singular or plural name, optional charges, a price when there is
 * a viewer and the item is sellable, then an equipped or active tag and a quick-slot tag. The item
 * is read from the component's tag, which must be set before update or toString.
 */
package org.zendedor.dweller.ui.inventory;

import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;

import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.util.Localiser;

public final class InventoryListItem extends TextListItem {

  private Creature owner;
  private Creature viewer;

  static {
    Logger.createLogger("InventoryListItem");
  }

  /**
   * Constructor that stores the owner of the items and the creature that is
   * viewing them.
   */
  public InventoryListItem(String text, Creature owner, Creature viewer) {
    super(text);
    this.owner = owner;
    this.viewer = viewer;
  }

  public static String describe(Item item, Creature owner, Creature viewer) {

    // build up the item's description
    int amount = item.getQuantity();
    // Only a quantity above 1 takes the plural name, so 3 items with tile 12 begin "3 {i:12} "
    // followed by the plural name.
    String text = item.getQuantity() + " ";
    if (amount > 1) {
      text += "{i:" + item.getTileId() + "} " + item.getPluralName(false);
    } else {
      text += "{i:" + item.getTileId() + "} " + item.getName(false);
    }

    if (item.hasCharges()) {
      text +=
          " - " + item.getCharges() + " "
              + Localiser.translate("CHARGES").toLowerCase();
    }

    if (viewer != null && item.isSellable()) {
      // The price is computed for the viewer and followed directly by the short gold word, with no
      // space between.
      text += " " + item.getPrice(viewer) + Localiser.translate("GOLD_SHORT");
    }

    String status = "";
    // A held item is tagged active if it is an ability and equipped otherwise.
    if ((owner != null) && owner.hasItem(item)) {
      if (item.isAbility()) {
        status =
            " ("
                + Localiser.translate("ACTIVE").toLowerCase() + ")";
      } else {
        status =
            " ("
                + Localiser.translate("EQUIPPED").toLowerCase()
                + ")";
      }
    }

    // check if the item is in the quick slots list
    String quickSlots = "";
    if (owner != null && owner.isPlayer()) {
      boolean inQuickSlot = ((Player) owner).hasShortcut(item);
      if (inQuickSlot) {
        quickSlots =
            " ("
                + Localiser.translate("INQUICKSLOT").toLowerCase()
                + ")";
      }
    }
    text = text + status + quickSlots;
    return text;
  }

  @Override
  public final String toString() {
    return getClass().getName() + " " + ((Item) getTag()).getInternalName();
  }

  @Override
  public final void update(boolean hasFocus) {
    Color defaultTextColor =
        hasFocus ? Color.WHITE : Color.LIGHTGREY;
    // super.update runs after the text is rebuilt and sets the hover state and the label's text
    // color.
    String text = describe((Item) getTag(), owner, viewer);
    label.clear();
    label.addText(text, defaultTextColor);
    super.update(hasFocus);
  }
}
