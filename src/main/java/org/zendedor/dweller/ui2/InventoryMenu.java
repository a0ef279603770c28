/*
 * Lists the items of one creature's inventory and opens an ItemMenu for the chosen entry. A caller
 * fills the list with showTitledItems, which clears the list, filters by category, selects the
 * first row and sets the title, or with showItemsOf, which only appends items of a type. A pending
 * ItemAction set through setAction is handed to each ItemMenu opened from here. A non-null trade
 * target is passed along too, so rows, title and subtitle show trading details instead of carried
 * weight.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.logger.Logger;
import com.zendarix.ui.component.list.ListItem;

import java.util.Enumeration;
import java.util.Vector;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.inventory.InventoryListItem;
import org.zendedor.dweller.ui.inventory.TextListItem;
import org.zendedor.dweller.util.Localiser;
import org.zendedor.dweller.data.ItemFilter;

public final class InventoryMenu extends ListMenu
{
    /**
     * Pending action handed to every ItemMenu opened from this list; it is cleared on CANCEL, or
     * on DISMISS without touch input.
     */
    private ItemMenu.ItemAction action;

    // The other party of a trade if this menu is used for trading, 
    // otherwise null.
    private Creature target = null;
    
    // Creature whose inventory we're looking at.
    private Creature holder;
    
    static
    {
        Logger.createLogger("InventoryUI");
    }
    
    public InventoryMenu(GameHandler gameHandler, Creature creature, Creature target)
    {
        super("", gameHandler, false);
        
        holder = creature;
        this.target = target;

        // For a merchant holder the primary button is set again, this time to STATUS, and HELP
        // goes on the secondary button.
        this.setButtonCommand(this.primaryButton, Command.CMD_BACK);
        if (holder.isMerchant() == true)
        {
        	this.setButtonCommand(this.primaryButton, Command.STATUS);
            this.setButtonCommand(this.secondaryButton, Command.HELP);
        }
    }
    
    /**
     * Each element becomes an unlabelled row tagged with the Item itself; an element that is not
     * an Item makes the cast throw ClassCastException.
     */
    private void addEntries(final Enumeration enu)
    {
        while (enu.hasMoreElements() == true)
        {
            Item item = (Item) enu.nextElement();
            this.addItem("", item);
        }
    }
    
    /**
     * SELECT, or CLOSE without touch input, opens the selected item's menu when the list has rows.
     * STATUS queues the player as a target, HELP queues the quick menu and CMD_MENU pops the view,
     * all returning 0. Other commands go to ListMenu, whose result is returned.
     */
    public final int handleCommand(Command command)
    {
        int result = 0;
        
        if (command == Command.STATUS)
        {
        	Player player = game.getGame();
            game.queueTarget(player);
        }
        else if (command == Command.HELP)
        {
            game.queueQuickMenu();
        }
        else if (command == Command.CMD_MENU)
        {
            game.popView();
        }
        else if ( (command == Command.SELECT) ||
                  ( (command == Command.CLOSE) &&
                    (canvas.isTouchEnabled() == false) ) )
        {
            if (super.hasNoItems() == false)
            {
                // The selected row's tag is cast to Item here, and the pending action becomes the
                // new menu's callback.
                ItemMenu itemMenu = new ItemMenu(this.game, 
                                                 (Item) this.getSelectedTag(),
                                                 this.holder,
                                                 this.target);
                itemMenu.setCallback(this.action);
                this.game.pushComponent(itemMenu);
            }
        }
        else if ( (command == Command.CANCEL) ||
            ( (command == Command.DISMISS) &&
              (canvas.isTouchEnabled() == false) ) )
        {
            // The action is dropped before delegating, so a later menu from this list gets no
            // callback unless setAction is called again.
            this.action = null;
            result = super.handleCommand(command);
        }
        else
        {
            result = super.handleCommand(command);
        }
        
        return result;
    }
    
    /**
     * An Item tag gets an InventoryListItem bound to holder and target; any other tag gets a plain
     * text row.
     */
    protected final ListItem createItem(final String key,
                                        final Object tag)
    {
        ListItem item = null;
        
        if (tag instanceof Item == true)
        {
            item = new InventoryListItem(key, this.holder, this.target);
        }
        else
        {
            item = new TextListItem(key);
        }
        
        return item;
    }
    
    /**
     * Appends matching items without clearing, so repeated calls add up rows; selection and title
     * are left unchanged.
     */
    public final void showItemsOf(final int type)
    {
        Vector itemsOfType = ItemFilter.filterByType(type, holder.getInventory());
        final Enumeration enu = itemsOfType.elements();
        addEntries(enu);
    }
    

    public final void showTitledItems(final String itemCategory)
    {
        Vector items = ItemFilter.filterByTag(itemCategory, 
                                                       this.holder.getInventory(), 
                                                       this.target);
        this.clearItems();
        final Enumeration enu = items.elements();
        this.addEntries(enu);
        this.selectFirstItem();
    
        // Without a trade target the details are hidden and the title shows carried weight over
        // capacity, e.g. "WEAPONS 12/40"; when trading, the details are shown and the title is
        // only the category.
        final String newTitle = Localiser.translate(itemCategory).toUpperCase();
        if (this.target == null)
        {
                this.hideDetails();
            this.setTitle(newTitle + " " +
                  this.holder.getInventory().getTotalWeight() + "/" +
                  this.holder.getCarryCapacity());
        }
        else
        {
            this.showDetails();
            this.setTitle(newTitle);
        }
    }
    
    public final void setAction(final ItemMenu.ItemAction itemAction)
    {
        this.action = itemAction;
    }
    
    /**
     * Trading shows the gold text; otherwise the translated "CARRYING" is followed by total weight
     * over carry capacity.
     */
    protected final String getSubtitle()
    {
        String text = "";
        if (target != null)
        {
            text = this.getGoldText();
        }
        else
        {
            text = Localiser.translate("CARRYING") + " " + 
            this.holder.getInventory().getTotalWeight() + "/" +
            this.holder.getCarryCapacity();
        }
        
        return text;
    }
}
