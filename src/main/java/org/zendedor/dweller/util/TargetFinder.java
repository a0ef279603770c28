/*
 * Searches the square of radius maxRadius around a creature for cells that hold another creature
 * it can see. findFreeSpot scans cell by cell from a start cell, and findNearestTarget repeats
 * that scan around the whole square, keeping the match closest to the creature. findTargetTile
 * returns the creature in that cell. The results are static GridPoint fields, so a returned point
 * changes on the next call.
 */
package org.zendedor.dweller.util;

import com.zendarix.Point;

import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.Level;

public final class TargetFinder {
	
	private static GridPoint cursor = new GridPoint();
	private static GridPoint origin = new GridPoint();
	private static GridPoint firstHit = new GridPoint();
	private static GridPoint nearest = new GridPoint();
	
	public final static GridPoint findFreeSpot(Level level, Creature creature, int originX, int originY, int maxRadius, boolean avoidTraps, int targetFlags) {
		int x = creature.getX();
        int y = creature.getY();
        int minx = Level.clampX(x - maxRadius);
        int maxx = Level.clampX(x + maxRadius);
        int miny = Level.clampY(y - maxRadius);
        int maxy = Level.clampY(y + maxRadius);
        
        // The start cell is pulled inside the window, and the window itself is clamped to the
        // level.
        if (originX < minx) originX = minx;
        else if (originX > maxx) originX = maxx;
        if (originY < miny) originY = miny;
        else if (originY > maxy) originY = maxy;
        
    	boolean isBlocked = true;
    	int i = originX;
    	int j = originY;
    	
    	// Scans left to right and then down, wrapping from the bottom-right corner to the
    	// top-left, so every window cell is tried once, with the start cell last.
    	do {
    		i++;
    		if (i > maxx)
    		{
    			j++;
    			if (j > maxy)
    			{
    				j = miny;
    				i = minx;
    			}
    			else
    			{
    				i = minx;
    			}
    		}
    		
    		Entity o = level.getCreature(i, j);
    		isBlocked = level.isSolid(i, j) || !level.isPassable(i, j);
    		// A cell counts only when it holds a creature other than the searcher that the
    		// searcher can see; an empty cell stays blocked.
    		if (!isBlocked)
    		{
    			if (avoidTraps && level.isTrapped(i, j) && o == null) isBlocked = true;
    			else isBlocked = (o == null) || (o == creature) || !level.canSee(creature, o);
    		}
    		
    		// A creature whose faction is not in targetFlags blocks its cell, even if the cell is otherwise free.
    		if (o != null) isBlocked = isBlocked || o.matchesTarget(targetFlags);
    		
    		if (!isBlocked)
    		{
    			cursor.set(i, j);
    		}
    		
    	} while (isBlocked && (i != originX || j != originY));
    	
    	if (isBlocked) return null;
    	return cursor;
    	
	}
	
	public final static GridPoint findNearestTarget(Level level, Creature creature, int maxRadius, boolean avoidTraps, int targetFlags) 
	{
		origin.set(creature.getX(), creature.getY());
		GridPoint pos = findFreeSpot(level, creature, creature.getX(), creature.getY(), maxRadius, true, targetFlags);
		if (pos != null)
		{
			firstHit.set(pos);
			nearest.set(pos);
			cursor.set(pos);
			// Each scan restarts just after the last match, so successive calls step through the
			// matches in scan order until the scan returns to the first one. Along the way the
			// match closest to the creature is kept, measured by Point.distanceTo.
			do {
				cursor = findFreeSpot(level, creature, cursor.getX(), cursor.getY(), maxRadius, true, targetFlags);
				if (cursor != null && cursor.distanceTo(origin) < nearest.distanceTo(origin))
				{
					nearest.set(cursor);
				}
			} while (cursor != null && cursor.distanceTo(firstHit) > 0);
			
			return nearest;
		}
		
		return null;
		
	}

	public static final Creature findTargetTile(Level level, Creature creature, int maxRadius, int targetFlags)
	{
		Point pos = findNearestTarget(level, creature, maxRadius, true, targetFlags);
		// Null when no cell matched.
		return (pos != null) ? level.getCreature(pos.getX(), pos.getY()) : null;
	}
	
}
