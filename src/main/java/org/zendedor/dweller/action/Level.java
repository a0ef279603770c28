package org.zendedor.dweller.action;

import com.zendarix.Observable;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.zendedor.dweller.data.CellData;
import org.zendedor.dweller.data.CellDataHandler;
import org.zendedor.dweller.data.Theme;
import org.zendedor.dweller.data.WorldData;
import org.zendedor.dweller.data.WorldDataHandler;
import org.zendedor.dweller.queue.PriorityQueue;
import org.zendedor.dweller.util.DwellerRandom;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.util.Localiser;

/**
 * The map of the current world: a fixed 35x35 grid holding two layers of cells (terrain and an
 * optional feature laid over it), at most one creature and one floor item stack per cell, what
 * the player sees this turn and what has been explored, the stairs and entry points, and the queue
 * of creatures waiting for their turn. One instance is reused for every world: changeWorld or
 * load rebuilds it.
 */
public final class Level {
    private static LogInstance log = Logger.createLogger("Level");

    /** Width and height of every map. */
    private static final int SIZE = 35;

    /** Entity tags written by save ahead of each entity, so load knows which class to build. */
    private static final byte TAG_ITEM = 0;
    private static final byte TAG_MONSTER = 1;
    private static final byte TAG_PLAYER = 2;

    /** Notified whenever cells or visibility change, so the map layers repaint. */
    public final Observable observable = new Observable();

    /**
     * Shared random source for picking free cells. Its seed can be read and reset (the player
     * re-seeds it on level-up in games with random levels).
     */
    private static long randomSeed = System.currentTimeMillis();
    private static DwellerRandom random = new DwellerRandom(randomSeed);

    /**
     * Cell layers as indices into CellDataHandler.cells; -1 means no cell. The original layers
     * are the map as generated, which changed cells revert to over time.
     */
    private byte[][] terrain = new byte[SIZE][SIZE];
    private byte[][] feature = new byte[SIZE][SIZE];
    private byte[][] originalTerrain = new byte[SIZE][SIZE];
    private byte[][] originalFeature = new byte[SIZE][SIZE];

    private Creature[][] creatures = new Creature[SIZE][SIZE];
    private Item[][] items = new Item[SIZE][SIZE];

    /** Visible this turn (from the player's field of view) and explored at some time. */
    private boolean[][] visible = new boolean[SIZE][SIZE];
    private boolean[][] explored = new boolean[SIZE][SIZE];

    /** Sprite remembered per cell, drawn while the cell is out of sight; -1 is none. */
    private short[][] rememberedTiles = new short[SIZE][SIZE];

    /** Every creature and floor item on the map, the player included while present. */
    private Vector entities = new Vector();

    /** Creatures other than the player, by the game turn on which they act next. */
    private PriorityQueue actors = new PriorityQueue();

    private WorldData world;
    private int depth;
    private long seed;

    /** stairs[i] leads to the world's linked level i; the entry point leads up to the parent. */
    private GridPoint[] stairs;
    private GridPoint entryPoint;

    public Level() {
        clear();
    }

    // -----------------------------------------------------------------------
    // World and generation
    // -----------------------------------------------------------------------

    /**
     * Switches to another world and empties the map, ahead of generating or loading it.
     */
    public final void changeWorld(WorldData world) {
        log.debug(new StringBuffer("changeWorld() ").append(world).toString());
        this.world = world;
        this.depth = WorldDataHandler.getChainDepth(world);
        clear();
    }

    public final WorldData getWorld() {
        return this.world;
    }

    /**
     * Depth of the current world: 1 for the root, one more per parent.
     */
    public final int getDepth() {
        return this.depth;
    }

    /**
     * Depth of the deepest world of the game.
     */
    public final int getMaxDepth() {
        return WorldDataHandler.getMaxChainLength();
    }

    public final Theme getTheme() {
        return this.world.getTheme();
    }

    public final CellData getFloorCell() {
        return getTheme().floorTile;
    }

    public final CellData getWallCell() {
        return getTheme().wallTile;
    }

    /**
     * Seed the map was generated from; kept with the map.
     */
    public final void setSeed(long seed) {
        this.seed = seed;
    }

    public static final long getRandomSeed() {
        return randomSeed;
    }

    public static final void setRandomSeed(long seed) {
        randomSeed = seed;
        random.setSeed(seed);
    }

    /**
     * Wipes cells, occupants, memory, points and the turn queue. The world stays.
     */
    public final void clear() {
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                terrain[x][y] = -1;
                feature[x][y] = -1;
                originalTerrain[x][y] = -1;
                originalFeature[x][y] = -1;
                creatures[x][y] = null;
                items[x][y] = null;
                visible[x][y] = false;
                explored[x][y] = false;
                rememberedTiles[x][y] = -1;
            }
        }
        entities.removeAllElements();
        actors.clear();
        stairs = null;
        entryPoint = null;
    }

    /**
     * Records the generated map as the state changed cells revert to.
     */
    public final void postProcess() {
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                originalTerrain[x][y] = terrain[x][y];
                originalFeature[x][y] = feature[x][y];
            }
        }
    }

    /**
     * True when every creature and item of the entity list stands where the grid has it, and
     * the grid holds nothing that is not in the list.
     */
    public final boolean isValid() {
        for (Enumeration e = entities.elements(); e.hasMoreElements(); ) {
            Entity entity = (Entity) e.nextElement();
            if (!isInBounds(entity.getX(), entity.getY())) {
                return false;
            }
            if (entity.isCreature()) {
                if (creatures[entity.getX()][entity.getY()] != entity) {
                    return false;
                }
            } else if (items[entity.getX()][entity.getY()] != entity) {
                return false;
            }
        }
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                if ((creatures[x][y] != null && !entities.contains(creatures[x][y]))
                        || (items[x][y] != null && !entities.contains(items[x][y]))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sets both layers of a cell; a null overlay removes the feature. The generated map is
     * recorded as the original state by postProcess.
     */
    public final void setCell(int x, int y, CellData base, CellData overlay) {
        terrain[x][y] = base != null ? base.index : -1;
        feature[x][y] = overlay != null ? overlay.index : -1;
        observable.notifyObservers();
    }

    /**
     * Sets both layers from raw indices (used when remapping a loaded map to the cell table).
     */
    public final void setCells(int x, int y, byte base, byte overlay) {
        terrain[x][y] = base;
        feature[x][y] = overlay;
    }

    /**
     * Sets the feature laid over the terrain of a cell; null removes it.
     */
    public final void setObject(int x, int y, CellData overlay) {
        feature[x][y] = overlay != null ? overlay.index : -1;
        observable.notifyObservers();
    }

    /**
     * Fills the rectangle between the corners (inclusive) with one cell and no feature.
     */
    public final void fillRect(int x1, int y1, int x2, int y2, CellData cell) {
        for (int x = Math.max(0, Math.min(x1, x2)); x <= Math.min(SIZE - 1, Math.max(x1, x2)); x++) {
            for (int y = Math.max(0, Math.min(y1, y2)); y <= Math.min(SIZE - 1, Math.max(y1, y2)); y++) {
                terrain[x][y] = cell.index;
                feature[x][y] = -1;
            }
        }
        observable.notifyObservers();
    }

    /**
     * Removes the feature of a cell, leaving its terrain.
     */
    public final void clearCell(int x, int y) {
        setObject(x, y, null);
    }

    /**
     * Stores the stairs and the entry point. exits[i] leads to the world's linked level i; the
     * entry point leads up to the parent world.
     */
    public final void placeLinks(GridPoint[] exits, GridPoint entry) {
        this.stairs = exits;
        this.entryPoint = entry;
    }

    /**
     * An open door with nothing in it closes by itself over time.
     */
    public final boolean canEvolveTile(int x, int y) {
        return feature[x][y] >= 0 && getOverlayCell(x, y).hasActionFor(Action.CLOSE) && creatures[x][y] == null
                && items[x][y] == null;
    }

    public final void evolveTile(int x, int y) {
        performAction(null, Action.CLOSE, x, y);
    }

    /**
     * A cell changed since the map was generated (a bashed door, a sprung trap) returns to its
     * generated state when nobody stands in it.
     */
    public final boolean canRevertTile(int x, int y) {
        return (terrain[x][y] != originalTerrain[x][y] || feature[x][y] != originalFeature[x][y])
                && originalTerrain[x][y] >= 0 && creatures[x][y] == null && items[x][y] == null;
    }

    public final void revertTile(int x, int y) {
        setCells(x, y, originalTerrain[x][y], originalFeature[x][y]);
        observable.notifyObservers();
    }

    // -----------------------------------------------------------------------
    // Cells and terrain queries
    // -----------------------------------------------------------------------

    /**
     * The top cell: the feature if there is one, else the terrain. Null off the map.
     */
    public final CellData getCell(int x, int y) {
        if (!isInBounds(x, y)) {
            return null;
        }
        return feature[x][y] >= 0 ? CellDataHandler.cells[feature[x][y]] : getBaseCell(x, y);
    }

    public final CellData getBaseCell(int x, int y) {
        return terrain[x][y] >= 0 ? CellDataHandler.cells[terrain[x][y]] : null;
    }

    public final CellData getOverlayCell(int x, int y) {
        return feature[x][y] >= 0 ? CellDataHandler.cells[feature[x][y]] : null;
    }

    public final byte getTerrain(int x, int y) {
        return terrain[x][y];
    }

    public final byte getFeature(int x, int y) {
        return feature[x][y];
    }

    /**
     * Name of the top cell.
     */
    public final String getTileName(int x, int y) {
        return getCell(x, y).getLocalisedDescription();
    }

    /**
     * Name of the terrain under any feature.
     */
    public final String getTerrainName(int x, int y) {
        return getBaseCell(x, y).getLocalisedDescription();
    }

    /**
     * The top cell's note, shown when standing on it; null when it has none.
     */
    public final String getStandingText(int x, int y) {
        String note = getCell(x, y).getNote();
        return note != null && note.length() > 0 ? Localiser.translate(note) : null;
    }

    public final boolean hasStandingText(int x, int y) {
        return getStandingText(x, y) != null;
    }

    /**
     * Bare passable terrain without a feature.
     */
    public final boolean isFloorAt(int x, int y) {
        return feature[x][y] < 0 && getBaseCell(x, y).isPassable();
    }

    /**
     * Passable terrain that slows movement (water and the like).
     */
    public final boolean isFluid(int x, int y) {
        CellData base = getBaseCell(x, y);
        return base.isPassable() && base.getCost() > 1;
    }

    public final boolean isSolid(int x, int y) {
        return getCell(x, y).isSolid();
    }

    public final boolean isDoor(int x, int y) {
        CellData cell = getCell(x, y);
        return cell.hasActionFor(Action.OPEN) || cell.hasActionFor(Action.CLOSE);
    }

    /**
     * A cell that fires when entered.
     */
    public final boolean isTrapped(int x, int y) {
        return getCell(x, y).hasActionFor(Action.TRIGGER);
    }

    /**
     * A feature that blocks the way and offers no action of its own can be pushed.
     */
    public final boolean isPushable(int x, int y) {
        CellData overlay = getOverlayCell(x, y);
        return overlay != null && !overlay.isPassable() && !overlay.hasActions();
    }

    /**
     * A cell offering a close action with nothing in the way.
     */
    public final boolean isCloseable(int x, int y) {
        return getCell(x, y).hasActionFor(Action.CLOSE) && creatures[x][y] == null && items[x][y] == null;
    }

    public final boolean canHoldItems(int x, int y) {
        return getCell(x, y).isPassable();
    }

    public final boolean hasFeature(int x, int y) {
        return feature[x][y] >= 0;
    }

    public final boolean isPassable(int x, int y) {
        CellData cell = getCell(x, y);
        return cell != null && cell.isPassable();
    }

    /**
     * Off the map or taken by a creature.
     */
    public final boolean isBlocked(int x, int y) {
        return !isInBounds(x, y) || creatures[x][y] != null;
    }

    public final byte getMovementCost(int x, int y) {
        return getCell(x, y).getCost();
    }

    public final short getBaseTile(int x, int y) {
        return rememberedTiles[x][y];
    }

    public final void setTileAt(int x, int y, short tile) {
        rememberedTiles[x][y] = tile;
    }

    /**
     * True when the cell offers the action. Stairs and portals can always be used.
     */
    public final boolean canPerform(Action action, int x, int y) {
        CellData cell = getCell(x, y);
        if (cell == null) {
            return false;
        }
        return cell.hasActionFor(action) || (action == Action.USE && getLinkedLevelAt(x, y) != null);
    }

    /**
     * Runs the cell's action: the layer offering it turns into the action's target cell, if it
     * names one, the action's effects are applied to the actor and its message is shown to it. Using stairs or a portal that has no use action of its own takes the player to
     * the linked world. Returns true if something happened.
     */
    public final boolean performAction(Creature actor, Action action, int x, int y) {
        if (!isInBounds(x, y)) {
            return false;
        }
        boolean onFeature = feature[x][y] >= 0 && getOverlayCell(x, y).hasActionFor(action);
        CellData cell = onFeature ? getOverlayCell(x, y) : getBaseCell(x, y);
        CellData.CellAction cellAction = cell != null ? cell.getActionFor(action) : null;

        if (cellAction == null) {
            if (action == Action.USE && actor != null && actor.isPlayer() && getLinkedLevelAt(x, y) != null) {
                GameHandler.getInstance().moveToLevel(getLinkedLevelAt(x, y), false);
                return true;
            }
            return false;
        }

        CellData target = cellAction.targetId != null && cellAction.targetId.length() > 0
                ? CellDataHandler.getCell(cellAction.targetId) : null;
        if (target != null) {
            if (onFeature) {
                feature[x][y] = target.index;
            } else {
                terrain[x][y] = target.index;
            }
        }

        if (actor != null) {
            if (cellAction.message != null && cellAction.message.length() > 0) {
                actor.addMessage(Localiser.translate(cellAction.message));
            }
            if (cellAction.effects != null) {
                for (int i = 0; i < cellAction.effects.length; i++) {
                    if (cellAction.effects[i] != null) {
                        cellAction.effects[i].apply(this, actor, actor, this.depth, false);
                    }
                }
            }
        }
        observable.notifyObservers();
        return true;
    }

    /**
     * Fires the cell's action for whoever stands there (traps, encounters, pressure plates).
     * Nothing happens when the cell does not offer the action.
     */
    public final void trigger(Creature creature, Action action, int x, int y) {
        if (isInBounds(x, y) && getCell(x, y).hasActionFor(action)) {
            performAction(creature != null ? creature : creatures[x][y], action, x, y);
        }
    }

    /**
     * World reached through the stairs or entry point at the cell; null when there is none.
     */
    public final WorldData getLinkedLevelAt(int x, int y) {
        if (stairs != null) {
            for (int i = 0; i < stairs.length; i++) {
                if (stairs[i] != null && stairs[i].getX() == x && stairs[i].getY() == y) {
                    return world.getLinkedLevel(i);
                }
            }
        }
        if (entryPoint != null && entryPoint.getX() == x && entryPoint.getY() == y) {
            return world.getParent();
        }
        return null;
    }

    /**
     * Leaves a stain (one of the world's decorations) on bare floor.
     */
    public final void addBloodStain(int x, int y) {
        CellData decoration = world.getDecoration();
        if (decoration != null && decoration.isPassable() && isFloorAt(x, y)) {
            setObject(x, y, decoration);
        }
    }

    // -----------------------------------------------------------------------
    // Points
    // -----------------------------------------------------------------------

    /**
     * Stairs leading to the world's linked level index; null when there is none.
     */
    public final GridPoint getStairsPoint(int index) {
        return stairs != null && index >= 0 && index < stairs.length ? stairs[index] : null;
    }

    public final GridPoint[] getStairs() {
        return this.stairs;
    }

    /**
     * The stairs up to the parent world.
     */
    public final GridPoint getEntryPoint() {
        return this.entryPoint;
    }

    /**
     * Monsters arrive by the stairs up, unless the world forbids it.
     */
    public final GridPoint getSpawnPoint() {
        return this.world.hasNoStairsSpawn() ? null : this.entryPoint;
    }

    /**
     * Every cell that fires when entered; null when there are none.
     */
    public final GridPoint[] getTrapPoints() {
        Vector traps = new Vector();
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                if (terrain[x][y] >= 0 && isTrapped(x, y)) {
                    traps.addElement(new GridPoint(x, y));
                }
            }
        }
        if (traps.isEmpty()) {
            return null;
        }
        GridPoint[] points = new GridPoint[traps.size()];
        traps.copyInto(points);
        return points;
    }

    /**
     * Last resort for placing the player: the first passable cell without a creature, or the
     * middle of the map.
     */
    public final GridPoint getFallbackPoint() {
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                if (isPassable(x, y) && creatures[x][y] == null) {
                    return new GridPoint(x, y);
                }
            }
        }
        return new GridPoint(SIZE / 2, SIZE / 2);
    }

    /**
     * A random free cell in the rectangle between the corners (inclusive, clamped to the map);
     * null when there is none.
     */
    public final GridPoint findFreeCell(int x1, int y1, int x2, int y2) {
        return findFreeCell(x1, y1, x2, y2, false);
    }

    /**
     * As findFreeCell; with underCreature a cell where a creature stands counts as free (an item
     * can lie under it). A cell holding an item never does.
     */
    public final GridPoint findFreeCell(int x1, int y1, int x2, int y2, boolean underCreature) {
        int minX = clampX(Math.min(x1, x2)), maxX = clampX(Math.max(x1, x2));
        int minY = clampY(Math.min(y1, y2)), maxY = clampY(Math.max(y1, y2));
        Vector free = new Vector();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                if (isPassable(x, y) && (underCreature || creatures[x][y] == null) && items[x][y] == null) {
                    free.addElement(new GridPoint(x, y));
                }
            }
        }
        if (free.isEmpty()) {
            return null;
        }
        return (GridPoint) free.elementAt(random.randomInRange(0, free.size() - 1));
    }

    /**
     * A random free cell anywhere on the map.
     */
    public final GridPoint getRandomFreeCell() {
        return findFreeCell(0, 0, SIZE - 1, SIZE - 1);
    }

    public static final int clampX(int x) {
        return Math.max(0, Math.min(SIZE - 1, x));
    }

    public static final int clampY(int y) {
        return Math.max(0, Math.min(SIZE - 1, y));
    }

    public static final boolean isInBounds(int x, int y) {
        return x >= 0 && y >= 0 && x < SIZE && y < SIZE;
    }

    // -----------------------------------------------------------------------
    // Occupants
    // -----------------------------------------------------------------------

    public final Creature getCreature(int x, int y) {
        return isInBounds(x, y) ? creatures[x][y] : null;
    }

    public final boolean hasCreature(int x, int y) {
        return getCreature(x, y) != null;
    }

    public final Creature getCreatureById(int id) {
        for (Enumeration e = entities.elements(); e.hasMoreElements(); ) {
            Entity entity = (Entity) e.nextElement();
            if (entity.isCreature() && entity.getId() == id) {
                return (Creature) entity;
            }
        }
        return null;
    }

    /**
     * True while the creature (or item) is on this map.
     */
    public final boolean containsCreature(Entity entity) {
        return entities.contains(entity);
    }

    public final Item getItemAt(int x, int y) {
        return isInBounds(x, y) ? items[x][y] : null;
    }

    /**
     * The creature in the cell if there is one, else its floor item.
     */
    public final Entity getEntityAt(int x, int y) {
        Creature creature = getCreature(x, y);
        return creature != null ? (Entity) creature : (Entity) getItemAt(x, y);
    }

    /**
     * Every creature and floor item on the map. The enumeration goes through a copy, so callers
     * may add, move or remove entities while going through it.
     */
    public final Enumeration getEntities() {
        return ((Vector) entities.clone()).elements();
    }

    /**
     * Puts a creature on the map at the position it already has.
     */
    public final void addCreature(Creature creature) {
        placeEntity(creature, creature.getX(), creature.getY());
    }

    /**
     * Puts an entity on the cell, or moves it there when it is already on the map. A creature
     * joins the turn queue and acts from the current game turn on; an item becomes the cell's
     * floor stack.
     */
    public final void placeEntity(Entity entity, int x, int y) {
        if (entities.contains(entity)) {
            vacate(entity);
        } else {
            entities.addElement(entity);
            if (entity.isCreature() && !entity.isPlayer()) {
                actors.add(entity, GameHandler.getInstance().getGameTurn());
            }
        }
        entity.setPosition(new GridPoint(x, y));
        if (entity.isCreature()) {
            creatures[x][y] = (Creature) entity;
        } else {
            items[x][y] = (Item) entity;
        }
        observable.notifyObservers();
    }

    /**
     * Moves a creature to a free passable cell. Returns false, moving nothing, when the cell is
     * off the map, impassable or taken.
     */
    public final boolean tryMove(Creature creature, int x, int y) {
        if (!isInBounds(x, y) || creatures[x][y] != null || !isPassable(x, y)) {
            return false;
        }
        placeEntity(creature, x, y);
        return true;
    }

    /**
     * Swaps the places of the player and a creature.
     */
    public final void swap(Player player, Creature creature) {
        int px = player.getX(), py = player.getY();
        int cx = creature.getX(), cy = creature.getY();
        creatures[px][py] = creature;
        creatures[cx][cy] = player;
        creature.setPosition(new GridPoint(px, py));
        player.setPosition(new GridPoint(cx, cy));
        observable.notifyObservers();
    }

    public final void removeCreature(Creature creature) {
        removeEntity(creature);
    }

    public final void removeItem(Item item) {
        removeEntity(item);
    }

    /**
     * Takes the player off the map (before the map is stored without them).
     */
    public final void removePlayer(Player player) {
        removeEntity(player);
    }

    /**
     * Registers the player as the level's viewer and recomputes what they see; called after
     * every player action.
     */
    public final void addPlayer(Player player) {
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                visible[x][y] = false;
            }
        }
        if (entities.contains(player)) {
            LineOfSight.computeFov(this, player.getX(), player.getY(), player.getVisionRange(), false);
        }
        observable.notifyObservers();
    }

    private void removeEntity(Entity entity) {
        if (entities.removeElement(entity)) {
            vacate(entity);
            actors.remove(entity);
            observable.notifyObservers();
        }
    }

    /**
     * Clears the grid cell the entity stands on, if it holds that entity.
     */
    private void vacate(Entity entity) {
        int x = entity.getX(), y = entity.getY();
        if (isInBounds(x, y)) {
            if (creatures[x][y] == entity) {
                creatures[x][y] = null;
            }
            if (items[x][y] == entity) {
                items[x][y] = null;
            }
        }
    }

    // -----------------------------------------------------------------------
    // Visibility and line of sight
    // -----------------------------------------------------------------------

    public final boolean isVisible(int x, int y) {
        return isInBounds(x, y) && visible[x][y];
    }

    /**
     * Marks a cell seen this turn, and explored from now on.
     */
    public final void markVisible(int x, int y) {
        visible[x][y] = true;
        explored[x][y] = true;
    }

    /**
     * Permanently lit worlds show every cell in line of sight, however far.
     */
    public final boolean isLit(int x, int y) {
        return world != null && world.isPermaLight();
    }

    /**
     * Walls, closed doors and other solid cells block the view.
     */
    public final boolean blocksSight(int x, int y) {
        CellData cell = getCell(x, y);
        return cell == null || cell.isSolid();
    }

    public final boolean isExplored(int x, int y) {
        return isInBounds(x, y) && explored[x][y];
    }

    public final boolean isUnexplored(int x, int y) {
        return !isExplored(x, y);
    }

    /**
     * The player sees what is in their field of view; other creatures see along a clear line.
     */
    public final boolean canSee(Creature viewer, Entity target) {
        if (viewer.isPlayer()) {
            return isVisible(target.getX(), target.getY());
        }
        return hasLineOfSight(viewer.getX(), viewer.getY(), target.getX(), target.getY());
    }

    /**
     * True when no cell strictly between the two ends blocks sight.
     */
    public final boolean hasLineOfSight(int x0, int y0, int x1, int y1) {
        int dx = Math.abs(x1 - x0), dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        int x = x0, y = y0;
        while (x != x1 || y != y1) {
            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x += sx;
            }
            if (e2 < dx) {
                err += dx;
                y += sy;
            }
            if ((x != x1 || y != y1) && blocksSight(x, y)) {
                return false;
            }
        }
        return true;
    }

    // -----------------------------------------------------------------------
    // Time and persistence
    // -----------------------------------------------------------------------

    /**
     * Lets every creature whose turn has come act through its AI, in turn order, up to gameTurn.
     * Each is queued again after the time its action took; an action that took no time still
     * costs a move.
     */
    public final void advanceTime(GameHandler handler, long gameTurn) {
        while (!actors.isEmpty() && actors.peekPriority() <= gameTurn) {
            long turn = actors.peekPriority();
            Creature actor = (Creature) actors.pop();
            if (actor.isDead() || !entities.contains(actor)) {
                continue;
            }
            int cost = actor.performAttack(handler);
            if (cost <= 0) {
                cost = actor.getActionCost(Action.MOVE);
            }
            if (!actor.isDead() && entities.contains(actor)) {
                actors.add(actor, turn + Math.max(cost, 1));
            }
        }
    }

    /**
     * The turn queue, as QueueNodes of priority (next turn) and value (creature).
     */
    public final Enumeration getActorQueue() {
        return actors.elements();
    }

    /**
     * Layout: cell id table, world name, seed, per cell (x outer, y inner) terrain, feature,
     * original terrain, original feature, explored and remembered tile, the stairs (int count,
     * then points) and the entry point (boolean, point), then an int count of entities, each a
     * byte tag (0 item, 1 monster, 2 player), the entity itself and, for monsters, the turns
     * left until they act.
     */
    public final void save(DataOutputStream out) throws IOException {
        CellDataHandler.save(out);
        out.writeUTF(world.getName());
        out.writeLong(seed);
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                out.writeByte(terrain[x][y]);
                out.writeByte(feature[x][y]);
                out.writeByte(originalTerrain[x][y]);
                out.writeByte(originalFeature[x][y]);
                out.writeBoolean(explored[x][y]);
                out.writeShort(rememberedTiles[x][y]);
            }
        }
        out.writeInt(stairs != null ? stairs.length : 0);
        for (int i = 0; stairs != null && i < stairs.length; i++) {
            stairs[i].write(out);
        }
        out.writeBoolean(entryPoint != null);
        if (entryPoint != null) {
            entryPoint.write(out);
        }

        long now = GameHandler.getInstance().getGameTurn();
        out.writeInt(entities.size());
        for (Enumeration e = entities.elements(); e.hasMoreElements(); ) {
            Entity entity = (Entity) e.nextElement();
            if (entity.isPlayer()) {
                out.writeByte(TAG_PLAYER);
                entity.save(out);
            } else if (entity.isCreature()) {
                out.writeByte(TAG_MONSTER);
                entity.save(out);
                out.writeLong(actors.contains(entity) ? actors.priorityOf(entity) - now : 0);
            } else {
                out.writeByte(TAG_ITEM);
                entity.save(out);
            }
        }
    }

    /**
     * Reads what save wrote. Cells are remapped to the current cell table; monsters act after the
     * same number of turns they had left when saved.
     */
    public final void load(DataInputStream in) throws IOException {
        CellData[] cellTypes = CellDataHandler.readCellArray(in);
        changeWorld(WorldDataHandler.findWorld(in.readUTF()));
        this.seed = in.readLong();
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                terrain[x][y] = in.readByte();
                feature[x][y] = in.readByte();
                originalTerrain[x][y] = remap(cellTypes, in.readByte());
                originalFeature[x][y] = remap(cellTypes, in.readByte());
                explored[x][y] = in.readBoolean();
                rememberedTiles[x][y] = in.readShort();
            }
        }
        CellDataHandler.applyCellTypes(this, cellTypes);

        int stairCount = in.readInt();
        stairs = new GridPoint[stairCount];
        for (int i = 0; i < stairCount; i++) {
            stairs[i] = new GridPoint(in);
        }
        entryPoint = in.readBoolean() ? new GridPoint(in) : null;

        long now = GameHandler.getInstance().getGameTurn();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            byte tag = in.readByte();
            if (tag == TAG_PLAYER) {
                Player loaded = new Player(in);
                placeEntity(loaded, loaded.getX(), loaded.getY());
            } else if (tag == TAG_MONSTER) {
                Monster monster = new Monster(in);
                long delay = in.readLong();
                placeEntity(monster, monster.getX(), monster.getY());
                actors.remove(monster);
                actors.add(monster, now + delay);
            } else {
                Item item = new Item(in);
                placeEntity(item, item.getX(), item.getY());
            }
        }
        observable.notifyObservers();
    }

    /**
     * A saved cell index in the current cell table; -1 stays -1.
     */
    private static byte remap(CellData[] cellTypes, byte index) {
        return index >= 0 && cellTypes[index] != null ? cellTypes[index].index : index < 0 ? index : 0;
    }
}
