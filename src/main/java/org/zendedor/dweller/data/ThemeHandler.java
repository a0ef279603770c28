/*
 * Reads a signed-byte count of themes, so at most 127, and serves lookups by exact name.
 */
package org.zendedor.dweller.data;

import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.IOException;

/**
* Maintains a list of Theme instances, which are loaded from the game data
* file.
*/

public final class ThemeHandler {
    private static Theme[] themes;

    static {
        Logger.createLogger("ThemeHandler");
    }

    /**
     * Scans linearly and returns null when no theme matches; WorldData then stores that null as
     * its theme.
     */
    public static Theme findTheme(String name) {
        for (int index = 0; index < themes.length; ++index) {
            if (themes[index].name.equals(name)) {
                return themes[index];
            }
        }

        return null;
    }

    /**
     * Must run before WorldDataHandler.load, because each world resolves its theme name here.
     */
    public static final void load(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        themes = new Theme[count];

        for (int index = 0; index < count; ++index) {
            themes[index] = new Theme(stream);
        }

    }
}
