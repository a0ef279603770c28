package org.zendedor.dweller.shape;

import com.zendarix.BitField;
import com.zendarix.Breshenham;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.Level;

/**
  List of the creatures inside a filled circle around its centre.
*/

public final class Circle extends Area {
    private final int radius;
    private Breshenham lineDrawer = new Breshenham();
    
    static
    {
	Logger.createLogger("Circle");
    }

    public Circle(int radius, BitField flags)
    {
	super("CIRCLE", flags);
	this.radius = radius;
    }

    public Circle(DataInputStream input) throws IOException
    {
	super("CIRCLE", input);
	radius = input.readInt();
    }

    // add a tile's creature to the list
    
    private void addTileAt(Level lvl, int x, int y)
    {
	Creature cr = lvl.getCreature(x, y);
	if (cr != null) {
	    cells.addElement(cr);
	}
    }

    // draw and probe line between two points
    
    private void plotSegment(Level lvl, int lastX, int lastY, int currX, int currY, int originX, int originY, CellVisitor visit)
    {
	// Rows off the map are skipped; the endpoints are clamped onto the map with Level.clampX and clampY.
	// When both ends land on the same cell, that cell is visited and its creature listed once.
	if (Level.clampY(lastY) != lastY || Level.clampY(currY) != currY) {
	    return;
	}
	int x1 = Level.clampX(lastX), x2 = Level.clampX(currX);
	int y1 = Level.clampY(lastY), y2 = Level.clampY(currY);

	lineDrawer.init(x1, y1, x2, y2);
	// move() runs once before the loop, and the endpoints are handled separately below. A cell is
	// visited and listed only when it has line of sight to the origin.
	lineDrawer.move();
	
	// both end points first
	
	if (lvl.hasLineOfSight(x1, y1, originX, originY)) {
		visit.visit(lvl, x1, y1);
		addTileAt(lvl, x1, y1);
	}

	if ((x2 != x1 || y2 != y1) && lvl.hasLineOfSight(x2, y2, originX, originY)) {
		visit.visit(lvl, x2, y2);
		addTileAt(lvl, x2, y2);
	}

	while (!lineDrawer.isAtEnd()) {
		int x = lineDrawer.getX(), y = lineDrawer.getY();

		if (lvl.hasLineOfSight(x, y, originX, originY)) {
			visit.visit(lvl, x, y);
			addTileAt(lvl, x, y);
		}

		lineDrawer.move();
	}
    }
    
    /**
       @return  list of all creatures within <strong>radius</strong> of the centre,
       which is the target or the source depending on the flags.
    */

    @Override
    public final Enumeration collectCells(Level lvl, int sourceX, int sourceY, int targetX, int targetY, CellVisitor visit)
    {
	cells.removeAllElements();

	boolean targetMark = isTargetOrigin();
	int originX = targetMark ? targetX : sourceX;
	int originY = targetMark ? targetY : sourceY;

	// radius 1: a 3x3 block.
	
	if (radius == 1) {
	    // Radius 1 uses three full rows, so the corners are included.
	    plotSegment(lvl, originX - radius, originY - 1, originX + radius, originY - 1, originX, originY, visit);
	    plotSegment(lvl, originX - radius, originY, originX + radius, originY, originX, originY, visit);
	    plotSegment(lvl, originX - radius, originY + 1, originX + radius, originY + 1, originX, originY, visit);
	}

	// midpoint circle, filled with horizontal segments
	
	else {
	    // Worked example for radius 2: rows at offsets 0, ±1 and ±2 get half-widths 2, 2 and 1.
	    // Each row is drawn once, so each creature appears once in the list.
	    int x = 0;
	    int y = radius;
	    int d = 1 - radius;
	    int dE = 1;
	    int dSE = -2 * radius;
	    plotSegment(lvl, originX - y, originY, originX + y, originY, originX, originY, visit);
	    while (x < y) {
		if (d >= 0)  {
		    // Row y is complete at half-width x before y steps down.
		    plotSegment(lvl, originX - x, originY + y, originX + x, originY + y, originX, originY, visit);
		    plotSegment(lvl, originX - x, originY - y, originX + x, originY - y, originX, originY, visit);
		    y--;
		    dSE += 2;
		    d += dSE;
		}
		dE += 2;
		d += dE;
		x++;
		// Past the diagonal, row x has already been drawn as a row y.
		if (x > y)  {
		    continue;
		}
		plotSegment(lvl, originX - y, originY + x, originX + y, originY + x, originX, originY, visit);
		plotSegment(lvl, originX - y, originY - x, originX + y, originY - x, originX, originY, visit);
	    }
	}
	
	// removeElement drops only the first occurrence of the origin's creature.
	if (excludesOrigin()) {
		Creature source = lvl.getCreature(originX, originY);
		cells.removeElement(source);
	}
	return (cells.elements());
    }

    /**
       @return  list of all creatures within <strong>radius</strong> of the centre.
    */

    @Override
    public final Enumeration collectCells(Level lvl, Entity source, Entity target, CellVisitor visit)
    {
	return (collectCells(lvl, source.getX(), source.getY(), target.getX(), target.getY(), visit));
    }

    @Override
    public final boolean isDirected()
    {
	return (isTargetOrigin());
    }

    @Override
    public final boolean isRanged()
    {
	return (radius > 0);
    }

    @Override
    public final int minRange()
    {
	// Returns -1 when the circle is centred on the target, and 0 when it is centred on the source.
	return (isTargetOrigin() ? -1 : 0);
    }

    @Override
    public final int range()
    {
	return (radius);
    }
}
