/*
 * Loads a table of entity name and byte value pairs followed by all worlds, then answers questions
 * about the world tree. Parent links are not stored: getParent searches every world's tags on each
 * call, and the root, ancestor and depth methods build on it. Entities, themes and cells must be
 * loaded before load runs.
 */
package org.zendedor.dweller.data;

import com.zendarix.array.ArrayEnumerator;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
* This class creates and maintains instances of WorldData instances which are
* read from the game data file.
*/

public final class WorldDataHandler {
    private static WorldData[] worlds;
    /**
     * Parallel with entities: entityCounts[i] is the byte read next to the name that resolved to
     * entities[i].
     */
    private static byte[] entityCounts;
    private static EntityData[] entities;
    private static LogInstance log;

    static {
        log = Logger.createLogger("WorldDataHandler");
    }

    /**
     * Returns the first world in array order that has no parent, or null if the array is empty or
     * every world is tagged by another.
     */
    public static WorldData findRoot() {
        Enumeration worldEnum = enumerateWorlds();

        WorldData world;
        do {
            if (!worldEnum.hasMoreElements()) {
                return null;
            }

            world = (WorldData) worldEnum.nextElement();
        } while (getParent(world) != null);

        return world;
    }

    public static WorldData findWorld(String name) {
        for (int index = 0; index < worlds.length; ++index) {
            if (worlds[index].getName().equals(name)) {
                return worlds[index];
            }
        }

        return null;
    }

    /**
     * Walks upward and returns the first ancestor that has more than one tag. If there is none, it
     * returns the topmost world, or the given world itself when that world has no parent. It
     * assumes the tags form no cycle, since otherwise the walk never ends.
     */
    public static WorldData findAncestor(WorldData world) {
        WorldData current = world;
        WorldData parent;
        while ((parent = getParent(current)) != null) {
            if (parent.getTags().length > 1) {
                return parent;
            }
            current = parent;
        }

        return current;
    }

    public static final void load(DataInputStream stream) throws IOException {
        byte entityCount = stream.readByte();
        log.debug(new StringBuffer("initialize() entityCount = ").append(entityCount).toString());
        entityCounts = new byte[entityCount];
        entities = new EntityData[entityCount];

        for (int index = 0; index < entityCount; ++index) {
            byte value = stream.readByte();
            String entityName = stream.readUTF();
            log.debug(new StringBuffer("initialize() ").append(value).append(" = ").append(entityName).toString());
            entityCounts[index] = value;
            // Null if no entity has that id.
            entities[index] = EntityDataHandler.findEntity(entityName);
        }

        short worldCount = stream.readShort();
        worlds = new WorldData[worldCount];

        for (int index = 0; index < worldCount; ++index) {
            worlds[index] = new WorldData(stream);
            log.debug(worlds[index].getName());
        }

    }

    /**
     * Needs at least one world, since it starts from index 0. Ties keep the earlier world, and
     * chain depths are recomputed on every comparison.
     */
    public static WorldData findDeepestWorld() {
        WorldData deepest = worlds[0];

        for (int index = 0; index < worlds.length; ++index) {
            if (getChainDepth(worlds[index]) > getChainDepth(deepest)) {
                deepest = worlds[index];
            }
        }

        return deepest;
    }

    /**
     * Returns the first world that lists this world's name as a tag, so array order decides when
     * several do.
     */
    public static WorldData getParent(WorldData world) {
        Enumeration worldEnum = enumerateWorlds();

        WorldData candidate;
        do {
            if (!worldEnum.hasMoreElements()) {
                return null;
            }

            candidate = (WorldData) worldEnum.nextElement();
        } while (!candidate.hasTag(world.getName()));

        return candidate;
    }

    public static int getMaxChainLength() {
        return getChainDepth(findDeepestWorld());
    }

    /**
     * Counts the world itself plus each ancestor: with A tagging B and B tagging C, C gets 3 and A
     * gets 1.
     */
    public static int getChainDepth(WorldData world) {
        int depth = 1;

        while ((world = getParent(world)) != null) {
            ++depth;
        }

        return depth;
    }

    public static Enumeration enumerateWorlds() {
        return new ArrayEnumerator(worlds);
    }
}
