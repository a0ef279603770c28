/*
 * Shows one item with the actions the current situation allows, and carries them out. show
 * rebuilds the rows: a description first, then command rows and buttons chosen by whether an
 * ItemAction callback is waiting, whether the player is the source, and whether a trade target
 * exists. Each option row is tagged with a Command, and handleCommand turns SELECT into that tag
 * before dispatching to use, drop, quick-slot, trade or callback logic. Every buy and sell goes
 * through tryTransfer, which calls buyItem on the source with a unit price and a maximum amount.
 * Labels are translated into static fields by onReady, which the constructor calls.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.logger.Logger;
import com.zendarix.ui.component.text.Text;

import org.zendedor.dweller.action.Action;
import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.CanvasUtil;
import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.ui.buttons.SlotButton;
import org.zendedor.dweller.util.Localiser;

public final class ItemMenu extends ListMenu
{
    // cached translations
    private static String noMoneyLabel;
    private static String addToQuickSlotLabel;
    private static String removeFromQuickSlotLabel;
    private static String dropOneLabel;
    private static String dropAllLabel;
    private static String dropLabel;
    private static String useLabel;
    private static String useAllLabel;
    private static String useUntilFullHealthLabel;
    private static String removeLabel;
    private static String selectLabel;
    private static String buyLabel;
    private static String buyOneLabel;
    private static String sellLabel;
    private static String sellOneLabel;
    private static String buyAllLabel;
    private static String buyMaxLabel;
    private static String sellAllLabel;
    private static String sellAllButOneLabel;
    
    /**
     * Deferred action that needs a second item to be chosen. canPerform decides whether CONFIRM is
     * offered, and the result of performAction becomes the result of handleCommand.
     */
    static public interface ItemAction
    {
        public abstract int performAction(final Item item);
        
        public abstract boolean canPerform(final Item item);
    }
    
    /**
     * ItemAction that applies the stored item to the item picked second, then restores the picked
     * item's equipped and quick-slot state around that use.
     */
    static public final class TradeAction implements ItemAction
    {
        /**
         * The item being applied; set once at construction.
         */
        private Item item;
        
        public TradeAction(final Item tradeItem)
        {
            this.item = tradeItem;
        }
        
        public final int performAction(final Item dstItem)
        {
        	GameHandler game = GameHandler.getInstance();
        	Player player = game.getGame();
            // Quick-slot membership and index are read before anything changes, so the shortcut
            // can be re-added at the same index after the use.
            boolean equipped = player.hasShortcut(dstItem);
            int oldIndex = player.getQuickSlots().findSlot(dstItem);
            // When hasItem reports the picked item, it is removed before the use and used again
            // afterwards, with the unit that was actually affected.
            boolean isEquipped = player.hasItem(dstItem);
            if (isEquipped == true)
            {
                player.removeItem(dstItem);
            }
            Item used = null;
            // Only a non-stackable pile above one takes the splitOne path, so a single unit is
            // affected; e.g. quantity 3 of a non-stackable item is split, while quantity 1 or any
            // stackable pile uses dstItem itself.
            if (dstItem.getQuantity() > 1 && dstItem.isStackable() == false)
            {
                used = player.getInventory().splitOne(dstItem, 1);
            }
            else
            {
                used = dstItem;
            }
            // This call's return value alone is the action's result; the re-use and shortcut
            // restore below do not change it.
            int ret = player.useItem(game, this.item, used);
            if (isEquipped == true)
            {
                player.useItem(game, used);
            }
            if (equipped == true)
            {
                player.addShortcut(dstItem, oldIndex);
            }
            
            return ret;
        }
        
        public final boolean canPerform(final Item dstItem)
        {
            // Always true, so Select is offered for every item while a trade action waits.
            return true;
        }
    }
    
    /**
     * Item shown; its price and quantity are read afresh on each show and each command.
     */
    private Item item;
    /**
     * Creature offered as the owner; show compares it with the player to pick owner actions, and
     * buyItem is called on it for every transfer.
     */
    private Creature source;
    /**
     * Trade partner, or null outside trading; it sets the price and, when present, causes the icon
     * and price text to be created.
     */
    private Creature target;
    /**
     * Created only when target is non-null; show adds or removes it, together with priceText,
     * depending on whether source is a merchant.
     */
    private SlotButton icon;
    private Text priceText;
    /**
     * Pending action; when set, show offers only Select, and CMD_OK runs it once.
     */
    private ItemAction callback;
    
    static
    {
        Logger.createLogger("ItemMenuUI");
    }
    
    public ItemMenu(GameHandler gameHandler, Item displayItem, Creature sourceCreature, Creature targetCreature)
    {
        super(displayItem.getName(false), gameHandler, false);
        
        item = displayItem;
        source = sourceCreature;
        target = targetCreature;
        // onReady runs here, before the trade widgets are built, so the shared labels are filled
        // before show reads them.
        this.onReady();
        if (target != null)
        {
            // The icon shows the target's priority item and the text its quantity; with no such
            // item the text stays empty.
            Item equipItem = target.getInventory().findPriorityItem();
            icon = new SlotButton(equipItem);
            icon.setScale(CanvasUtil.getScale());
            priceText = new Text(WRAPCONTENT, Fonts.hugeFont);
            if (equipItem != null)
            {
                this.priceText.addText("" + equipItem.getQuantity());
            }
        }
    }

    /**
     * buyItem receives the price per unit and the most units to move; success closes this menu
     * with popView, failure returns to the map.
     */
    private void tryTransfer(Item dstItem, final int price, final int maxAmount)
    {
        if (this.source.buyItem(dstItem, this.target, price, maxAmount))
        {
            game.popView();
        }
        else
        {
            game.showMap();
        }
    }
    
    public final int handleCommand(Command command)
    {
        int resultCode = 0;
        final Level level = game.getWorldMap();
        final Player player = game.getGame();
        // Price and quantity are read once on entry, so every branch below uses the values from
        // before the command ran.
        final int price = this.item.getPrice(this.target);
        final int doCount = this.item.getQuantity();
        
        if ( (command == Command.SELECT) ||
             ( (command == Command.CLOSE) &&
               (canvas.isTouchEnabled() == false) ) )
        {
            // A selected row is replaced by its Command tag, so rows and buttons pass through the
            // same chain below.
            command = (Command) this.getSelectedTag();
        }
        
        if ( (command == Command.CMD_MENU) ||
             ( (command == Command.DISMISS) &&
               (canvas.isTouchEnabled() == false) ) ||
             (command == Command.CANCEL) ||
             (command == Command.CMD_BACK) )
        {
            game.popView();
        }
        else if (command == Command.CMD_USE)
        {
            game.showMap();
            resultCode = player.useItem(game, this.item);
        }
        else if (command == Command.MENU_USEALL)
        {
            game.showMap();
            // Use until we run out of this item.
            resultCode = 0;
            // The loop ends once the quantity reaches zero or the inventory no longer contains the
            // item; resultCode keeps only the last use's result.
            while ( (this.item.getQuantity() > 0) &&
                    (player.getInventory().contains((Entity) this.item) == true) )
            {
            	resultCode = player.useItem(game, this.item);
            }
        }
        else if (command == Command.MENU_USEUNTILFULLHEALTH)
        {
            game.showMap();
            // Use until either we're full or out of this item
            while ( (player.isDamaged() == true) && 
                    (this.item.getQuantity() > 0) &&
                    (player.getInventory().contains((Entity) this.item) == true) )
            {
            	resultCode = player.useItem(game, this.item);
            }
        }
        else if (command == Command.CMD_DROPONE)
        {
            game.showMap();
            resultCode = player.dropItem(level, this.item, 1);
        }
        else if (command == Command.MENU_DROPALL)
        {
            game.showMap();
            resultCode = player.dropItem(level, this.item);
        }
        else if (command == Command.MENU_SELL_ALL_BUT_ONE)
        {
            // Moves one fewer than the pile; e.g. 5 units at price 10 allow at most 4 to go.
            this.tryTransfer(this.item, price, doCount - 1);
        }
        else if (command == Command.CMD_REMOVE)
        {
            game.showMap();
            resultCode = player.removeItem(this.item);
        }
        else if (command == Command.MENU_ADDTOQUICKSLOT)
        {
            game.showMap();
            // Nothing is added when no quick slot is empty.
            if (player.getQuickSlots().hasEmptySlot() == true)
            {
                player.addShortcut(this.item);
            }
        }
        else if (command == Command.MENU_REMOVEFROMQUICKSLOT)
        {
            game.showMap();
            player.removeShortcut(this.item);
        }
        else if ( (command == Command.MENU_SELL_ALL) ||
                  (command == Command.MENU_BUYALL) )
        {
            this.tryTransfer(this.item, price, doCount);
        }
        else if (command == Command.MENU_BUYMAX)
        {
            // Whole units the target's gold pays for: 100 gold at price 30 gives 3, since integer
            // division drops the remainder.
            final int max = this.target.getGold() / price;
            this.tryTransfer(this.item, price, max);
        }
        else if ( (command == Command.MENU_SELL_ONE) ||
                  (command == Command.CMD_BUYONE) ||
                  (command == Command.MENU_SELL) ||
                  (command == Command.MENU_BUY) )
        {
            // Each of these four commands moves a single unit.
            this.tryTransfer(this.item, price, 1);
        }
        else if (command == Command.CMD_OK)
        {
            game.showMap();
            if (this.callback != null)
            {
                // The callback runs once and is then cleared, so a second CMD_OK only shows the
                // map.
                resultCode = this.callback.performAction(this.item);
                this.callback = null;
            }
        }
        else
        {
            // Any other command, including a SELECT row tag not matched above, goes to ListMenu.
            resultCode = super.handleCommand(command);
        }
        
        return resultCode;
    }
    
    public final void setCallback(final ItemAction actionCallback)
    {
        this.callback = actionCallback;
    }
    
    protected final String getSubtitle()
    {
        return this.getGoldText();
    }
    
    /**
     * Every call translates all the labels again into the static fields, so each menu built
     * afterwards reads the latest translations.
     */
    public final void onReady()
    {
        super.onReady();

        ItemMenu.dropOneLabel = Localiser.translate("MENU_DROPONE");
        ItemMenu.dropAllLabel = Localiser.translate("MENU_DROPALL");
        ItemMenu.dropLabel = Localiser.translate("MENU_DROP");
        ItemMenu.useLabel = Localiser.translate("MENU_USE");
        ItemMenu.useAllLabel = Localiser.translate("MENU_USEALL");
        ItemMenu.useUntilFullHealthLabel = Localiser.translate("MENU_USEUNTILFULLHEALTH");
        Localiser.translate("MENU_ACTIVATE");
        ItemMenu.removeLabel = Localiser.translate("MENU_REMOVE");
        Localiser.translate("MENU_EXAMINE");
        ItemMenu.selectLabel = Localiser.translate("MENU_SELECT");
        Localiser.translate("MENU_BACK");
        ItemMenu.buyLabel = Localiser.translate("MENU_BUY");
        ItemMenu.buyOneLabel = Localiser.translate("MENU_BUYONE");
        ItemMenu.sellLabel = Localiser.translate("MENU_SELL");
        ItemMenu.sellOneLabel = Localiser.translate("MENU_SELLONE");
        ItemMenu.buyAllLabel = Localiser.translate("MENU_BUYALL");
        ItemMenu.buyMaxLabel = Localiser.translate("MENU_BUYMAX");
        ItemMenu.sellAllLabel = Localiser.translate("MENU_SELLALL");
        ItemMenu.sellAllButOneLabel = Localiser.translate("MENU_SELLALLBUTONE");
        ItemMenu.noMoneyLabel = Localiser.translate("MENU_NOMONEY");
        ItemMenu.addToQuickSlotLabel = Localiser.translate("MENU_ADDTOQUICKSLOT");
        ItemMenu.removeFromQuickSlotLabel = Localiser.translate("MENU_REMOVEFROMQUICKSLOT");
    }
    
    public final void hide()
    {
        super.hide();
    }

    /**
     * The trade widgets are placed only when target is non-null, which matches the constructor
     * creating them only in that case: icon at bottom left with a margin of 5, price text 5 to its
     * right and centred on it.
     */
    protected final void layoutChildren()
    {
        super.layoutChildren();

        if (this.target != null)
        {
            this.icon.alignParentLeft(5).alignParentBottom(5);
            this.priceText.positionRightOf(this.icon, 5).centerVertically(this.icon);
        }
    }
    
    /**
     * Rebuilds every row on each show. Row 0 is the description, which compares the item with the
     * player's equipment item of the same slot type.
     */
    public final void show()
    {
        // Every row is rebuilt, so changes in quantity or price since the last show are reflected.
        this.clearItems();
        
        Player player = game.getGame();
        Item firstItem = player.getEquipment().getBySlotType(this.item.getSlot());
        
        prependItem(EntityInfoUI.describeItem(this.item, firstItem, player));

        // The primary button defaults to back; drop buttons below can put another command on it.
        setButtonCommand(this.primaryButton, Command.CMD_BACK);
        
        final int doCount = this.item.getQuantity();
        final int price = this.item.getPrice(this.target);

        // The branches are exclusive and checked in order: pending callback, then the player as
        // source of a non-ability item, then any trade target. An ability with no callback and no
        // target gets only the description row.
        if (this.callback != null)
        {
            // An item action is waiting for its target item.
            
            if (callback.canPerform(this.item) == true)
            {
                this.addCommandButton(ItemMenu.selectLabel, 
                                      Command.CMD_OK,
                                      this.secondaryButton);
            }
        }
        else if (this.source == player && item.isAbility() == false)
        {
            // Without a trade target the player's own item gets use, quick-slot, drop and sell
            // options.
            if (this.target == null)
            {
                // When canEquip is false, a single failure text row replaces all use and
                // quick-slot options; drop and sell rows still follow.
                if (player.canEquip(this.item) == true)
                {
                    // An item that hasItem reports can be removed if removable and used if it has
                    // USE or is consumable; any other item offers use unless equip is blocked.
                    if (player.hasItem(this.item) == true)
                    {
                        if (this.item.isRemovable() == true)
                        {
                            this.addCommandButton(ItemMenu.removeLabel, 
                                                  Command.CMD_REMOVE,
                                                  this.secondaryButton);
                        }
                        if (this.item.hasAction(Action.USE) ||
                            this.item.isConsumable() == true)
                        {
                            this.addCommandButton(ItemMenu.useLabel, 
                                                  Command.CMD_USE,
                                                  this.secondaryButton);
                        }
                    }
                    else
                    {
                        if (this.item.isEquipBlocked() == false)
                        {
                            this.addCommandButton(ItemMenu.useLabel, 
                                                  Command.CMD_USE,
                                                  this.secondaryButton);
                        }
                    }
                    // USE_ALL is for items used up by using them (its loop ends when none are
                    // left); USE_UNTIL_FULL additionally needs an EAT action.
                    if (this.item.isConsumable() == true)
                    {
                    	this.addItem(ItemMenu.useAllLabel,
                    	        Command.MENU_USEALL);
                        if (this.item.hasAction(Action.EAT) == true)
                        {
                        	this.addItem(ItemMenu.useUntilFullHealthLabel,
                        	        Command.MENU_USEUNTILFULLHEALTH);
                        }
                    }
                    // An item already on a quick slot gets a remove row; otherwise a consumable or
                    // stackable item gets an add row only while a slot is empty.
                    if (player.getQuickSlots().isEquipped(this.item) == true)
                    {
                        this.addItem(ItemMenu.removeFromQuickSlotLabel,
                                     Command.MENU_REMOVEFROMQUICKSLOT);
                    }
                    else if ( (player.getQuickSlots().hasEmptySlot() == true) &&
                              ( (this.item.isConsumable() == true) ||
                                (this.item.isStackable() == true) ) )
                    {
                        this.addItem(ItemMenu.addToQuickSlotLabel,
                                     Command.MENU_ADDTOQUICKSLOT);
                    }
                }
                else
                {
                    this.addTextItem(Localiser.format("ACTION_USE_FAILED",
                                     this.item.getDisplayName(false)));
                }
                // A pile above one gets drop-one on the primary button plus a drop-all row; a
                // single item gets a plain drop button issuing the same CMD_DROPONE.
                if (this.item.isDroppable() == true)
                {
                    if (doCount  > 1)
                    {
                        this.addCommandButton(ItemMenu.dropOneLabel, 
                                              Command.CMD_DROPONE,
                                              this.primaryButton);
                        this.addItem(ItemMenu.dropAllLabel, 
                                              Command.MENU_DROPALL);
                    }
                    else
                    {
                        this.addCommandButton(ItemMenu.dropLabel, 
                                              Command.CMD_DROPONE,
                                              this.primaryButton);
                    }
                }
                
                // Sell labels show total gold. For 4 units at price 10, sell one is labelled 10;
                // if hasItem holds, the count being above 2 gives sell all but one at 30,
                // otherwise sell all at 40.
                if (doCount > 1)
                {
                    this.addItem(ItemMenu.sellOneLabel + " - " + price + ' ' +
                                 Localiser.translate("GOLD"),
                                 Command.MENU_SELL_ONE);

                    if ((this.source.hasItem(this.item) == true) &&
                        (doCount > 2))
                    {
                        this.addItem(ItemMenu.sellAllButOneLabel + " - " + 
                                     price * (doCount - 1) + ' ' +
                                     Localiser.translate("GOLD"),
                                     Command.MENU_SELL_ALL_BUT_ONE);
                    }
                    else
                    {
                        this.addItem(ItemMenu.sellAllLabel + " - " + 
                                     price * doCount + ' ' +
                                     Localiser.translate("GOLD"),
                                     Command.MENU_SELL_ALL);
                    }
                }
                else
                {
                    this.addItem(ItemMenu.sellLabel + " - " + price + ' ' +
                                 Localiser.translate("GOLD"),
                                 Command.MENU_SELL);

                }
            }
            else if (this.item.isSellable() == true)
            {
                if (doCount > 1)
                {
                    this.addCommandButton(ItemMenu.sellOneLabel + " - " + 
                                          price + ' ' +
                                          Localiser.translate("GOLD"),
                                          Command.MENU_SELL_ONE,
                                          this.secondaryButton);

                    if ((this.source.hasItem(this.item) == true) &&
                        (doCount > 2))
                    {
                        this.addItem(ItemMenu.sellAllButOneLabel + " - " + 
                                     price * (doCount - 1) + ' ' +
                                     Localiser.translate("GOLD"),
                                     Command.MENU_SELL_ALL_BUT_ONE);
                    }
                    else
                    {
                        this.addItem(ItemMenu.sellAllLabel + " - " + 
                                     price * doCount + ' ' +
                                     Localiser.translate("GOLD"),
                                     Command.MENU_SELL_ALL);
                    }
                }
                else
                {
                    this.addCommandButton(ItemMenu.sellLabel + " - " + 
                                          price + ' ' +
                                          Localiser.translate("GOLD"),
                                          Command.MENU_SELL,
                                          this.secondaryButton);
                }
            }
        }
        else if (this.target != null)
        {
            this.addCommandButton(Localiser.translate("CMD_BACK"), Command.CMD_BACK, this.primaryButton);
            
            final int space = this.target.getGold();
            
            // Checks run in order: the target can equip the item, its inventory has room, then the
            // source is a merchant and one unit is affordable. The first check that fails shows a
            // single text row.
            if (this.target.canEquip(this.item) == false)
            {
                this.addTextItem(Localiser.format("ACTION_USE_FAILED", 
                                                            this.item.getDisplayName(false)));
            }
            else
            {
                if (this.target.getInventory().canCarry(this.item) == false)
                {
                    this.addTextItem(Localiser.format("ACTION_BUY_INVENTORYFULL",
                                                                this.item.getDisplayName(false)));
                }
                else if ((this.source.isMerchant() == true) && (space >= price))
                {
                    if (doCount > 1)
                    {
                        this.addCommandButton(ItemMenu.buyOneLabel + " - " + 
                                              price + ' ' +
                                              Localiser.translate("GOLD"),
                                              Command.CMD_BUYONE,
                                              this.secondaryButton);

                        // Buy all appears when the whole pile is affordable, otherwise buy max;
                        // e.g. 5 units at price 30 with 100 gold cost 150, so buy max (3) is
                        // offered for 90.
                        if (price * doCount <= space)
                        {
                            this.addItem(ItemMenu.buyAllLabel + " - " + 
                                         doCount * price + ' ' +
                                         Localiser.translate("GOLD"),
                                         Command.MENU_BUYALL);
                        }
                        else
                        {
                            final int max = space / price;
                            this.addItem(ItemMenu.buyMaxLabel + " (" + max + ") - " +
                                         max * price + ' ' +
                                         Localiser.translate("GOLD"),
                                         Command.MENU_BUYMAX);
                        }
                    }
                    else
                    {
                        // A single item is labelled "buy" but issues BUY_ONE, which handleCommand
                        // treats like BUY.
                        this.addCommandButton(ItemMenu.buyLabel + " - " + 
                                              price + ' ' +
                                              Localiser.translate("GOLD"),
                                              Command.CMD_BUYONE,
                                              this.secondaryButton);
                    }
                }
                else
                {
                    this.addTextItem(ItemMenu.noMoneyLabel);
                }
            }
            // The icon and price text are attached to the background only for a merchant source
            // and removed otherwise.
            if (this.source.isMerchant() == true)
            {
                this.background.addChild(this.icon);
                this.background.addChild(this.priceText);
            }
            else
            {
                this.background.removeChild(this.icon);
                this.background.removeChild(this.priceText);
            }
        }
        
        // The base show runs after all rows exist, and index 1 then selects the first option row
        // rather than the description.
        super.show();
        this.selectIndex(1);
    }
}
