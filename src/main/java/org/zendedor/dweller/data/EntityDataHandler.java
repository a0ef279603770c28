/*
 * Loads monster, item and terrain definitions from three binary streams into static arrays, then
 * serves lookups by index, by kind byte and by id. Call load before anything else, because every
 * getter and search reads the arrays that load fills, and those arrays are null until then. Items
 * are read before monsters and terrain because the variant references of those two resolve names
 * through findItem. After reading, items and monsters are sorted by priority and all three lists
 * are joined into allEntities, which findEntity and tickAll scan.
 */
package org.zendedor.dweller.data;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.shape.Effect;

import java.io.DataInputStream;
import java.io.IOException;

/**
* Maintains a static list (cache) of all EntityData instances that are loaded
* from the game data file.
*/

public final class EntityDataHandler {
    /**
     * Sorted by ascending priority at the end of load, so item indices follow priority rather than
     * file order.
     */
    private static EntityData[] items;
    /**
     * Sorted the same way as items; terrain keeps file order.
     */
    private static EntityData[] monsters;
    private static EntityData[] terrain;
    /**
     * Holds monsters first, then items, then terrain; with 2 monsters and 3 items, terrain entries
     * start at index 5.
     */
    private static EntityData[] allEntities;
    /**
     * Indexed by the kind byte from the data files, so it holds every kind a signed byte can
     * name (0 to 127).
     */
    private static EntityData[][] entitiesByKind;
    private static LogInstance log;

    static {
        log = Logger.createLogger("EntityDataHandler");
    }

    /**
     * Searches the terrain array for the player's data by reference identity rather than by id,
     * returning -1 when it is absent.
     */
    public static final int indexOf(Player player) {
        for (int index = 0; index < terrain.length; index++) {
            if (terrain[index] == player.getData()) {
                return index;
            }
        }

        return -1;
    }

    public static final EntityData getItem(int index) {
        return items[index];
    }

    /**
     * Looks up by kind, then by position within that kind's group in file order, since only the
     * flat items and monsters arrays get sorted.
     */
    public static final EntityData getDefaultEntity(int kind, int index) {
        return entitiesByKind[kind][index];
    }

    /**
     * Scans in allEntities order, so an id shared by a monster and an item returns the monster;
     * returns null when nothing matches.
     */
    public static final EntityData findEntity(String name) {
        for (int index = 0; index < allEntities.length; index++) {
            if (allEntities[index].id.equals(name)) {
                return allEntities[index];
            }
        }

        return null;
    }

    public static final void load(
        DataInputStream monsterStream, DataInputStream itemStream, DataInputStream terrainStream
    ) throws IOException {

        log.debug("Loading entity data");
        int itemIndex = 0;
        // Each stream starts with a short total that must equal the sum of its group counts;
        // otherwise slots stay null and later scans fail on them, or writing runs past the array.
        monsters = new EntityData[monsterStream.readShort()];
        items = new EntityData[itemStream.readShort()];
        terrain = new EntityData[terrainStream.readShort()];
        allEntities = new EntityData[monsters.length + items.length + terrain.length];
        entitiesByKind = new EntityData[128][];

        int group;
        int entry;
        // Group and entry counts are signed bytes, so each is at most 127, and a negative value
        // makes array creation throw.
        byte itemGroupCount = itemStream.readByte();
        for (group = 0; group < itemGroupCount; ++group) {
            byte kind = itemStream.readByte();
            byte effectCount = itemStream.readByte();
            // One effects array is shared by every item of the group, so a change made through one
            // item shows on all of them.
            Effect[] effects = new Effect[effectCount];

            for (int effect = 0; effect < effectCount; ++effect) {
                effects[effect] = EffectDataHandler.getByIndex(itemStream.readByte());
            }

            byte entityCount = itemStream.readByte();
            // A later group with the same kind replaces this array, so entitiesByKind keeps only
            // the last group read for each kind.
            entitiesByKind[kind] = new EntityData[entityCount];

            for (entry = 0; entry < entityCount; ++entry) {
                EntityData entity = new EntityData(itemStream, kind);
                entity.effects = effects;
                items[itemIndex] = entity;
                entitiesByKind[kind][entry] = entity;
                ++itemIndex;
            }
        }

        int monsterIndex = 0;
        byte monsterGroupCount = monsterStream.readByte();

        for (group = 0; group < monsterGroupCount; ++group) {
            byte kind = monsterStream.readByte();
            byte entityCount = monsterStream.readByte();
            entitiesByKind[kind] = new EntityData[entityCount];

            for (entry = 0; entry < entityCount; ++entry) {
                EntityData entity = new EntityData(monsterStream, kind);
                monsters[monsterIndex] = entity;
                entitiesByKind[kind][entry] = entity;
                // Variant names resolve against items, which is why the item stream is read first.
                readEntityRefs(entity, monsterStream);
                ++monsterIndex;
            }
        }

        int terrainIndex = 0;
        byte terrainGroupCount = terrainStream.readByte();

        for (group = 0; group < terrainGroupCount; ++group) {
            byte kind = terrainStream.readByte();
            byte entityCount = terrainStream.readByte();
            entitiesByKind[kind] = new EntityData[entityCount];

            for (entry = 0; entry < entityCount; ++entry) {
                EntityData entity = new EntityData(terrainStream, kind);
                terrain[terrainIndex] = entity;
                entitiesByKind[kind][entry] = entity;
                readEntityRefs(entity, terrainStream);
                ++terrainIndex;
            }
        }

        itemStream.close();
        monsterStream.close();
        terrainStream.close();
        sortByPriority(items);
        sortByPriority(monsters);

        for (short index = 0; index < monsters.length; ++index) {
            allEntities[index] = monsters[index];
        }

        for (short index = 0; index < items.length; ++index) {
            allEntities[monsters.length + index] = items[index];
        }

        for (short index = 0; index < terrain.length; ++index) {
            allEntities[monsters.length + items.length + index] = terrain[index];
        }

        log.debug("Done loading entity data");
    }

    /**
     * Reads a signed byte count, then for each variant a UTF item name resolved through findItem
     * (null if no item has that id) and a short stored at the same index in variantIds.
     */
    private static final void readEntityRefs(EntityData entity, DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        entity.variants = new EntityData[count];
        entity.variantIds = new short[count];

        for (int index = 0; index < count; ++index) {
            String itemName = stream.readUTF();
            entity.variants[index] = findItem(itemName);
            entity.variantIds[index] = stream.readShort();
        }
    }

    /**
     * Sorts in place by ascending priority with an exchange sort that is not stable. Example
     * [3,1,2]: first=0 swaps 3 and 1, giving [1,3,2]; first=1 swaps 3 and 2, giving [1,2,3].
     */
    private static final void sortByPriority(EntityData[] entities) {
        for (int first = 0; first < entities.length; ++first) {
            for (int second = first + 1; second < entities.length; ++second) {
                if (entities[first].priority > entities[second].priority) {
                    EntityData swap = entities[first];
                    entities[first] = entities[second];
                    entities[second] = swap;
                }
            }
        }
    }

    /**
     * Compares by id rather than by reference, so a different instance with a matching id still
     * counts.
     */
    public static final boolean containsMonster(EntityData entity) {
        boolean found = false;

        for (int index = 0; index < monsters.length; ++index) {
            if (monsters[index].id.equals(entity.id)) {
                found = true;
                break;
            }
        }

        return found;
    }

    public static final EntityData[] getMonsters() {
        return monsters;
    }

    public static final EntityData findMonster(String name) {
        for (int index = 0; index < monsters.length; ++index) {
            if (monsters[index].id.equals(name)) {
                return monsters[index];
            }
        }

        return null;
    }

    public static final EntityData[] getItems() {
        return items;
    }

    public static final EntityData[] getEntitiesByKind(int kind) {
        return entitiesByKind[kind];
    }

    public static final int getItemCount() {
        return items.length;
    }

    public static final EntityData findItem(String name) {
        for (int index = 0; index < items.length; ++index) {
            if (items[index].id.equals(name)) {
                return items[index];
            }
        }

        return null;
    }

    public static final EntityData getMonster(int index) {
        return monsters[index];
    }

    public static final int getMonsterCount() {
        return monsters.length;
    }

    public static final EntityData getTerrain(int index) {
        return terrain[index];
    }

    public static final int getTerrainCount() {
        return terrain.length;
    }

    public static final String getStringName(int index) {
        return ItemCategory.getName(index);
    }

    /**
     * Calls updateFromLocaliser on every loaded entity, which requires load to have run.
     */
    public static void tickAll() {
        for (int index = 0; index < allEntities.length; ++index) {
            allEntities[index].updateFromLocaliser();
        }
    }
}
