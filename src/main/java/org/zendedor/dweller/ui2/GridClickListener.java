/*
 * Sends clicks on inventory grid cells to their grid screen, which opens the Item stored as the
 * clicked component's tag.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.ui.component.UIComponent;

import org.zendedor.dweller.action.Item;

final class GridClickListener implements UIComponent.OnClickListener {

    private final InventoryGridUI grid;

    GridClickListener(InventoryGridUI grid) {
        this.grid = grid;
    }

    @Override
    public final void onComponentClicked(UIComponent component) {
        Item item = (Item) component.getTag();
        InventoryGridUI.openItemFor(grid, item);
    }

}
