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

/**
 * Lists every command sorted by name. Selecting one clears its keys and captures the next
 * non-repeat key presses as its new binding.
 */
public final class KeyBindingMenu extends ListMenu {
    private Vector keyBindings = new Vector();

    private boolean capturingKey = false;

    static {
        Logger.createLogger("DefineKeysUI");
    }

    public KeyBindingMenu(GameHandler game) {
        super("", game, false);
        Command.listCommands(keyBindings);
        StringUtils.sortByString(keyBindings);

        setTitle(Localiser.translate("TITLE_COMMANDS"));
        showNextModal();
    }

    /**
     * modify shows an unset key as "[ ]" instead of "[?]". For commands with a second key, the
     * first key is always shown starred, and placeholders apply only to the second.
     */
    private String describeKey(Command command, boolean modify) {
        String s = command.getName() + ": ";
        if (command.hasSecondKey()) {
            s += ("*" + game.formatPointStart(command) + "*");
        } else if (command.isFirstKeySet()) {
            s += (game.formatPointStart(command));
        } else if (modify) {
            s += ("[ ]");
            modify = false;
        } else {
            s += ("[?]");
        }
        if (command.hasSecondKey()) {
            if (command.isLocked()) {
                s += (" *" + game.formatPointEnd(command) + "*");
            } else if (command.isSecondKeySet()) {
                s += (" " + game.formatPointEnd(command));
            } else if (modify) {
                s += (" [ ]");
            } else {
                s += (" [?]");
            }
        }
        if (command.hasSecondKey() && command.isLocked()) {
            // Locked two-key commands get a colour tag prefix and a translated locked suffix.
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
     * Only the previously selected command's row is described with modify set.
     */
    private void showNextModal() {
        Command command = (Command) getSelectedTag();
        clearItems();
        for (Enumeration e = keyBindings.elements(); e.hasMoreElements();) {
            Command temp = (Command) e.nextElement();
            addItem(describeKey(temp, temp == command), temp);
        }
    }

    @Override
    protected final int handleSelectedCommand() {
        // Both keys are cleared, so the following presses fill the binding from scratch.
        capturingKey = true;
        Command command = (Command) getSelectedTag();

        command.clearFirstKey();
        command.clearSecondKey();
        refreshItem(getSelectedIndex());
        return 0;
    }

    @Override
    public final boolean handleKey(KeyEvent keyEvent) {
        boolean result = true;

        // Repeat events are ignored but still reported as handled.
        if (!keyEvent.repeat) {
            if (capturingKey) {
                Command command = (Command) getSelectedTag();

                if (!command.isFirstKeySet()) {
                    command.setFirstKey(keyEvent.key);
                    // Commands without a separate second key store the same key twice, so a single
                    // press completes them.
                    if (!command.hasSecondKey()) {
                        command.setSecondKey(keyEvent.key);
                    }
                } else if (!command.isSecondKeySet()) {
                    command.setSecondKey(keyEvent.key);
                }

                refreshItem(getSelectedIndex());
                // Capture continues until both keys are set. Then the selection advances and all
                // bindings are saved; a save failure is only reported.
                capturingKey = command.isFirstKeySet() && command.isSecondKeySet() ? false : true;
                if (!capturingKey) {
                    selectNextItem();

                    try {
                        Command.save(game.getStorage());
                    } catch (Exception e) {
                        game.handleError("Unable to save keybindings", e);
                    }
                }
            } else {
                result = super.handleKey(keyEvent);
            }
        }

        return result;
    }
}
