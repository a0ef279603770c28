package org.zendedor.dweller.data;

import com.zendarix.logger.Logger;

import java.util.Enumeration;
import java.util.Vector;

import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Inventory;
import org.zendedor.dweller.action.Item;

/**
 * Picks the items of an inventory that belong to a category, for the inventory screens.
 */
public final class ItemFilter {

    static {
        Logger.createLogger("ItemFilter");
    }

    private ItemFilter() {
    }

    /**
     * Returns the items matching a category key: "ITEMCATEGORY_ALL" takes every item,
     * "ITEMCATEGORY_EQUIPPED" and "ITEMCATEGORY_UNEQUIPPED" test the equipment of the inventory's
     * owner, and the other keys test the item kind (ItemCategory.matches). While trading (other
     * is not null) items that cannot be sold are left out.
     *
     * @param tag Category key
     * @param inventory Inventory to filter
     * @param other Trading partner, or null
     * @return Vector of Item, in inventory order
     */
    public static Vector filterByTag(String tag, Inventory inventory, Creature other) {
        Vector result = new Vector();
        Creature owner = inventory.getOwner();
        for (Enumeration e = inventory.elements(); e.hasMoreElements();) {
            Item item = (Item) e.nextElement();
            if (other != null && !item.isSellable()) {
                continue;
            }
            boolean match;
            if (tag.equals("ITEMCATEGORY_ALL")) {
                match = true;
            } else if (tag.equals("ITEMCATEGORY_EQUIPPED")) {
                match = owner.getEquipment().isEquipped(item);
            } else if (tag.equals("ITEMCATEGORY_UNEQUIPPED")) {
                match = !owner.getEquipment().isEquipped(item);
            } else {
                match = ItemCategory.matches(tag, item.getData().index);
            }
            if (match) {
                result.addElement(item);
            }
        }
        return result;
    }

    /**
     * Returns the items of one kind.
     *
     * @param kind Item kind (EntityData.index)
     * @param inventory Inventory to filter
     * @return Vector of Item, in inventory order
     */
    public static Vector filterByType(int kind, Inventory inventory) {
        Vector result = new Vector();
        for (Enumeration e = inventory.elements(); e.hasMoreElements();) {
            Item item = (Item) e.nextElement();
            if (item.getData().index == kind) {
                result.addElement(item);
            }
        }
        return result;
    }
}
