/*
 * Shows a debug list of cheat and inspection commands and applies the chosen one to the current
 * player, level, world map or storage. populateMenu builds the main list from the game state, and
 * handleSelectedCommand matches the selected row's text against fixed command strings. The mode2
 * field switches the list between the main commands, an item picker and a world picker. Choosing a
 * create command or "Move to" refills the list, and the next selection falls through the text
 * checks to the trailing mode branches, which read the row's tag and reset mode2 to 0. itemCount
 * carries how many copies the item picker places.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.Direction;
import com.zendarix.Point;
import com.zendarix.logger.Logger;

import java.util.Enumeration;

import org.zendedor.dweller.action.Action;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.data.CellData;
import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.data.WorldData;
import org.zendedor.dweller.data.WorldDataHandler;
import org.zendedor.dweller.entity.ItemFactory;
import org.zendedor.dweller.entity.WorldFactory;
import org.zendedor.dweller.queue.QueueNode;
import org.zendedor.dweller.shape.Effect;
import org.zendedor.dweller.ui.ResourceStore;

public final class DebugMenu extends ListMenu {
    // 0 = main list, 1 = item picker, 2 = enchanted item picker, 3 = level picker
    private int mode2 = 0;
    /**
     * Number of copies placed when a row is picked in mode 1 or 2; it is kept in a field so
     * populateMenu can rebuild the picker with the same count.
     */
    private int itemCount = 1;

    static {
        Logger.createLogger("DebugUI");
    }

    public DebugMenu(GameHandler newGame) {
        super("DEBUG", newGame, false);
    }

    /**
     * Switches to item picker mode (2 when enchanted, 1 otherwise) and refills the list with one
     * row per item definition from EntityDataHandler. Each row is tagged with its EntityData so
     * the picker branch of handleSelectedCommand can build the item. count is stored for that
     * later placement.
     */
    private void createItems(boolean isEnchanted, int count) {
        itemCount = count;

        if (isEnchanted) {
            mode2 = 2;
            setTitle("Create enchanted item");
        } else {
            mode2 = 1;
            setTitle("Create item");
        }
        clearItems();
        // This local shadows the field: here it is the number of item definitions, while the field
        // keeps the copy count set above.
        int itemCount = EntityDataHandler.getItemCount();
        for (int index = 0; index < itemCount; index++) {
            EntityData entityData = EntityDataHandler.getItem(index);

            // Format description.
            String s = "{i:" + entityData.icon + "} "
                + EntityDataHandler.getStringName(entityData.index) + "->" + entityData.getNamePart(0)
                + " ";

            // Appends the description of every effect, grouped by the action it is attached to, so
            // each row shows what the item does.
            for (Enumeration e1 = entityData.effectTable.actions(); e1.hasMoreElements();) {
                Action action = (Action) e1.nextElement();
                for (Enumeration e2 = entityData.effectTable.effectsOf(action);
                e2.hasMoreElements();) {
                    Effect effect = (Effect) e2.nextElement();
                    s += effect.getDescription();
                }
            }

            // The tag is read back through getSelectedTag when a picker row is chosen.
            addTextItem(s).setTag(entityData);
        }
    }

    /**
     * Adds only the experience missing up to Player.getLevelMinXp for the next character level. With
     * 120 experience and a returned 200, this adds 80. Each call reads level and experience
     * afresh.
     */
    private static void addCharacterLevel(Player player) {
        player.startResting();

        int xp = player.getExperience();
        player.addExperience(
            Player.getLevelMinXp(player.getExperienceLevel() + 1) - xp
        );
    }

    /**
     * Switches to world picker mode (3) and lists every world from WorldDataHandler, each tagged
     * with its WorldData; the mode 3 branch of handleSelectedCommand then moves to the chosen one.
     */
    private void showNextModal() {
        mode2 = 3;
        clearItems();
        for (Enumeration e = WorldDataHandler.enumerateWorlds();
                e.hasMoreElements();) {
            WorldData worldData = (WorldData) e.nextElement();
            addTextItem(worldData.getName()).setTag(worldData);
        }
    }

    /**
     * Pushes a separate list with one row per actor queue entry, in the queue's enumeration order,
     * using each node's toString.
     */
    private void showActorQueue() {
        ListMenu menu = new ListMenu("ACTORS", game, false);
        for (Enumeration e = game.getWorldMap().getActorQueue();
        e.hasMoreElements();) {
            QueueNode queueNode = (QueueNode) e.nextElement();

            menu.addTextItem(queueNode.toString());

        }
        game.pushComponent(menu);
    }

    /**
     * Fixed command strings are checked before the mode branches, so a picker row is handled by
     * its tag only when its text matches none of them. Returns 0, except 1 after "Kill me"; "Move
     * to next branch level" also returns 0 early when it stops.
     */
    @Override
    protected final int handleSelectedCommand() {
        int action = 0;
        Player gameInstance = game.getGame();
        Level map = game.getWorldMap();
        String selectedCommand = getSelectedText();

        // The player position is read once before dispatch, and the area commands below centre on
        // it.
        int x = gameInstance.getX();
        int y = gameInstance.getY();
        if (selectedCommand.equals("Query adjacent cells")) {
            // Pushes a list with a "Player at x:y" row followed by one row per neighbour in
            // Direction.DIRECTIONS. Each row gives the cell id, the PASSABLE, BLOCKLOS and SPECIAL
            // flags, and any creature and item there. Neighbours that fail Level.isInBounds are
            // skipped, so a player on the map edge gets fewer rows.
            ListMenu menu = new ListMenu("ADJACENT TILES", game, false);
            Level map2 = game.getWorldMap();

            Entity player = game.getGame();
            int x1 = player.getX();
            int y1 = player.getY();

            menu.prependItem("Player at " + x1 + ":" + y1);

            Direction direction;
            for (int i = 0; i < Direction.DIRECTIONS.length; i++) {
                direction = Direction.DIRECTIONS[i];
                int x2 = direction.x + x1;
                int y2 = direction.y + y1;
                // With the player at 0:0, an offset of -1 yields -1 and that neighbour is left
                // out.
                if (Level.isInBounds(x2, y2)) {
                    Entity entity = map2.getCreature(x2, y2);
                    Entity item2 = map2.getItemAt(x2, y2);
                    CellData cellData = map2.getCell(x2, y2);
                    String s = "At (" + x2 + ":" + y2 + " " + direction.name + ")" + "\ncell: " + cellData.id + "\n";

                    if (map2.isPassable(x2, y2)) {
                        s += ("PASSABLE" + " ");
                    }
                    if (map2.blocksSight(x2, y2)) {
                        s += ("BLOCKLOS" + " ");
                    }
                    if (map2.getCell(x2, y2).hasActions()) {
                        s += ("SPECIAL" + " ");
                    }

                    if (entity != null) {
                        s += ("\nCreature = " + entity.getId() + " " + entity.toString());
                    } else if (entity == null && map2.hasCreature(x2, y2)) {
                        s += ("\nWARN: Creature"
                        + " should exist but does not!");
                    } else {
                        s += ("\nCreature = NONE");
                    }

                    if (item2 != null) {
                        s += ("\nItem = " + item2.getId() + " " + item2.getDetails());
                    } else if (item2 == null && map2.getItemAt(x2, y2) != null) {
                        s += ("\nWARN: Item should exist but does not!");
                    } else {
                        s += ("\nItem = NONE");
                    }

                    menu.addTextItem(s);
                }
            }

            game.pushComponent(menu);
        } else if (selectedCommand.equals("Query actor queue")) {
            showActorQueue();
        } else if (selectedCommand.equals("Show log")) {
            game.createLogWindow("LOG");
        } else if (selectedCommand.equals("Create enchanted item")) {
            createItems(true, 1);
        } else if (selectedCommand.equals("Create item")) {
            createItems(false, 1);
        } else if (selectedCommand.equals("Create itemx10")) {
            createItems(false, 10);
        } else if (selectedCommand.equals("Create itemx100")) {
            createItems(false, 100);
        } else if (selectedCommand.equals("Create random items around me")) {
            // Calls ItemFactory.createItems on each of the nine cells of the 3x3 square centred on
            // the player, including the player's own cell. Each call passes the same cell as both
            // corners of its area.
            for (int x1 = x - 1; x1 <= x + 1; x1++) {
                for (int y1 = y - 1; y1 <= y + 1; y1++) {
                    ItemFactory.createItems(1, 0, map, x1, y1, x1, y1);
                }
            }
            game.showMap();
        } else if (selectedCommand.equals("Move up")) {
            gameInstance.startResting();
            // Moves to the parent of the current world; this entry and "Move to surface" are
            // listed only when the level depth is above 1.
            game.moveToLevel(map.getWorld().getParent(), false);
        } else if (selectedCommand.equals("Move to surface")) {
            gameInstance.startResting();
            game.moveToLevel(WorldDataHandler.findRoot(), false);
        } else if (selectedCommand.equals("Move down")) {
            gameInstance.startResting();
            // Moves to linked level 0 of the current world.
            game.moveToLevel(map.getWorld().getLinkedLevel(0), false);
        } else if (selectedCommand.equals("Move to bottom")) {
            gameInstance.startResting();
            game.moveToLevel(WorldDataHandler.findDeepestWorld(), false);
        } else if (selectedCommand.equals("Move to next branch level")) {
            // Follows the first tag of each world as a world name, starting from the current
            // world's first tag, until it reaches a world with exactly two tags. If a world on the
            // way has no tags, it returns 0 without moving. Example: current world tagged [A],
            // world A tagged [B], world B tagged [C, D]: the loop reaches A, then B, and moves to
            // B.
            gameInstance.startResting();
            WorldData worldData = map.getWorld();
            do {
                if (!worldData.hasTags()) {
                    return 0;
                }
                worldData = WorldDataHandler.findWorld(worldData.getTags()[0]);
            } while (worldData.getTags().length != 2);
            game.moveToLevel(worldData, false);
        } else if (selectedCommand.equals("Move to stairs")) {
            gameInstance.startResting();
            // Uses stairs point 0 of the same level; when the level has none the player stays put.
            Point point = map.getStairsPoint(0);

            if (point != null) {
                map.placeEntity(gameInstance, point.getX(), point.getY());
            }
        } else if (selectedCommand.equals("Move to")) {
            gameInstance.startResting();
            showNextModal();
        } else if (selectedCommand.equals("Evolve map")) {
            gameInstance.startResting();
            // Runs WorldFactory.evolve on the current level with 2000L, then redraws the map.
            WorldFactory.evolve(map, 2000L);
            game.showMap();
        } else if (selectedCommand.equals("Reveal hidden")) {
            // Performs Action.SEARCH with a null actor on every cell of the 35x35 area starting at
            // 0:0, then redraws.
            for (int x1 = 0; x1 < 35; x1++) {
                for (int y1 = 0; y1 < 35; y1++) {
                    map.performAction(null, Action.SEARCH, x1, y1);
                }
            }

            game.showMap();
        } else if (selectedCommand.equals("Reduce magic")) {
            gameInstance.startResting();
            gameInstance.getMagic().modifyCurrent(-10);
        } else if (selectedCommand.equals("Gain character level")) {
            addCharacterLevel(gameInstance);
        } else if (selectedCommand.equals("Gain 10 character levels")) {
            for (int i = 0; i < 10; i++) {
                addCharacterLevel(gameInstance);
            }
        } else if (selectedCommand.equals("X-Ray Vision")) {
            gameInstance.startResting();
            // Sets the encounter timer to Integer.MAX_VALUE and the vision range to 35.
            gameInstance.setEncounterTimer(0x7FFFFFFF);
            gameInstance.setVisionRange(35);
        } else if (selectedCommand.equals("Blink")) {
            // Looks for a free cell in the 5x5 square centred on the player; if none is found, the
            // player is not moved.
            Point point = map.findFreeCell(x - 2, y - 2, x + 2, y + 2);

            if (point != null) {
                map.placeEntity(gameInstance, point.getX(), point.getY());
            }
            game.showMap();
        } else if (selectedCommand.equals("Autoplay")) {
            game.showMap();
            game.startAutoPlay();
        } else if (selectedCommand.equals("Add messages")) {
            game.showMap();
            for (int i = 0; i < 10; i++) {
                gameInstance.addMessage("Lorem ipsum messsage " + i);
            }
        } else if (selectedCommand.equals("Genocide")) {
            // Restart the enumeration whenever a killed creature leaves the level
            boolean destroyed;
            do {
                destroyed = false;
                for (Enumeration e = map.getEntities(); e.hasMoreElements();) {
                    Entity object = (Entity) e.nextElement();
                    if (object.isCreature()) {
                        Creature creature = (Creature) object;
                        creature.kill();
                        // The scan restarts only when a killed creature has left the level. The
                        // loop ends after a full pass in which no killed creature left.
                        if (!map.containsCreature(creature)) {
                            destroyed = true;
                            break;
                        }
                    }
                }
            } while (destroyed);
            game.showMap();
        } else if (selectedCommand.equals("Kill adjacent")) {
            // Sets health to 0 for every creature in the 3x3 square around the player, skipping
            // the player; unlike Genocide it does not call kill.
            for (int x1 = x - 1; x1 <= x + 1; x1++) {
                for (int y1 = y - 1; y1 <= y + 1; y1++) {
                    Entity entity = map.getCreature(x1, y1);
                    if (entity != null && entity != gameInstance) {
                        entity.getHealth().setCurrent(0);
                    }
                }
            }
            game.showMap();
        } else if (selectedCommand.equals("Kill all non uniques")) {
            // Uses the same restart-on-removal scan as Genocide, but only for creatures that are
            // not unique; unique creatures are left untouched.
            boolean destroyed;
            do {
                destroyed = false;
                for (Enumeration e = map.getEntities(); e.hasMoreElements();) {
                    Entity object = (Entity) e.nextElement();
                    if (object.isCreature() && !object.isUnique()) {
                        Creature creature = (Creature) object;
                        creature.kill();
                        if (!map.containsCreature(creature)) {
                            destroyed = true;
                            break;
                        }
                    }
                }
            } while (destroyed);
            game.showMap();
        } else if (selectedCommand.equals("Clear adjacent")) {
            // Calls clearCell on each of the nine cells around and under the player.
            for (int x1 = x - 1; x1 <= x + 1; x1++) {
                for (int y1 = y - 1; y1 <= y + 1; y1++) {
                    map.clearCell(x1, y1);
                }
            }
            game.showMap();
        } else if (selectedCommand.equals("Get rich")) {
            gameInstance.startResting();
            gameInstance.addGold(10000);
        } else if (selectedCommand.equals("Heal Me")) {
            gameInstance.startResting();
            gameInstance.getHealth().setCurrent(gameInstance.getHealth().getMax());
        } else if (selectedCommand.equals("God mode")) {
            gameInstance.startResting();
            // Raises all four stat maxima by 50; "Un-God mode" below passes -50 to the same four
            // calls.
            gameInstance.getAttack().modifyMaximum(50);
            gameInstance.getDefense().modifyMaximum(50);
            gameInstance.getMagic().modifyMaximum(50);
            gameInstance.getHealth().modifyMaximum(50);
        } else if (selectedCommand.equals("Un-God mode")) {
            gameInstance.startResting();
            gameInstance.getAttack().modifyMaximum(-50);
            gameInstance.getDefense().modifyMaximum(-50);
            gameInstance.getMagic().modifyMaximum(-50);
            gameInstance.getHealth().modifyMaximum(-50);
        } else if (selectedCommand.equals("Delete all data")) {
            // Deletes every key in the game storage, then rebuilds the main list so the STORED
            // DATA section shows the change. When list returns null, nothing is deleted and the
            // list is not rebuilt.
            ResourceStore rs = game.getStorage();

            String[] keys = rs.list();
            if (keys != null) {
                for (int i = 0; i < keys.length; i++) {
                    rs.delete(keys[i]);
                }

                populateMenu();
            }
        } else if (selectedCommand.equals("Almost kill me (1 HP left)")) {
            game.showMap();
            // Subtracts value - 1 from current health, so health 37 gives modifyCurrent(-36) and
            // leaves 1.
            gameInstance.getHealth().modifyCurrent(-(gameInstance.getHealth().getValue() - 1));
        } else if (selectedCommand.equals("Kill me")) {
            game.showMap();
            gameInstance.getHealth().setCurrent(0);
            // This is the only command that returns 1 to the caller.
            action = 1;
        } else if (mode2 == 1 || mode2 == 2) {
            gameInstance.startResting();
            Entity item2 = null;
            for (int i = 0; i < itemCount; i++) {
                Item item = new Item((EntityData) getSelectedTag(), mode2 == 1);
                if (mode2 == 2) {
                    ItemFactory.randomizeStats(item, -1, 2, true);
                }
                game.getWorldMap().placeEntity(item, x, y);
                item2 = item;
            }
            gameInstance.addMessage(itemCount + "x" + item2.getName(false) + " appears at your feet!");
            game.showMap();
            mode2 = 0;
        } else if (mode2 == 3) {
            mode2 = 0;

            WorldData worldData = (WorldData) getSelectedTag();
            game.moveToLevel(worldData, false);
            game.showMap();
        }
        return action;
    }

    /**
     * Rebuilds the list for the current mode2. Modes 1 and 2 rebuild the item picker with the kept
     * itemCount. Any other value, including 3, is reset to 0 and gets the main list: tools, then
     * the in-game commands while a game runs, then game, storage and system info.
     */
    public final void populateMenu() {
        switch (mode2) {
        default:
            mode2 = 0;
            Level level = game.getWorldMap();
            clearItems();
            setTitle("DEBUG");

            addTextItem("TOOLS:");
            addTextItem("Show log");
            if (game.isGameRunning()) {

                addTextItem("Send mail");
                addTextItem("Query adjacent cells");
                addTextItem("Query actor queue");
                addTextItem("Create item");
                addTextItem("Create itemx10");
                addTextItem("Create itemx100");
                addTextItem("Create enchanted item");
                addTextItem("Create random items around me");
                if (level.getDepth() > 1) {
                    addTextItem("Move up");
                    addTextItem("Move to surface");
                }
                addTextItem("Move to");
                // The down, stairs and branch entries are listed only when the current world has
                // tags.
                if (level.getWorld().hasTags()) {
                    addTextItem("Move down");
                    addTextItem("Move to stairs");
                    addTextItem("Move to next branch level");
                }
                addTextItem("Move to bottom");
                addTextItem("Gain character level");
                addTextItem("Gain 10 character levels");
                addTextItem("X-Ray Vision");
                addTextItem("Heal Me");
                addTextItem("God mode");
                addTextItem("Un-God mode");
                addTextItem("Autoplay");
                addTextItem("Kill adjacent");
                addTextItem("Kill all non uniques");
                addTextItem("Clear adjacent");
                addTextItem("Genocide");
                addTextItem("Get rich");
                addTextItem("Almost kill me (1 HP left)");
                addTextItem("Kill me");
                addTextItem("Blink");
                addTextItem("Add messages");
                addTextItem("Evolve map");
                addTextItem("Reveal hidden");
                addTextItem("Reduce magic");



            }

            addTextItem("Delete all data");

            addTextItem("");
            addTextItem("GAME INFO:");
            addTextItem("Active game: " + game.isGameRunning());
            addTextItem("Save game: " + game.hasSavedGame());
            if (game.isGameRunning()) {
                addTextItem("Valid map: " + level.isValid());
            }

            ResourceStore rs = game.getStorage();
            long freeSpace = 0;
            String[] keys = rs.list();

            addTextItem("");
            addTextItem("STORED DATA (" + freeSpace + " bytes left):");
            if (keys != null) {
                for (int i = 0; i < keys.length; i++) {
                    // Each stored key is listed with its size from ResourceStore.size.
                    long size = rs.size(keys[i]);
                    addTextItem(keys[i] + " " + size + " bytes");
                }
            } else {
                addTextItem("No stored data");
            }

            addTextItem("");
            addTextItem("SYSTEM INFO:");
            // canvas comes from the superclass; memory figures are the Runtime values in bytes.
            addTextItem("Touch " + canvas.isTouchEnabled());
            addTextItem("Free memory "
                + Runtime.getRuntime().freeMemory());
            addTextItem("Total memory "
                + Runtime.getRuntime().totalMemory());
            addTextItem("Canvas dimensions "
                + canvas.getCanvasWidth() + "x" + canvas.getCanvasHeight());
            break;
        case 2:
            // Rebuilding while a picker is open keeps the picker and its copy count instead of
            // returning to the main list.
            createItems(true, itemCount);
            break;
        case 1:
            createItems(false, itemCount);
            break;
        }
    }
}
