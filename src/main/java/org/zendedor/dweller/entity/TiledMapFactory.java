package org.zendedor.dweller.entity;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.util.Enumeration;
import java.util.Vector;

import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.util.DwellerRandom;

/**
 * Builds a level layout by stamping weighted map pieces outward from a starting room.
 */
public final class TiledMapFactory
{
    private static LogInstance log = Logger.createLogger("TiledMapFactory");

    /**
     * The tile width.
     */
    private int tileWidth;

    /**
     * The tile height.
     */
    private int tileHeight;

    /**
     * PRNG.
     */
    private DwellerRandom random;

    /**
     * Vector of all locked pieces loaded.
     */
    private Vector rooms = new Vector();

    /**
     * Vector of all features loaded.
     */
    private Vector features = new Vector();

    /**
     * Selects a room template weighted according to the given selector bits and anti-selector bits.
     */
    private final MapPiece chooseTemplate(int selectCriteria, int unselectCriteria)
    {
        // Weighted pick in one pass: each match may replace the current pick with a chance tied to
        // its share of the running total. Weight-0 pieces are skipped. Returns null when nothing
        // matches.
        int totalWeight = 0;
        MapPiece result = null;

        for (int i = features.size() - 1; i >= 0; --i)
        {
            MapPiece source = (MapPiece)features.elementAt(i);
            int templateFlags = source.getEdgeFlags();
            int templateWeight = source.getPieceIndex();

            // Every bit in selectCriteria must be set, and every bit in unselectCriteria must be
            // clear.
            if ((templateFlags & (selectCriteria)) == (selectCriteria) && (templateFlags & (unselectCriteria)) == 0 && templateWeight > 0)
            {
                totalWeight += templateWeight;

                if (random.randomInRange(0, totalWeight - 1) < templateWeight)
                {
                    result = source;
                }
            }
        }

        return result;
    }

    /**
     * Adds additional segments to the <code>SimpleMap</code> for edges that require addition segments.
     * @param   map The <code>SimpleMap</code> to place the <code>MapPiece</code> on..
     * @param   cellX   New X position of the feature.
     * @param   cellY   New Y position of the feature.
     * @return  Was a piece placed?
     */
    private final boolean placeBestFit(Level level, SimpleMap map, int cellX, int cellY)
    {
        // Picks one placement among all pieces and all offsets that cover (cellX, cellY), weighted
        // by piece index. Nothing is placed if nothing fits.
        MapPiece oldTemplate = null;
        int oldX = 0;
        int oldY = 0;
        int bestWeight = 0;

        // reverse to honor default priority
        for (int i = features.size() - 1; i >= 0; --i)
        {
            MapPiece template = (MapPiece)features.elementAt(i);
            int width = template.getWidth() / tileWidth;
            int height = template.getHeight() / tileHeight;

            // For a width of 2 tiles, origins cellX - tileWidth and cellX are tried.
            for (int x = cellX - (width - 1) * tileWidth; x <= cellX; x += tileWidth)
            {
                for (int y = cellY - (height - 1) * tileHeight; y <= cellY; y += tileHeight)
                {
                    if (map.canPlace(template, x, y) == true)
                    {
                        int weight = template.getPieceIndex();

                        bestWeight += weight;

                        if (random.randomInRange(0, bestWeight) <= weight)
                        {
                            oldTemplate = template;
                            oldX = x;
                            oldY = y;
                        }
                    }
                }
            }
        }

        // add the selected feature template
        if (oldTemplate != null)
        {
            // This recurses through placeTemplate. It stops where no piece fits, because stamped
            // cells are no longer empty.
            placeTemplate(level, map, oldTemplate, oldX, oldY);
        }
        return oldTemplate != null;
    }

    /**
     * Create copy of template on number grid specified.
     */
    private final void placeTemplate(Level level, SimpleMap map, MapPiece template, int cellX, int cellY)
    {
        if (template != null)
        {
            // add pattern to the simple structure
            map.stampTemplate(level, template, cellX, cellY);

            // fill in missing pieces near top edges
            if (template.hasTopEdge() == true)
            {
                // Neighbours are sought one tile above, just below, to the right and one tile to
                // the left.
                placeBestFit(level, map, cellX, cellY - tileHeight);
            }

            // fill in missing pieces near bottom edges
            if (template.hasBottomEdge() == true)
            {
                placeBestFit(level, map, cellX, cellY + template.getHeight());
            }

            // fill in missing pieces near right edges
            if (template.hasRightEdge() == true)
            {
                placeBestFit(level, map, cellX + (template.getWidth()), cellY);
            }

            // fill in missing pieces near left edges
            if (template.hasLeftEdge() == true)
            {
                placeBestFit(level, map, cellX - tileWidth, cellY);
            }
        }
    }

    /**
     * Generates the level layout from the map pieces named by the level's world data.
     */
    public final void generateMap(Level level, DwellerRandom random2)
    {
        random = random2;
        // Cleared so pieces from an earlier call do not carry over.
        features.removeAllElements();
        rooms.removeAllElements();

        String[] selectedTemplates = level.getWorld().getNotes();

        for (int i = 0; i < selectedTemplates.length; ++i)
        {
            MapPieceHandler handler = MapPieceHandler.getByName(selectedTemplates[i]);

            // save tile size values
            this.tileWidth = handler.getWidth();
            this.tileHeight = handler.getHeight();

            // save locked features
            Enumeration en = handler.getLockedPieces();
            while (en.hasMoreElements())
            {
                rooms.addElement(en.nextElement());
            }

            // add other free features
            en = handler.getFreePieces();
            while (en.hasMoreElements())
            {
                features.addElement(en.nextElement());
            }
        }

        // create the template conversion map
        SimpleMap map = new SimpleMap(35, 35, tileWidth, tileHeight);

        // find the first room feature to place
        MapPiece firstFeature = null;
        int bestWeight = 0;

        // reverse to honor default priority
        for (int i = rooms.size() - 1; i >= 0; --i)
        {
            MapPiece room = (MapPiece)rooms.elementAt(i);
            int weight = room.getPieceIndex();

            bestWeight += weight;

            if (this.random.randomInRange(0, bestWeight) <= weight)
            {
                firstFeature = room;
            }
        }

        if (firstFeature == null)
        {
            // pick a piece with all edge flags set
            firstFeature = chooseTemplate(15, 0);
        }

        // pick a piece with no edge flags set
        if (firstFeature == null)
        {
            firstFeature = chooseTemplate(0, 15);
        }

        log.debug("generate() " + firstFeature);

        // choose the starting point for the pattern
        int rangeWidth = (map.width / tileWidth) / 2;
        int startCellX = (rangeWidth) * tileWidth;
        int startCellY = ((map.height / tileHeight) / 2) * tileHeight;

        do
        {
            // Falls back to column 0 when the piece would extend past the right edge.
            if (startCellX + firstFeature.getWidth() > map.width)
            {
                startCellX = 0;
            }
        }
        while (startCellX < 0);

        do
        {
            if (startCellY + firstFeature.getHeight() > map.height)
            {
                startCellY = 0;
            }
        }
        while (startCellY < 0);

        // add the starting pattern
        placeTemplate(level, map, firstFeature, startCellX, startCellY);

        // while there are empty spaces, add more patterns
        boolean fillWalls;

        // Repeats until a full pass places nothing. An empty tile next to an occupied one gets a
        // piece if one fits; otherwise, like an isolated empty tile, it becomes wall.
        do
        {
            fillWalls = true;

            // loop across the real cell positions
            for (int stepX = 0; stepX < map.width; stepX += tileWidth)
            {
                for (int stepY = 0; stepY < map.height; stepY += tileHeight)
                {
                    // is the cell free?
                    if (map.isEmptyCell(stepX, stepY) == true)
                    {
                        if (map.isNearOccupied(stepX, stepY) == true
                            && placeBestFit(level, map, stepX, stepY) == true)
                        {
                            fillWalls = false;
                        }
                        else
                        {
                            map.fillArea((byte)'W', stepX, stepY, tileWidth, tileHeight);
                            // fillRect takes inclusive end coordinates, hence the -1.
                            level.fillRect(stepX, stepY, stepX + tileWidth - 1, stepY + tileHeight - 1, level.getWallCell());
                        }
                    }
                }
            }
        }
        while (fillWalls == false);

        // populate the level
        map.populate(level);
    }
}
