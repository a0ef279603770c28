/*
 * Presents menu entries as rows of a list that fills the menu background, where each row carries a
 * tag object and rows tagged with a Command act as that command. Picking a row through the list
 * listener selects it and sends SELECT. handleCommand answers SELECT by re-dispatching the
 * selected row's Command tag through itself. On canvases without touch, command buttons are hidden
 * and their commands become rows instead, and ACTIVATE on a selected row behaves like SELECT. show
 * makes sure some row is selected before the list takes focus.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.button.TextButton;
import com.zendarix.ui.component.list.List;
import com.zendarix.ui.component.list.ListItem;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.ui.inventory.TextListItem;

/**
 * Menu screen that shows its entries in a selectable list.
 */
public class ListMenu extends MenuUI implements List.OnItemSelectedListener {
    private static LogInstance log = Logger.createLogger("ListMenuUI");
    
    private final List list;

    public ListMenu(String title, GameHandler game, boolean withDetails) {
        super(title, game, withDetails);
        this.list = new List(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
        this.list.setLineSpacing(1);
        // Picking a row in the list calls back into onItemSelected on this menu.
        this.list.setOnItemSelectedListener(this);
        this.background.addChild(this.list);
    }
    
    @Override
    public int handleCommand(Command command) {
        log.debug("handleCommand() " + command);
        // SELECT always goes to the selected row, while ACTIVATE does so only without touch input
        // and only when a row is selected.
        if ((command == Command.SELECT) ||
                ((command == Command.ACTIVATE) && !canvas.isTouchEnabled() && list.hasSelection()))
        {
            return handleSelectedCommand();
        }
        // Every other command, and ACTIVATE with no selection or with touch enabled, is left to
        // MenuUI.
        return super.handleCommand(command);
    }
    
    /**
     * Subclasses can override this to build a different row type, and the tag is set here so a
     * plain override still gets it.
     */
    protected ListItem createItem(String text, Object obj) {
        TextListItem item = new TextListItem(text);
        item.setTag(obj);
        return item;
    }
    
    // With touch input the command gets a button, otherwise it becomes a list entry
    protected final void addCommandButton(String text, Command command, TextButton button) {
        // The button is always hidden without touch, and the command is stored as the row's tag so
        // handleSelectedCommand can later re-dispatch it.
        boolean visible = canvas.isTouchEnabled();
        button.setVisibility(visible);
        if (visible) {
            setButton(button, command, text);
        } else {
            addItem(text, command);
        }
    }
    
    
    public final void addItems(String[] items) {
        for (int i = 0; i < items.length; i++) {
            addItem(items[i], null);
        }
    }
    
    /**
     * Returns 0 when nothing is selected or the tag is not a Command, otherwise whatever handling
     * that command returns.
     */
    protected int handleSelectedCommand() {
        Object selTag = getSelectedTag();
        if ((selTag != null) && selTag instanceof Command) {
            return handleCommand((Command) selTag);
        }
        return 0;
    }
    
    
    public final ListItem getItem(int index) {
        return this.list.getItemAt(index);
    }
    
    public final ListItem prependItem(String itemText) {
        ListItem listItem = createItem(itemText, null);
        // Prepended rows never carry a tag, even if an override of createItem assigned one.
        listItem.setTag(null);
        this.list.addItemFirst(listItem);
        setDirty();
        return listItem;
    }

    public final ListItem addItem(String itemText, Object obj) {
        ListItem listItem = createItem(itemText, obj);
        // Setting the tag again keeps obj on the row even when an overriding createItem ignores
        // it.
        listItem.setTag(obj);
        this.list.addItemLast(listItem);
        setDirty();
        return listItem;
    }

    public final void clearItems() {
        this.list.removeAll();
        setDirty();
    }

    public final ListItem addTextItem(String itemText) {
        return addItem(itemText, null);
    }

    public final void selectIndex(int selIdx) {
        this.list.select(selIdx);
        setDirty();
    }

    public final void resetLineSpacing(int spacing) {
        this.list.setLineSpacing(spacing);
    }
    
    @Override
    public UIComponent focus() {
        return this.list.focus();
    }
    
    public final String getSelectedText() {
        ListItem selected = this.list.getSelected();
        // Null when no row is selected.
        return selected != null ? selected.getText() : null;
    }

    public final Object getSelectedTag() {
        ListItem selected = this.list.getSelected();
        return selected != null ? selected.getTag() : null;
    }
    
    public final int getSelectedIndex() {
        return this.list.getSelectedIndex();
    }

    public final void selectFirstItem() {
        list.selectFirst();
        setDirty();
    }


    public final void selectNextItem() {
        list.selectNext();
    }
    
    @Override
    public void onItemSelected(ListItem item) {
        log.debug("onItemSelected()");
        // Going through selectIndex keeps the menu marked dirty after the list's own selection
        // change.
        selectIndex(list.getIndexOf(item));
        sendCommand(Command.SELECT);
    }

    public final boolean hasNoItems()
    {
        return this.list.isEmpty();
    }

    @Override
    public void show() {
        // An existing selection survives re-showing, and the first row is picked only when none is
        // selected; the list is focused before MenuUI shows the menu.
        if (!list.hasSelection()) {
            selectFirstItem();
        }
        list.focus();
        super.show();
    }
    
}
