/*
 * Describes a level theme: a name, wall, floor and door cells resolved by name through
 * CellDataHandler, and a music string.
 */
package org.zendedor.dweller.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
* Instances of this class are created when theme data is read from the game
* data file.
*/

public final class Theme {
    public static final Theme EMPTY = new Theme("", "", "", "", "");
    public final String name;
    public final CellData wallTile;
    public final CellData floorTile;
    public final CellData doorTile;
    public final String music;

    public Theme(DataInputStream stream) throws IOException {
        // Java evaluates arguments left to right, so the stream order is name, wall, floor, door,
        // music. Cell data must already be loaded because the names resolve immediately.
        this(stream.readUTF(), stream.readUTF(), stream.readUTF(), stream.readUTF(), stream.readUTF());
    }

    private Theme(String name, String wallName, String floorName, String doorName, String music) {
        this.name = name;
        this.wallTile = CellDataHandler.getCell(wallName);
        this.floorTile = CellDataHandler.getCell(floorName);
        this.doorTile = CellDataHandler.getCell(doorName);
        this.music = music;
    }
}
