package org.zendedor.dweller.entity;

import com.zendarix.BitField;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.util.Vector;

import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.data.CellData;
import org.zendedor.dweller.data.CellDataHandler;
import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.data.WorldData;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.util.Rng;

/**
 * Character grid used while assembling a level from map pieces. ' ' means blank and 'W' means
 * wall.
 */
final class SimpleMap
{
    private static LogInstance log = Logger.createLogger("SimpleMap");

    /**
     * SimpleMap's width in cells.
     */
    public final int width = 35;

    /**
     * SimpleMap's height in cells.
     */
    public final int height = 35;

    /**
    * The tile width.
    */
    private final int tileWidth;

    /**
     * The tile height.
     */
    private final int tileHeight;

    /**
     * Level data.
     */
    private final byte[][] cells;

    /**
     * Flags indicating whether a particular point in the grid is used.
     */
    private final boolean[][] occupied;

    /**
     * Create a new <code>SimpleMap</code> with the given tile dimensions. The map size is fixed.
     */
    public SimpleMap(int width2, int height2, int tileWidth, int tileHeight)
    {
        // width2 and height2 are unused, so the grid is always 35 × 35.
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;

        cells = new byte[width][height];
        occupied = new boolean[width][height];

        for (int x = 0; x < width; ++x)
        {
            for (int y = 0; y < height; ++y)
            {
                // Every cell starts blank and unoccupied, so the whole map counts as free.
                cells[x][y] = ' ';
                occupied[x][y] = false;
            }
        }
    }

    /**
     * @param   x   X position in the grid.
     * @param   y   Y position in the grid.
     * @return  Whether the given area is within the bounds of the map.
     */
    private final boolean isInBounds(int x, int y, int width2, int height2)
    {
        // The far corner must lie inside the map. At x 30, width 5 fits (corner 34) and width 6
        // does not.
        return (x >= 0 && y >= 0 && x + width2 - 1 < width && y + height2 - 1 < height);
    }

    /**
     * Attempts to match an edge pattern at a point in the map. For each bit set in the pattern, the corresponding grid
     * position must be inside the map and either occupied (contain a feature template) or blank. For each bit not set
     * in the pattern, the corresponding grid position must not be occupied.
     * @param   pattern The edge pattern, represented as a bit field.
     * @param   startX  The X coordinate to check at.
     * @param   startY  The Y coordinate to check at.
     * @return  True if the edge pattern matched, false if it didn't match.
     */
    private final boolean matchesPattern(BitField pattern, int startX, int startY, int sizeX, int sizeY)
    {
        int index = 0;

        // Pattern bits run column by column, all y values for each x. For a one-row strip, bit i
        // is column i.
        for (int x = startX; x < startX + sizeX; ++x)
        {
            for (int y = startY; y < startY + sizeY; ++y, ++index)
            {
                boolean reqOccupied = pattern.isSet(index);

                if (isInside(x, y) == true)
                {
                    // A required bit is met by an occupied or a blank cell. Outside the map, only
                    // an unset bit passes.
                    boolean empty = cells[x][y] == ' ';
                    boolean occupied = occupied(x, y);

                    if (occupied == true && reqOccupied == false)
                    {
                        return false;
                    }

                    else if (reqOccupied == true && occupied == false && empty == false)
                    {
                        return false;
                    }
                }
                else if (reqOccupied == true)
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks whether an area at the given coordinates is empty of features.
     */
    private final boolean isAreaEmpty(int x, int y, int width2, int height2)
    {
        // An area that leaves the map is reported as not empty.
        boolean result = false;

        if (isInBounds(x, y, width2, height2) == true)
        {
            result = true;

            for (int tx = x; tx < x + width2; ++tx)
            {
                for (int ty = y; ty < y + height2; ++ty)
                {
                    if (cells[tx][ty] != ' ')
                    {
                        return false;
                    }
                }
            }
        }

        return result;
    }

    private final boolean isInside(int x, int y)
    {
        return (x >= 0 && y >= 0 && x < width && y < height);
    }

    /**
     * Determine if a cell on the grid is occupied. Returns <code>false</code>, if the cell is outside of the bounds of
     * the grid.
     */
    private boolean occupied(int x, int y)
    {
        if (isInside(x, y) == false)
        {
            // Outside cells count as unoccupied, so probes past the edge are harmless.
            return false;
        }

        return occupied[x][y];
    }

    /**
     * Fill an area of the map with wall cells.
     */
    public final void fillArea(byte value, int x, int y, int width2, int height2)
    {
        // Writes 'W' into every cell without bounds checks, so the area must lie inside the map.
        for (int px = x; px < x + width2; ++px)
        {
            for (int py = y; py < y + height2; ++py)
            {
                cells[px][py] = 'W';
            }
        }
    }

    /**
     * Populate the level with links to other levels.
     * @param   level   The <code>Level</code> to add to.
     */
    public final void populate(Level level)
    {
        Vector entryPoints = new Vector();
        GridPoint entryPoint = null;

        // Scanned row by row. The last entrance found is used, and exits are kept in scan order.
        for (int y = 0; y < height; ++y)
        {
            for (int x = 0; x < width; ++x)
            {
                CellData cell = level.getCell(x, y);

                if (cell.isEntrance() == true)
                {
                    entryPoint = new GridPoint(x, y);
                }
                else if (cell.isExit() == true)
                {
                    entryPoints.addElement(new GridPoint(x, y));
                }
            }
        }

        WorldData worldData = level.getWorld();
        int exitCount = worldData.getTags().length;

        // The earliest-found exits are dropped until there is one per world tag.
        while (entryPoints.size() > exitCount)
        {
            entryPoints.removeElementAt(0);
        }

        // add dummy entry points
        while (entryPoints.size() < exitCount)
        {
            // Missing exits are padded with free cells found within 1..32. A default GridPoint is
            // used when none is found.
            GridPoint stairs = level.findFreeCell(1, 1, 32, 32);
            if (stairs == null)
            {
                stairs = new GridPoint();
            }

            entryPoints.addElement(stairs);
        }

        // Produce exits.
        GridPoint[] entryPoints2 = new GridPoint[exitCount];

        // Exit i receives the exit tile of linked level i, so list order decides the links.
        for (int i = 0; i < exitCount; ++i)
        {
            WorldData linkedLevel = worldData.getLinkedLevel(i);
            GridPoint gridPoint = (GridPoint)entryPoints.elementAt(i);
            entryPoints2[i] = gridPoint;

            // add feature at point
            level.setCell(gridPoint.getX(), gridPoint.getY(), linkedLevel.getExitTile(), null);
        }

        if (entryPoint == null)
        {
            entryPoint = level.findFreeCell(1, 1, 32, 32);
            if (entryPoint == null)
            {
                entryPoint = new GridPoint();
            }
        }

        int x = entryPoint.getX();
        int y = entryPoint.getY();

        // The entry tile is written only when the world has a parent.
        if (worldData.getParent() != null)
        {
            level.setCell(x, y, worldData.getParent().getEntryTile(), null);
        }

        // Build Links
        level.placeLinks(entryPoints2, entryPoint);
    }

    /**
     * Copies feature template information from the source piece to the destination coordinates using the map templates
     * contained in the given map.
     */
    public final void stampTemplate(Level level, MapPiece source, int sourceX, int sourceY)
    {
        byte tile = 0;
        int sizeX = source.getWidth();
        int sizeY = source.getHeight();

        // First pass copies raw codes and marks feature cells occupied. There are no bounds
        // checks, so the piece must fit, as canPlace ensures.
        for (int x = 0; x < sizeX; ++x)
        {
            for (int y = 0; y < sizeY; ++y)
            {
                tile = source.getTile(x, y);
                cells[sourceX + x][sourceY + y] = tile;

                if (source.hasFeatureAt(x, y) == true)
                {
                    occupied[sourceX + x][sourceY + y] = true;
                }
            }
        }

        // stamp cell data using template data
        int depth = level.getDepth();

        // Second pass turns codes into level cells, only after all of the piece is copied.
        for (int y = sourceY; y < sourceY + sizeY; ++y)
        {
            for (int x = sourceX; x < sourceX + sizeX; ++x)
            {
                CellData selected = null;
                CellData modifier = null;
                EntityData entityData = null;

                char tileCode = (char)cells[x][y];

                // random substitution codes
                if (tileCode == '?')
                {
                    // Of the nine characters, 4 give floor, 3 give monsters and 2 give items. '!'
                    // below never gives plain floor.
                    tileCode = Rng.randomChar("FFFFMmm$$");
                }
                else if (tileCode == '!')
                {
                    tileCode = Rng.randomChar("Mmm$$");
                }

                if (tileCode == ' ')
                {
                    selected = level.getWallCell();
                }
                else if (tileCode == '<')
                {
                    // '<' requires the world to have a parent.
                    selected = level.getWorld().getParent().getEntryTile();
                }
                else if (tileCode == '>')
                {
                    selected = level.getWorld().getExitTile();
                }
                else if (tileCode == '+')
                {
                    selected = WorldFactory.getTileType(level);
                    if (selected == null)
                    {
                        selected = level.getFloorCell();
                    }
                }
                else if (tileCode == 'c')
                {
                    selected = level.getFloorCell();
                    modifier = WorldFactory.getFloorType(level);
                }
                else if (tileCode == 't')
                {
                    selected = level.getFloorCell();
                    modifier = WorldFactory.getWallType(level);
                }
                else if ("UMm$".indexOf(tileCode) != -1)
                {
                    // for entities, default to floor cells
                    selected = level.getFloorCell();

                }
                else if (tileCode == 'F')
                {
                    selected = level.getFloorCell();
                }
                else if (tileCode == 'W')
                {
                    selected = level.getWallCell();
                }
                else
                {
                    // Any other code may name an entity template and a cell. Overlay cells are
                    // laid over floor.
                    entityData = source.getTemplate(tileCode);
                    CellData cellData = CellDataHandler.getCellByCode(tileCode);

                    if (cellData != null && cellData.isOverlay() == true)
                    {
                        selected = level.getFloorCell();
                        modifier = cellData;
                    }
                    else
                    {
                        modifier = null;
                        selected = cellData;
                    }
                }

                // Codes with no cell fall back to floor.
                if (selected == null)
                {
                    selected = level.getFloorCell();
                }

                level.setCell(x, y, selected, modifier);

                if (entityData != null)
                {
                    boolean isUnique = entityData.hasFlag(16);

                    // handle unique monsters/items separately
                    if (isUnique == false || (isUnique && EntityFactory.isUsed(entityData) == false))
                    {
                        if (EntityDataHandler.containsMonster(entityData) == true)
                        {
                            // The first-level flag keeps stamped monsters from starting asleep.
                            level.placeEntity(MonsterFactory.createMonster(entityData, false, true), x, y);
                        }
                        else
                        {
                            level.placeEntity(ItemFactory.createItemFromTemplate(entityData, depth, true, false), x, y);
                        }
                    }
                }

                else if (tileCode == 'U')
                {
                    MonsterFactory.placeFirstMatchingMonster(level, x, y);
                }
                else if (tileCode == 'M')
                {
                    // 'M' spawns 2 levels deeper than 'm'. The box is a single cell, so nothing
                    // spawns if it is taken.
                    MonsterFactory.spawnMonster(level, x, y, x, y, 2, false, false);
                }
                else if (tileCode == 'm')
                {
                    MonsterFactory.spawnMonster(level, x, y, x, y, 0, false, false);
                }
                else if (tileCode == '$')
                {
                    ItemFactory.createItemAt(level, x, y, x, y, 20);
                }
            }
        }
    }

    /**
     * Determine whether a grid position is empty.
     * @param   cellX   X position in the grid.
     * @param   cellY   Y position in the grid.
     * @return  Whether the grid position is empty, and no out of bounds.
     */
    public final boolean isEmptyCell(int cellX, int cellY)
    {
        return isAreaEmpty(cellX, cellY, 1, 1);
    }

    /**
     * Determines whether a specific template can be placed at a given grid position.
     * @param   template The <code>MapPiece</code> to try placing.
     * @param   cellX   X position in the grid.
     * @param   cellY   Y position in the grid.
     * @return  Whether the template can be placed here.
     */
    public final boolean canPlace(MapPiece template, int cellX, int cellY)
    {
        int sizeX = template.getWidth();
        int sizeY = template.getHeight();

        // Bounds are checked first so isAreaEmpty stays inside the arrays. The edge patterns test
        // the one-cell strips just outside each side.
        return (
            isInBounds(cellX, cellY, sizeX, sizeY) == true
            && isAreaEmpty(cellX, cellY, sizeX, sizeY) == true
            && matchesPattern(template.getBottomEdges(), cellX, cellY + sizeY, sizeX, 1) == true
            && matchesPattern(template.getTopEdges(), cellX, cellY - 1, sizeX, 1) == true
            && matchesPattern(template.getLeftEdges(), cellX - 1, cellY, 1, sizeY) == true
            && matchesPattern(template.getRightEdges(), cellX + sizeX, cellY, 1, sizeY) == true
        );
    }

    /**
     * Determine whether there is a feature present next to a given position on the grid.
     * @param   testX   X position to test.
     * @param   testY   Y position to test.
     * @return  Whether a feature was found adjacent to the given position.
     */
    public final boolean isNearOccupied(int testX, int testY)
    {
        // get the start real positions of the cell
        int startX = testX - (testX % tileWidth);
        int startY = testY - (testY % tileHeight);

        boolean right = occupied(startX + tileWidth, startY + (tileHeight / 2));
        boolean left = occupied(startX - 1, startY + (tileHeight / 2));
        boolean bottom = occupied(startX + (tileWidth / 2), startY + tileHeight);
        boolean top = occupied(startX + (tileWidth / 2), startY - 1);

        // if at least one of the adjacent pieces is occupied,
        // the cell is not free
        return (right || left || bottom || top);
    }

    /**
     * @return  A string representation of the SimpleMap contents.
     */
    @Override
    public final String toString()
    {
        String result = "";

        // One text line per map row.
        for (int y = 0; y < height; ++y)
        {
            for (int x = 0; x < width; ++x)
            {
                result += (char)cells[x][y];
            }

            result += "\n";
        }

        return result;
    }
}
