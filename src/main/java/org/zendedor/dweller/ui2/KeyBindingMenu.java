/*
 * Lets the player rebind the keys of every Command. The constructor loads all commands into
 * keyBindings, sorts them by string and fills the list. Selecting a row clears both bindings of
 * its command and sets capturingKey, so handleKey then takes the next non-repeated key presses as
 * the new bindings instead of navigating. Once both bindings are set, capture ends, the selection
 * moves to the next row and all commands are saved to the game storage.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.application.input.KeyEvent;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.list.ListItem;

import java.util.Enumeration;
import java.util.Vector;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.util.Localiser;
import org.zendedor.dweller.util.StringUtils;

public final class KeyBindingMenu extends ListMenu {
    /**
     * Holds every command in display order; each row's tag is one of these.
     */
    private Vector keyBindings = new Vector();

    /**
     * Set from a row selection until the selected command has both a primary and a secondary key.
     */
    private boolean capturingKey = false;

    static {
        Logger.createLogger("DefineKeysUI");
    }

    public KeyBindingMenu(GameHandler game) {
        super("", game, false);
        Command.fillAll(keyBindings);
        StringUtils.sortByString(keyBindings);

        setTitle(Localiser.translate("TITLE_COMMANDS"));
        showNextModal();
    }

    /**
     * Builds a row's text: the command text, then its primary description or a placeholder, then
     * the secondary part, which is added only when the primary is fixed. Fixed bindings are
     * wrapped in asterisks. "[ ]" marks a free slot being edited and "[?]" an unset one. Rows with
     * both bindings fixed are greyed with a colour tag and get a translated locked suffix.
     */
    private String describeKey(Command command, boolean modify) {
        String s = command.getText() + ": ";
        if (command.isPrimaryFixed()) {
            s += ("*" + game.getDescription(command) + "*");
        } else if (command.hasPrimary()) {
            s += (game.getDescription(command));
        } else if (modify) {
            s += ("[ ]");
            modify = false;
        } else {
            s += ("[?]");
        }
        if (command.isPrimaryFixed()) {
            if (command.isSecondaryFixed()) {
                s += (" *" + game.formatPointEnd(command) + "*");
            } else if (command.hasSecondary()) {
                s += (" " + game.formatPointEnd(command));
            } else if (modify) {
                s += (" [ ]");
            } else {
                s += (" [?]");
            }
        }
        if (command.isPrimaryFixed() && command.isSecondaryFixed()) {
            s = "{c:" + "787878" + "}" + s;
            s = s + " " + Localiser.translate("KEY_LOCKED");
        }
        return s;
    }

    private void refreshItem(int index) {
        ListItem item = getItem(index);
        item.setText(describeKey((Command) item.getTag(), true));
    }

    /**
     * Rebuilds every row, passing modify only for the command that was selected before the list
     * was cleared.
     */
    private void showNextModal() {
        Command command = (Command) getSelectedTag();
        clearItems();
        for (Enumeration e = keyBindings.elements(); e.hasMoreElements();) {
            Command temp = (Command) e.nextElement();
            addItem(describeKey(temp, temp == command), temp);
        }
    }

    /**
     * Both bindings are reset and the row is redrawn before any key arrives, so it shows empty
     * slots while capturing.
     */
    @Override
    protected final int handleSelectedCommand() {
        capturingKey = true;
        Command command = (Command) getSelectedTag();

        command.resetPrimary();
        command.resetSecondary();
        refreshItem(getSelectedIndex());
        return 0;
    }

    @Override
    public final boolean handleKey(KeyEvent keyEvent) {
        boolean result = true;

        // Repeated key events are ignored and still reported as handled.
        if (!keyEvent.repeat) {
            if (capturingKey) {
                Command command = (Command) getSelectedTag();

                if (!command.hasPrimary()) {
                    command.setPrimary(keyEvent.key);
                    // When the primary is not fixed, one press sets both bindings and ends
                    // capture.
                    if (!command.isPrimaryFixed()) {
                        command.setSecondary(keyEvent.key);
                    }
                } else if (!command.hasSecondary()) {
                    command.setSecondary(keyEvent.key);
                }

                refreshItem(getSelectedIndex());
                // Capture continues while either binding is still missing.
                capturingKey = command.hasPrimary() && command.hasSecondary() ? false : true;
                if (!capturingKey) {
                    selectNextItem();

                    try {
                        Command.save(game.getStorage());
                    } catch (Exception e) {
                        // A failed save goes to game.handleError; capture has already ended.
                        game.handleError("Unable to save keybindings", e);
                    }
                }
            } else {
                // Outside capture, keys go to ListMenu for normal list handling.
                result = super.handleKey(keyEvent);
            }
        }

        return result;
    }
}
