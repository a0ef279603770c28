/*
 * Represents one rectangular block of map tiles from a piece file, viewed in one of four rotations
 * without copying the tile bytes. getTile maps rotated coordinates back onto the row-major data,
 * and getWidth and getHeight swap for quarter turns. The constructor scans the four borders
 * through hasFeatureAt. That check marks a border cell as a feature when it falls in the middle of
 * a cycle along that border and holds a blocking, exit or linked cell. The result is stored as a
 * four-bit edge mask plus one bit set per side, and attribute bits say whether the piece is locked
 * or blocked.
 */
package org.zendedor.dweller.entity;

import com.zendarix.BitField;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.data.CellData;
import org.zendedor.dweller.data.CellDataHandler;
import org.zendedor.dweller.data.EntityData;

public final class MapPiece
{
    //-----------------------------------------------------------------------------------------------------------------
    public MapPiece(byte[] data, int index, byte attributes, int width, int height, int rotation, int lightAreaByWidth,
                    int lightAreaByHeight, EntityData[] templates)
    //-----------------------------------------------------------------------------------------------------------------
    {
        // Everything hasFeatureAt and getTile read (rotation, sizes, cycles and data) is assigned
        // before the border scan below, which would otherwise work on unset fields.
        this.edgeFlags   =  0;
        this.rotation    =  0;
        this.pieceIndex  = index;
        this.attributes  = attributes;
        this.width       = width;
        this.height      = height;
        this.rotation    = rotation;
        this.cycleX      = lightAreaByWidth;
        this.cycleY      = lightAreaByHeight;
        this.templates   = templates;
        this.data        = data;
        // The left and right bit sets are indexed by row and sized by the rotated height; the top
        // and bottom ones are indexed by column and sized by the rotated width.
        this.leftEdges   = new BitField(this.getHeight());
        this.rightEdges  = new BitField(this.getHeight());
        this.topEdges    = new BitField(this.getWidth());
        this.bottomEdges = new BitField(this.getWidth());

        // The scan works on the rotated view, so a piece built with rotation 1 records as its left
        // edge what the raw data holds in its bottom row.
        for (int y = 0; y < this.getHeight(); ++y) {
            if (this.hasFeatureAt(0, y)) {
                this.edgeFlags |= MapPiece.LEFT_EDGE;
                this.leftEdges.set(y);
            }

            // For a one-column piece, x 0 and width-1 are the same column, so a feature there sets
            // both the left and the right edge.
            if (this.hasFeatureAt((this.getWidth() - 1), y)) {
                this.edgeFlags |= MapPiece.RIGHT_EDGE;
                this.rightEdges.set(y);
            }
        }

        for (int x = 0; x < this.getWidth(); ++x) {
            if (this.hasFeatureAt(x, 0)) {
                this.edgeFlags |= MapPiece.TOP_EDGE;
                this.topEdges.set(x);
            }

            if (this.hasFeatureAt(x, (this.getHeight() - 1))) {
                this.edgeFlags |= MapPiece.BOTTOM_EDGE;
                this.bottomEdges.set(x);
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final BitField getLeftEdges()
    //-----------------------------------------------------------------------------------------------------------------
    {
        return this.leftEdges;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final EntityData getTemplate(char c)
    //-----------------------------------------------------------------------------------------------------------------
    {
    	int i;

    	// templates are referenced by the digits '0'..'9'
    	i = ((int) c) - 48;

    	// Characters below '0' give a negative index, and those past the array length also give
    	// null: with three templates, '2' returns the third and '3' returns null.
    	return (i >= 0 && i <= (this.templates.length - 1))
    	        ? this.templates[i]
    	        : null;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final boolean hasFeatureAt(int x, int y)
    //-----------------------------------------------------------------------------------------------------------------
    {
        boolean hasLine;
        boolean hasLight;
        boolean result;

        // On the left and right columns, a row counts only where y modulo cycleY equals half the
        // cycle: with cycleY 5 that is rows 2, 7, 12 and so on. Both cycles must be non-zero, or
        // the modulo throws ArithmeticException.
        hasLine  = (y % this.cycleY == (this.cycleY / 2))
                   && (x == 0 || x == (this.getWidth() - 1));
        // Columns on the top and bottom rows follow the same rule with cycleX; a corner cell can
        // pass either test.
        hasLight = (x % this.cycleX == (this.cycleX / 2))
                   && (y == 0 || y == (this.getHeight() - 1));

        byte     tile;
        CellData cell;

        tile = this.getTile(x, y);
        // The tile byte is widened to char to look up the cell definition by its code.
        cell = CellDataHandler.getCellByCode((char) tile);

        boolean isBlocked;
        boolean isExit;
        boolean hasBlockedLinks;

        // A cell counts when it has flag 0 without flag 16, has flag 6, or has a linked cell with
        // flag 0.
        if (cell != null) {
            isBlocked       = cell.isFlag0() && !cell.isFlag16();
            isExit          = cell.isFlag6();
            hasBlockedLinks = cell.hasLinkedFlag0();
        } else {
            // Tile codes with no cell definition are treated as blocked, so an unknown code on a
            // cycle position becomes a feature.
            isBlocked       = true;
            isExit          = false;
            hasBlockedLinks = false;
        }

        result = (hasLine || hasLight) && (isBlocked || isExit || hasBlockedLinks);

        return result;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final byte getTile(int x, int y)
    //-----------------------------------------------------------------------------------------------------------------
    {
        int offset;

        // map the rotated coordinates back onto the unrotated data
        if (this.rotation != 0) {
            int z;

            // Rotation 1: rotated (x, y) reads raw (y, height-1-x); for a piece 3 wide and 2 high,
            // rotated (0, 0) reads raw (0, 1) at offset 3.
            if (this.rotation == 1) {
                z = x;
                x = y;
                y = (this.height - 1) - z;
            } else if (this.rotation == 2) {
                x = (this.width  - 1) - x;
                y = (this.height - 1) - y;
            } else {
                z = x;
                x = (this.width - 1) - y;
                y = z;
            }
        }

        // Offsets use the unrotated width because the data is stored row by row in its original
        // orientation; coordinates are not checked against the rotated view, so bad ones read a
        // neighbouring row or throw.
        offset = (this.width * y) + x;

        return this.data[offset];
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final BitField getRightEdges()
    //-----------------------------------------------------------------------------------------------------------------
    {
        return this.rightEdges;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final BitField getTopEdges()
    //-----------------------------------------------------------------------------------------------------------------
    {
        return this.topEdges;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final BitField getBottomEdges()
    //-----------------------------------------------------------------------------------------------------------------
    {
        return this.bottomEdges;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final int getWidth()
    //-----------------------------------------------------------------------------------------------------------------
    {
        // Rotations other than 0 and 2 turn the piece a quarter, so width and height swap; for
        // example, a piece 3 wide and 2 high reports width 2.
        return ((this.rotation == 0) || (this.rotation == 2))
               ? this.width
               : this.height;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final int getHeight()
    //-----------------------------------------------------------------------------------------------------------------
    {
        return ((this.rotation == 0) || (this.rotation == 2))
               ? this.height
               : this.width;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final int getPieceIndex()
    //-----------------------------------------------------------------------------------------------------------------
    {
        return this.pieceIndex;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final int getEdgeFlags()
    //-----------------------------------------------------------------------------------------------------------------
    {
        return this.edgeFlags;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final boolean isLocked()
    //-----------------------------------------------------------------------------------------------------------------
    {
        // Locked is attribute bit value 4; MapPieceHandler keeps locked pieces separate from free
        // ones.
        return (this.attributes & MapPiece.LOCKED_ATTRIBUTE) != 0;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final boolean isPassable()
    //-----------------------------------------------------------------------------------------------------------------
    {
        // Passable means bit value 2 is clear; MapPieceHandler adds rotated copies only of
        // passable pieces.
        return (this.attributes & MapPiece.BLOCKED_ATTRIBUTE) == 0;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final boolean hasNoEdges()
    //-----------------------------------------------------------------------------------------------------------------
    {
        return (this.edgeFlags == 0);
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final boolean isFullyClosed()
    //-----------------------------------------------------------------------------------------------------------------
    {
        // 15 means all four edge bits, 1, 2, 4 and 8, are set.
        return (this.edgeFlags == 15);
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final boolean isTopBottomOnly()
    //-----------------------------------------------------------------------------------------------------------------
    {
        // This is an exact match: a piece with top, bottom and any other edge is not top-bottom
        // only.
        return (this.edgeFlags == (MapPiece.TOP_EDGE | MapPiece.BOTTOM_EDGE));
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final boolean isLeftRightOnly()
    //-----------------------------------------------------------------------------------------------------------------
    {
        return (this.edgeFlags == (MapPiece.LEFT_EDGE | MapPiece.RIGHT_EDGE));
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final boolean hasTopEdge()
    //-----------------------------------------------------------------------------------------------------------------
    {
        return (this.edgeFlags & MapPiece.TOP_EDGE) != 0;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final boolean hasBottomEdge()
    //-----------------------------------------------------------------------------------------------------------------
    {
        return (this.edgeFlags & MapPiece.BOTTOM_EDGE) != 0;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final boolean hasLeftEdge()
    //-----------------------------------------------------------------------------------------------------------------
    {
        return (this.edgeFlags & MapPiece.LEFT_EDGE) != 0;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final boolean hasRightEdge()
    //-----------------------------------------------------------------------------------------------------------------
    {
        return (this.edgeFlags & MapPiece.RIGHT_EDGE) != 0;
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public final String toString()
    //-----------------------------------------------------------------------------------------------------------------
    {
        String text;

        text = "";

        // Builds the rotated view row by row, one character per tile byte.
        for (int y = 0; y < this.getHeight(); ++y) {
            for (int x = 0; x < this.getWidth(); ++x) {
                text += (char) this.getTile(x, y);
            }

            text += "\n";
        }

        return text;
    }

    private static final int LEFT_EDGE       = (1 << 0);
    private static final int RIGHT_EDGE      = (1 << 1);
    private static final int TOP_EDGE        = (1 << 2);
    private static final int BOTTOM_EDGE     = (1 << 3);
    private static final int BLOCKED_ATTRIBUTE;
    private static final int LOCKED_ATTRIBUTE;

    /**
     * Cycle lengths along the width and the height; MapPieceHandler passes its header width and
     * height here.
     */
    private int              cycleX;
    private int              cycleY;
    private BitField         bottomEdges;
    private BitField         leftEdges;
    private BitField         rightEdges;
    private BitField         topEdges;
    private byte             attributes;
    /**
     * Row-major tiles in the unrotated orientation, held by reference; only getTile reads it.
     */
    private byte[]           data;
    private EntityData[]     templates;
    /**
     * Bit mask of LEFT_EDGE, RIGHT_EDGE, TOP_EDGE and BOTTOM_EDGE, fixed at construction.
     */
    private int              edgeFlags;
    private int              height;
    /**
     * 0 to 3 are used, meaning that many quarter turns; any other value is read as 3.
     */
    private int              rotation;
    private int              pieceIndex;
    private int              width;

    static {
        LOCKED_ATTRIBUTE  = 1 << 2;
        BLOCKED_ATTRIBUTE = 1 << 1;

        Logger.createLogger("MapPiece");
    }
}
