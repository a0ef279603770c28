/*
 * Holds a fixed table of fifteen colours that callers look up by position through colorAt.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.ui.Color;

public final class ColorPalette {
    private static Color[] colors = {
        Color.BLACK,
        Color.DARKGREY,
        Color.MEDIUMGREY,
        Color.LIGHTGREY,
        Color.WHITE,
        Color.RED,
        Color.GREEN,
        Color.BLUE,
        Color.YELLOW,
        Color.PURPLE,
        Color.BROWN,
        Color.DARKGREEN,
        Color.DARKBLUE,
        Color.ALMOSTBLACK,
        Color.DARKBROWN
    };

    static {
        String[] colorNames = {
            "BLACK",
            "DARKGREY",
            "MEDIUMGREY",
            "LIGHTGREY",
            "WHITE",
            "RED",
            "GREEN",
            "BLUE",
            "YELLOW",
            "PURPLE",
            "BROWN",
            "DARKGREEN",
            "DARKBLUE",
            "ALMOSTBLACK",
            "DARKBROWN"
        };
    }

    /**
     * Valid indexes are 0 to 14, where 0 is black and 14 is dark brown; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Color colorAt(int index) {
        return ColorPalette.colors[index];
    }
}
