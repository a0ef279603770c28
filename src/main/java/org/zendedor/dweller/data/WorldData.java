/*
 * Holds one world read from a binary stream in constructor order, with its theme and cells
 * resolved by name at construction. Its tags double as the names of child worlds: getLinkedLevel
 * turns a tag into a world, and WorldDataHandler.getParent treats a world's parent as the one
 * whose tags contain its name. The feature and decoration getters pick a random element on each
 * call.
 */
package org.zendedor.dweller.data;

import com.zendarix.array.ArrayEnumerator;

import org.zendedor.dweller.util.Localiser;
import org.zendedor.dweller.util.Rng;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
* Instances of this class are created when world data is read from the game
* data file.
*/

public final class WorldData {
    private final String name;
    private final String description;
    private final Theme theme;
    private final String[] notes;
    private String[] tags;
    private int rarity;
    private CellData[] entryFeatures;
    private CellData[] exitFeatures;
    private int maxLevels;
    private CellData[] decorations;
    private CellData entryTile;
    private CellData exitTile;
    private int minDepth;
    private int maxDepth;
    private byte flags;
    private static final String[] flagNames = new String[] { "NONE", "PERMALIGHT", "NOSTAIRSPAWN"};

    /**
     * Reads name, description and theme name, then byte-counted lists of notes, tags, entry
     * features, exit features and decorations, interleaved with the rarity and max levels ints. It
     * ends with the entry and exit tile names, the min and max depth ints and the flags byte.
     * Themes and cells must be loaded first.
     */
    public WorldData(DataInputStream stream) throws IOException {
        this.name = stream.readUTF();
        this.description = stream.readUTF();
        this.theme = ThemeHandler.findTheme(stream.readUTF());
        byte count = stream.readByte();
        this.notes = new String[count];

        int index;
        for (index = 0; index < count; ++index) {
            this.notes[index] = stream.readUTF();
        }

        count = stream.readByte();
        this.tags = new String[count];

        for (index = 0; index < count; ++index) {
            this.tags[index] = stream.readUTF();
        }

        this.rarity = stream.readInt();
        count = stream.readByte();
        this.entryFeatures = new CellData[count];

        for (index = 0; index < count; ++index) {
            this.entryFeatures[index] = CellDataHandler.getCell(stream.readUTF());
        }

        count = stream.readByte();
        this.exitFeatures = new CellData[count];

        for (index = 0; index < count; ++index) {
            this.exitFeatures[index] = CellDataHandler.getCell(stream.readUTF());
        }

        this.maxLevels = stream.readInt();
        count = stream.readByte();
        this.decorations = new CellData[count];

        for (index = 0; index < count; ++index) {
            this.decorations[index] = CellDataHandler.getCell(stream.readUTF());
        }

        this.entryTile = CellDataHandler.getCell(stream.readUTF());
        this.exitTile = CellDataHandler.getCell(stream.readUTF());
        this.minDepth = stream.readInt();
        this.maxDepth = stream.readInt();
        this.flags = stream.readByte();
    }

    /**
     * Returns the first tag position whose world is this exact instance, or -1. Each step rescans
     * all worlds, so the cost grows with tags times worlds.
     */
    public final int indexOfLevel(WorldData world) {
        for (int index = 0; index < this.tags.length; ++index) {
            if (this.getLinkedLevel(index) == world) {
                return index;
            }
        }

        return -1;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Returns null when the tag names no world.
     */
    public final WorldData getLinkedLevel(int index) {
        return WorldDataHandler.findWorld(this.tags[index]);
    }

    public final boolean hasTag(String tag) {
        Enumeration tagEnum = new ArrayEnumerator(this.tags);

        while (tagEnum.hasMoreElements()) {
            if (((String) tagEnum.nextElement()).equals(tag)) {
                return true;
            }
        }

        return false;
    }

    public final String getDescription() {
        return Localiser.translate(this.description);
    }

    public final Theme getTheme() {
        return this.theme;
    }

    /**
     * Returns the internal array itself, so changes made by callers alter this world.
     */
    public final String[] getNotes() {
        return this.notes;
    }

    public final int getRarity() {
        return this.rarity;
    }

    public final CellData getEntryFeature() {
        // Makes a random choice through Rng on each call, so repeated calls can differ.
        return (CellData) Rng.randomObject(this.entryFeatures);
    }

    public final CellData getExitFeature() {
        return (CellData) Rng.randomObject(this.exitFeatures);
    }

    public final int getMaxLevels() {
        return this.maxLevels;
    }

    public final CellData getDecoration() {
        return (CellData) Rng.randomObject(this.decorations);
    }

    public final CellData getEntryTile() {
        return this.entryTile;
    }

    public final CellData getExitTile() {
        return this.exitTile;
    }

    public final int getMinDepth() {
        return this.minDepth;
    }

    public final int getMaxDepth() {
        return this.maxDepth;
    }

    /**
     * Scans every world's tags, so the cost grows with the number of worlds.
     */
    public final boolean isRoot() {
        return WorldDataHandler.getParent(this) == null;
    }

    /**
     * Bit 1 keeps the level lit and bit 2 suppresses stair spawns; flags = 3 sets both.
     */
    public final boolean isPermaLight() {
        return (this.flags & 1) != 0 ? true : false;
    }

    public final boolean hasNoStairsSpawn() {
        return (this.flags & 2) != 0 ? true : false;
    }

    public final String[] getTags() {
        return this.tags;
    }

    public final WorldData getParent() {
        return WorldDataHandler.getParent(this);
    }

    /**
     * A world with no tags links to no child worlds.
     */
    public final boolean hasTags() {
        return this.tags.length > 0;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
