package org.zendedor.dweller.ui2;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.action.GameHandler;

/**
 * Forgets the key bindings the player has stored, for the settings row that restores the default
 * keys.
 */
public final class EventTracker {

    private static final LogInstance log = Logger.createLogger("EventTracker");

    private EventTracker() {
    }

    /**
     * Deletes the stored bindings ("cmds", written by Command.save) and sets the application's
     * default bindings again, so a following Command.load finds nothing and the defaults stay.
     */
    public static void clear() {
        log.debug("clear()");
        GameHandler game = GameHandler.getInstance();
        game.getStorage().delete("cmds");
        game.getApplication().initKeyBindings();
    }
}
