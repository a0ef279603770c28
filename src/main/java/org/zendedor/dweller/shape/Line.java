/*
 * Collects the creatures along a straight Bresenham line that runs from an origin along the
 * source-to-target heading, handing each in-bounds cell to the visitor. The length picks the case:
 * 0 gives an empty list, 1 takes only the origin cell, -1 sizes the line from the source-to-target
 * distance, and other values draw that many steps. Results are kept in the inherited cells vector,
 * which every call clears, so an earlier enumeration reflects only the latest call.
 */
package org.zendedor.dweller.shape;

import com.zendarix.BitField;
import com.zendarix.Breshenham;
import com.zendarix.Direction;
import com.zendarix.Point;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.Level;

/**
 List of all creatures on a line drawn from the origin towards the target.
 A length of -1 reaches the target, 0 covers nothing.
 */

public final class Line extends Area {

    private final byte length;
    private Breshenham lineDrawer = new Breshenham();

    static {
        Logger.createLogger("Line");
    }

    public Line(byte length, BitField flags) {
        super("LINE", flags);
        this.length = length;
    }

    public Line(DataInputStream input) throws IOException {
        super("LINE", input);
        length = input.readByte();
    }

    @Override
    public final Enumeration collectCells(Level lvl, int sourceX, int sourceY, int targetX, int targetY, CellVisitor visit) {
        // clear previous
        cells.removeAllElements();

        // A length of zero covers nothing, so the visitor is never called.
        if (length == 0) {
            return (cells.elements()); // don't bother
        }
        {
            Direction d = Direction.direction(sourceX, sourceY, targetX, targetY);
            boolean doTarget = isTargetOrigin();
            // The target becomes the origin only for a positive length. With -1 the line always
            // starts at the source so that it can run through to the target.
            int srcX = doTarget && length > 0 ? targetX : sourceX;
            int srcY = doTarget && length > 0 ? targetY : sourceY;
            // For -1, n is the distance plus one. If Point.distance returns 3, the end point lies
            // four steps of d from the source.
            int n = (length == -1 ? Point.distance(sourceX, sourceY, targetX, targetY) + 1 : length);
            // Length 1 skips line drawing and treats the origin cell alone as the whole line.
            if (length != 1) {
                int endX = d.x * n + srcX;
                int endY = d.y * n + srcY;
                lineDrawer.init(srcX, srcY, endX, endY);
                // The current cell is read before move, so the origin is visited and its creature
                // listed first.
                while (!lineDrawer.isAtEnd()) {
                    int x = lineDrawer.getX();
                    int y = lineDrawer.getY();

                    // Leaving the level ends the line, and no later cell on it is visited.
                    if (!Level.isInBounds(x, y)) {
                        break;
                    }
                    visit.visit(lvl, x, y);
                    Creature cr = lvl.getCreature(x, y);
                    if (cr != null) {
                        cells.addElement(cr);
                    }
                    lineDrawer.move();
                }
                // The end point is passed to the visitor after the loop when it lies within
                // the level. Its creature is not listed here.
                if (Level.isInBounds(endX, endY)) {
                    visit.visit(lvl, endX, endY);
                }
            } else {
                visit.visit(lvl, srcX, srcY);
                Creature cr = lvl.getCreature(srcX, srcY);
                if (cr != null) {
                    cells.addElement(cr);
                }
            }
            // Removes the creature at whichever cell served as origin, which is always the source
            // when the length is -1.
            if (excludesOrigin()) {
                Creature source = lvl.getCreature(srcX, srcY);
                cells.removeElement(source);
            }
            return (cells.elements());
        }
    }

    @Override
    public final Enumeration collectCells(Level lvl, Entity sourceCreature, Entity targetCreature, CellVisitor visit) {
        return (collectCells(lvl, sourceCreature.getX(), sourceCreature.getY(), targetCreature.getX(), targetCreature.getY(), visit));
    }

    @Override
    public final boolean isDirected() {
        return (true);
    }

    @Override
    public final boolean isRanged() {
        return (true);
    }

    @Override
    public final int minRange() {
        // minRange and range both return length, so a line that reaches to the target reports -1
        // for each.
        return (length);
    }

    @Override
    public final int range() {
        return (length);
    }
}
