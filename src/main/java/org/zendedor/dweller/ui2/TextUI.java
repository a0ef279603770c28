/*
 * Sets up a list menu whose rows are plain TextListItem objects with no line spacing between them.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.logger.Logger;
import com.zendarix.ui.component.list.ListItem;

import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.ui.inventory.TextListItem;

public final class TextUI
    extends ListMenu {
    static {
        Logger.createLogger("TextUI");
    }

    public TextUI(String title, GameHandler game, boolean withDetails) {
        super(title, game, withDetails);
        
        this.resetLineSpacing(0);
    }

    @Override
    protected final ListItem createItem(String name, Object tag) {
        // Only the name is passed on to the row; the tag argument is not given to the item.
        return new TextListItem(name);
    }
}
