/*
 * List menu of inventory categories, or of ability categories, for one creature. Each entry shows
 * its item count, and categories with no items are left out. onReady and show both call refresh,
 * which rebuilds the list for the current mode. Selecting an entry hands its category key, the two
 * creatures and any item listener to the game handler's target dialog.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.list.ListItem;

import java.util.Vector;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.data.ItemFilter;
import org.zendedor.dweller.util.Localiser;

public final class InventoryCategoryUI extends ListMenu {

    private static LogInstance log6 = Logger.createLogger("InventoryCategoryUI");

    /**
     * Each key is used twice: translated, it becomes the entry label; untranslated, it is the tag
     * that ItemFilter.filterByTag matches and that selection passes on.
     */
    private static String[] CATEGORY_LABELS = new String[] { "ITEMCATEGORY_ALL",
            "ITEMCATEGORY_EQUIPPED", "ITEMCATEGORY_UNEQUIPPED", "ITEMCATEGORY_MELEE",
            "ITEMCATEGORY_MISSILE", "ITEMCATEGORY_ARMOUR", "ITEMCATEGORY_MAGIC",
            "ITEMCATEGORY_JEWELLERY", "ITEMCATEGORY_FOOD", "ITEMCATEGORY_MISC", };

    private static final String[] ABILITY_LABELS = new String[] { "ABILITYCATEGORY_OFFENSE",
            "ABILITYCATEGORY_DEFENSE", "ABILITYCATEGORY_PASSIVE", };

    private Creature primary;
    private Creature secondary;

    private int categoryIndex = 0;

    /**
     * The primary button closes the menu by default. For the player it is rebound to the character
     * screen, and the secondary button opens the quick menu.
     */
    public InventoryCategoryUI(GameHandler controller, Creature primary, Creature secondary) {
        super("", controller, false);

        this.primary = primary;
        this.secondary = secondary;
        setButtonCommand(primaryButton, Command.CLOSE);
        if (primary.isPlayer()) {
            setButtonCommand(primaryButton, Command.CMD_CHARACTER);
            setButtonCommand(secondaryButton, Command.QUICK_MENU);
        }

    }

    /**
     * Runs the filter once per key against the primary creature's inventory and the secondary
     * creature. A key with 3 matches, for example, becomes "<translated label> (3)" and keeps the
     * key as its tag.
     */
    private void populateCategories(String[] categories) {
        clearItems();

        for (int i = 0; i < categories.length; i++) {
            Vector items = ItemFilter.filterByTag(categories[i],
                    primary.getInventory(), secondary);
            if (!items.isEmpty()) {
                ListItem item = addTextItem(new StringBuffer().append(
                        Localiser.translate(categories[i])).append(" (").append(items.size())
                        .append(")").toString());
                item.setTag(categories[i]);
            }
        }

    }

    /**
     * Mode 0 lists item categories and mode 1 lists ability categories. Any other value leaves the
     * list as it is and only updates the details.
     */
    private void refresh() {
        if (categoryIndex == 0) {
            showItemCategories();
        } else if (categoryIndex == 1) {
            categoryIndex = 1;
            setTitle(Localiser.translate("TITLE_ABILITIES"));
            selectFirstItem();
            populateCategories(ABILITY_LABELS);
        }
        updateDetails();
    }

    @Override
    public final int handleCommand(Command command) {
        int rc = 0;
        if (command == Command.CMD_CHARACTER) {
            game.queueTarget2(game.getGame());
        } else if (command == Command.QUICK_MENU) {
            game.queueQuickMenu();
        } else if (command == Command.CANCEL) {
            game.popView();
        } else if (command == Command.SELECT
                || command == Command.CMD_MOVE_RIGHT && !canvas.isTouchEnabled()) {
            // The selected entry's tag is the category key that populateCategories stored.
            String category = (String) getSelectedTag();
            game.createTargetDialog(category, primary, secondary, listener);
        } else if (command == Command.CMD_BACK
                || command == Command.CMD_MOVE_LEFT && !canvas.isTouchEnabled()) {
            // The item listener is dropped when the menu is left, so a later selection does not
            // reuse it unless setItemListener is called again.
            listener = null;
            rc = super.handleCommand(command);
        } else {
            rc = super.handleCommand(command);
        }
        return rc;
    }

    private ItemMenu.ItemAction listener;

    public final void setItemListener(ItemMenu.ItemAction listener) {
        this.listener = listener;
    }

    @Override
    public final void onReady() {
        super.onReady();
        refresh();
    }

    /**
     * Puts the menu back in item mode and names the creature in the title, for example
     * "<Inventory> - <name>".
     */
    public final void showItemCategories() {
        this.categoryIndex = 0;
        setTitle(new StringBuffer().append(Localiser.translate("TITLE_INVENTORY"))
                .append(" - ").append(primary.getName()).toString());
        selectFirstItem();
        populateCategories(CATEGORY_LABELS);
    }

    @Override
    public final void show() {
        super.show();
        log6.debug("show()");
        refresh();
    }

}
