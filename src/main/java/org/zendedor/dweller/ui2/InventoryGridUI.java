/*
 * Inventory screen that shows a row of category slot buttons above a grid of the creature's items.
 * A click on a slot calls filterByCategory, which refilters the grid, dims the slots that were not
 * picked and rebuilds the title. A click on a grid cell goes through GridClickListener to
 * openItem, which pushes an ItemMenu carrying the listener that was set. show() applies the
 * current category again each time the screen appears, and layoutChildren moves the grid up when
 * the slot row is hidden.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.application.ZendarixImage;
import com.zendarix.array.ArrayUtils;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.button.Button;
import com.zendarix.ui.component.button.ImageButton;
import com.zendarix.ui.component.image.ImageComponent;
import com.zendarix.ui.component.image.MultiImageStateListImageComponent;
import com.zendarix.ui.component.layout.Layout;

import java.util.Vector;

import org.zendedor.dweller.data.ItemCategory;
import org.zendedor.dweller.data.ItemFilter;
import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.ui.CanvasUtil;
import org.zendedor.dweller.ui.inventory.InventoryGridList;
import org.zendedor.dweller.util.ImageCache;
import org.zendedor.dweller.util.Localiser;

public final class InventoryGridUI extends MenuUI {
    private static LogInstance log7 = Logger.createLogger("InventoryGridUI");

    /**
     * The order must match the columns of the slot image strip: slot i shows column i of
     * inventoryslots.png.
     */
    private static final String[] CATEGORY_SLOTS = new String[] {
            "ITEMCATEGORY_ALL", "ITEMCATEGORY_MELEE", "ITEMCATEGORY_MISSILE",
            "ITEMCATEGORY_ARMOUR", "ITEMCATEGORY_MAGIC",
            "ITEMCATEGORY_JEWELLERY", "ITEMCATEGORY_MISC", };

    /** The player or creature on whose behalf we're acting */
    private Creature primary;

    private Creature secondary;

    private InventoryGridList itemGrid;

    /** The current category filter */
    private String category = CATEGORY_SLOTS[0];

    private UIComponent slotRow;

    private Button[] slots;

    /**
     * With a secondary creature, the primary button just closes the screen; without one, it
     * becomes a kill-tracker button that sends CMD_KILLS.
     */
    public InventoryGridUI(GameHandler controller, Creature primary,
            Creature secondary) {
        super(Localiser.translate("TITLE_INVENTORY"), controller, false);
        this.primary = primary;
        this.secondary = secondary;

        if (secondary != null) {
            setButtonCommand(primaryButton, Command.CLOSE);
        } else {
            setButton(primaryButton, Command.CMD_KILLS, Localiser.translate("TITLE_KILLTRACKER"));
        }

        if (primary.isPlayer()) {
            setButtonCommand(secondaryButton, Command.QUICK_MENU);
        }

        this.itemGrid = new InventoryGridList(primary, new GridClickListener(this));
        // Both the grid and each slot are scaled only when the canvas can scale bitmaps at render
        // time.
        if (canvas.hasRenderTimeBitmapScalingSupport()) {
            itemGrid.setScale(CanvasUtil.getScale());
        }

        this.slotRow = new UIComponent(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE - 1);
        background.addChild(slotRow);


        // The strip is divided evenly among the slots. For example, a 700-pixel-wide image gives 7
        // columns of 100 pixels, and slot 3 uses x = 300.
        this.slots = new Button[CATEGORY_SLOTS.length];
        ZendarixImage image = ImageCache.get("inventoryslots.png");
        int itemWidth = image.getWidth() / CATEGORY_SLOTS.length;
        int itemHeight = image.getHeight();
        for (int i = 0; i < slots.length; i++) {
            ImageButton button = new ImageButton();

            ZendarixImage[] images = new ZendarixImage[3];
            images[0] = ImageCache.get("emptyslot_normal.png");
            images[1] = ImageCache.get("emptyslot_pressed.png");
            images[2] = ImageCache.get("emptyslot_focused.png");
            // Each slot gets normal, pressed and focused background images behind its own cropped
            // column of the strip.
            button.setBackground(new MultiImageStateListImageComponent(images, new int[] {
                    0, 2, 1 }, button));
            button.setImage(new ImageComponent(image, itemWidth * i, 0, itemWidth,
                    itemHeight));
            button.setTag(CATEGORY_SLOTS[i]);
            if (canvas.hasRenderTimeBitmapScalingSupport()) {
                button.setScale(CanvasUtil.getScale());
            }
            // Slots report clicks to this screen, where onComponentClicked tells them apart from
            // other components.
            button.setOnClickListener(this);

            slots[i] = button;
        }

        for (int slotIndex = 0; slotIndex < slots.length; slotIndex++) {
            slotRow.addChild(slots[slotIndex]);
        }
        // The grid is added after the slot row, and layoutChildren then places it below that row.
        background.addChild(itemGrid);
    }

    /**
     * Replaces the grid's contents completely, then focuses the grid so keys move through the new
     * items.
     */
    private void setItems(Vector items) {

        itemGrid.clearItems();
        itemGrid.addItems(items.elements());

        itemGrid.focus();
    }

    /**
     * Opens the given item's details.
     */
    private void openItem(Item item) {
        if (item != null) {
            ItemMenu itemMenu = new ItemMenu(game, item, primary, secondary);
            itemMenu.setCallback(listener);
            game.pushComponent(itemMenu);
        }
    }

    /**
     * Lets the grid click listener open an item.
     */
    static void openItemFor(InventoryGridUI grid, Item item) {
        grid.openItem(item);
    }

    private void updateTitle() {
        String title = Localiser.translate("TITLE_INVENTORY");
        if (primary.isPlayer()) {
            // Only the player's title shows the weight carried against capacity, e.g.
            // "Inventory (12/20) - MELEE".
            title = new StringBuffer().append(title).append(" (").append(primary.getInventory().getTotalWeight())
                    .append("/").append(primary.getCarryCapacity()).append(")").toString();
        }
        title = new StringBuffer().append(title).append(" - ").append(
                Localiser.translate(category).toUpperCase()).toString();
        setTitle(title);
    }

    @Override
    public final int handleCommand(Command command) {
        log7.debug(new StringBuffer().append("handleCommand() ").append(command).toString());
        int rc = 0;
        // Arrow commands move the grid selection here and never reach MenuUI.
        if (command == Command.CMD_MOVE_LEFT) {
            itemGrid.selectPreviousItem();
        } else if (command == Command.CMD_MOVE_RIGHT) {
            itemGrid.selectNextItem();
        } else if (command == Command.CMD_MOVE_UP) {
            itemGrid.selectPreviousRow();
        } else if (command == Command.CMD_MOVE_DOWN) {
            itemGrid.selectNextRow();
        } else if (command == Command.SELECT) {
            openItem(itemGrid.getSelectedItem());
        } else if (command == Command.QUICK_MENU) {
            game.queueQuickMenu();
        } else if (command == Command.CMD_KILLS) {
            // CMD_KILLS, which the kill-tracker button sends, opens the game handler's options
            // screen.
            game.showOptions();
        } else {
            rc = super.handleCommand(command);
        }
        return rc;
    }

    /**
     * Filters by numeric type instead of by tag, and the slot alphas are left untouched. The
     * "ITEMCATEGORY_" key built here is what filterByCategory applies by tag the next time show()
     * runs.
     */
    public final void showCategory(int categoryIndex) {
        category = new StringBuffer().append("ITEMCATEGORY_").append(
                ItemCategory.getName(categoryIndex)).toString();
        resetButton(secondaryButton);

        setItems(ItemFilter.filterByType(categoryIndex,
                primary.getInventory()));
        updateTitle();
    }

    private ItemMenu.ItemAction listener;

    /**
     * The chosen slot stays fully opaque and the others drop to alpha 153, which is 60% of 255. A
     * tag that matches no slot dims every slot, and a null tag throws at equals.
     */
    public final void filterByCategory(String categoryTag) {
        category = categoryTag;

        for (int i = 0; i < slots.length; i++) {
            if (categoryTag.equals(slots[i].getTag())) {
                slots[i].setAlpha(255);
            } else {
                slots[i].setAlpha(153);
            }
        }
        // Unlike showCategory, this filter also takes the secondary creature into account.
        setItems(ItemFilter.filterByTag(
                categoryTag, primary.getInventory(), secondary));
        updateTitle();
    }

    public final void setItemListener(ItemMenu.ItemAction listener) {
        this.listener = listener;
    }

    public final void hideCategorySlots() {
        slotRow.hide();
    }

    @Override
    protected final void layoutChildren() {
        // Slots are laid out in a row with 10 pixels between them. The grid sits 2 pixels below
        // the row, or at the top when hideCategorySlots has hidden the row.
        super.layoutChildren();

        Layout.arrangeHorizontally(slots, 10);

        slotRow.alignParentLeft().alignParentTop();
        itemGrid.alignParentLeft();
        if (slotRow.isVisible()) {
            itemGrid.positionBelow(slotRow, 2);
        } else {
            itemGrid.alignParentTop();
        }

    }

    /**
     * Filters the grid when a category slot is clicked.
     */
    @Override
    public final void onComponentClicked(UIComponent component) {
        // Only the slot buttons filter the grid; every other clicked component is left to MenuUI.
        if (ArrayUtils.contains(slots, component)) {
            filterByCategory((String) component.getTag());
        } else {
            super.onComponentClicked(component);
        }
    }

    @Override
    public final void show() {
        super.show();
        // filterByCategory reapplies the stored category, so the grid and slot alphas match it
        // again every time the screen is shown.
        updateTitle();
        itemGrid.focus();
        filterByCategory(category);
    }
}
