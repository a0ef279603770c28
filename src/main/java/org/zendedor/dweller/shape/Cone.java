/*
 * Collects the creatures inside a cone by casting Bresenham rays from the origin to each cell on a
 * segment between two side points. The origin is the source, or the target when flag 0 is set.
 * Each ray walks cell by cell, passes each cell to the visitor and stops at the first solid one.
 * Results build up in the inherited cells vector, which each call clears, and the shared line
 * drawer is reset for every ray.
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
    A cone shooting away from its origin.
*/

public final class Cone extends Area {
    private final byte length;
    private Breshenham lineDrawer = new Breshenham();
    
    static
    {
	Logger.createLogger("Cone");
    }

    public Cone(byte length, BitField flags)
    {
	super("CONE", flags);
	this.length = length;
    }

    public Cone(DataInputStream input) throws IOException
    {
	super("CONE", input);
    	length = input.readByte();
    }

    @Override
    public final Enumeration collectCells(Level lvl, int sourceX, int sourceY, int targetX, int targetY, CellVisitor visit)
    {
	cells.removeAllElements();

	// The side headings are one turn either side of the aim. Sweep, two turns round, is the step
	// that walks from the left side point toward the right one.
	Direction direction = Direction.direction(sourceX, sourceY, targetX, targetY);
	Direction leftSide = direction.turn(-1);
	Direction rightSide = direction.turn(1);
	Direction sweep = direction.turn(2);

	// the cone starts at the target instead of the source when the flag says so
	boolean doTarget = isTargetOrigin();
	int srcX = doTarget ? targetX : sourceX;
	int srcY = doTarget ? targetY : sourceY;
	
	// Each side point lies length steps out from the origin along its side heading.
	int xStart = srcX + leftSide.x * length, yStart = srcY + leftSide.y * length;
	int xStop = rightSide.x * length + srcX, yStop = rightSide.y * length + srcY;
	// One ray is cast per cell on the far edge. If Point.distance gives 4 between the side points,
	// five rays are cast, ending at the start point plus sweep times 0 through 4.
	int nLines = Point.distance(xStart, yStart, xStop, yStop) + 1;
	
	for (int i = 0; i < nLines; i++) {
		int x = sweep.x * i + xStart;
		int y = sweep.y * i + yStart;
		lineDrawer.init(srcX, srcY, x, y);

		while (!lineDrawer.isAtEnd()) {
			// Moving before reading means the rays never visit the origin cell itself.
			lineDrawer.move();
			x = lineDrawer.getX();
			y = lineDrawer.getY();
			visit.visit(lvl, x, y);

			// A solid cell is still visited, but its creature is not listed and the rest of the
			// ray is cut off.
			if (lvl.isSolid(x, y)) {
				break;
			}

			Creature cr = lvl.getCreature(x, y);
			// Neighbouring rays share cells near the origin, so contains keeps each creature in
			// the list once.
			if (cr != null && !cells.contains(cr)) {
				cells.addElement(cr);
			}
		}
	}

    	// The creature on the target cell is listed even when no ray reached it, for example
    	// because a solid cell blocked the way.
    	Creature cr = lvl.getCreature(targetX, targetY);
	if (cr != null && !cells.contains(cr)) {
	    cells.addElement(cr);
	}
	
	if (excludesOrigin()) {
		Creature source = lvl.getCreature(srcX, srcY);
		cells.removeElement(source);
	}
	return (cells.elements());
    }

    @Override
    public final Enumeration collectCells(Level lvl, Entity source, Entity target, CellVisitor visit)
    {
	return (collectCells(lvl, source.getX(), source.getY(), target.getX(), target.getY(), visit));
    }

    @Override
    public final boolean isDirected()
    {
	return (true);
    }

    @Override
    public final boolean isRanged()
    {
	return (true);
    }

    @Override
    public final int minRange()
    {
	// The minimum and maximum range are both the cone's length.
	return (length);
    }

    @Override
    public final int range()
    {
	return (length);
    }
}
