/*
 * Finds paths on a 35 by 35 grid with a breadth-first flood from the target: computeDistances
 * marks every cell unreached, gives the target 0, and expand spreads ring by ring through explored
 * open cells until it meets the creature's cell. nextStep and canReach then read the distance
 * table around the creature to choose one step, and countStepsTo walks the whole descent. The
 * distance table and queue are static and reused by every search, so a result holds only until the
 * next search.
 */
package org.zendedor.dweller.util;

import com.zendarix.Direction;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.data.CellData;
import org.zendedor.dweller.data.EffectDataConstants;
import org.zendedor.dweller.action.Action;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Level;

public final class PathFinder {

	/**
	 * Indexed [x][y]. Integer.MAX_VALUE marks blocked cells and MAX_VALUE - 1 unreached ones; both
	 * are above the MAX_VALUE - 2 starting minimum used when picking steps, so such cells are
	 * never chosen.
	 */
	private static int[][] distances;
	/**
	 * Holds the keys y * 35 + x of every cell added during the current search, at most 35 * 35 of
	 * them.
	 */
	private static int[] queue;
	private static int queueSize;
	
	
	static
	{
		Logger.createLogger("PathFinder");
		distances = new int[35][35];
		queue = new int[35 * 35];
		queueSize = 0;
	}

	public static int countStepsTo(Level level, Creature creature, int x1, int y1)
	{
		int x0 = creature.getX();
		int y0 = creature.getY();

		computeDistances(level, creature, x0, y0, x1, y1);

		if (x0 == x1 && y0 == y1)
			return 0;

		int distance = 0;
		Direction dir;

		// Each pass steps to the neighbour with the smallest distance. When no neighbour is below
		// MAX_VALUE - 2, continue jumps to the loop test, which ends the walk, and -1 is returned.
		do {
			dir = null;
			int min = Integer.MAX_VALUE - 2;
			for (int i =0; i < Direction.DIRECTIONS.length; i++)
			{
				int value = distances[x0 + Direction.DIRECTIONS[i].x][y0 + Direction.DIRECTIONS[i].y];
				if (value < min)
				{
					min = value;
					dir = Direction.DIRECTIONS[i];
				}
			}
			
			if (dir == null) continue;
			x0 += dir.x;
			y0 += dir.y;
			distance++;
		}
		while (dir != null && (x0 != x1 || y0 != y1));

		return dir == null ? -1 : distance;
	}

	/**
	 * Returns the next step in the path.
	 */
	public static Direction nextStep(Level level, Creature creature, GridPoint target) {
		int x0 = creature.getX();
		int y0 = creature.getY();
		int x1 = target.getX();
		int y1 = target.getY();
		return chooseDirection(level, creature, x0, y0, x1, y1);
	}

	private static void relax(int x0, int y0, int distance)
	{

		// this algorithm leads to the pool of 'passable' tiles being
		// coloured in concentric rings of incrementing numbers, having started
		// at the target. Queue contains the pool entries.

		if (distances[x0][y0] > distance)
		{
			distances[x0][y0] = distance;
		}
		
		// The linear scan keeps each cell in the queue at most once per search, but a lower
		// distance is still recorded above even when the cell is already queued.
		int key = y0 * 35 + x0;
		int keys[] = queue;
		int end = queueSize;
		for (int i = 0; i < end; i++)
		{
			if (keys[i] == key)
				return;
		}

		keys[end] = key;
		end++;
		queueSize = end;
	}
	
	private static boolean visit(Level level, Creature creature, int x, int y, int distance, int sourceX, int sourceY)
	{

		// Reaching the source ends the flood; the source's own distance stays as computeDistances
		// set it.
		if (sourceX == x && sourceY == y)
			return true; // return on path to source.

		x = Level.clampX(x);
		y = Level.clampY(y);

		boolean isPassable = level.isPassable(x, y);
		boolean isDoor = level.isDoor(x, y);
		boolean isBlocked = level.isBlocked(x, y);
		
		// Only explored cells are searched. A passable cell or a door is entered unless a
		// creature stands in it; one whose MOVE action poisons, slows or drains is avoided by a
		// creature immune to it.
		if (level.isExplored(x, y) && !isBlocked && (isDoor || isPassable))
		{
			boolean isImmune = false;
			if (creature != null)
			{
				CellData.CellAction cellAction = level.getCell(x, y).getActionFor(Action.MOVE);
				if (cellAction != null)
				{
					if (cellAction.hasEffect(EffectDataConstants.getName(3)))
					{
						isImmune = creature.isImmuneToPoison();
					}
					else {
						if (cellAction.hasEffect(EffectDataConstants.getName(2))) isImmune = creature.isImmuneToSlowing();
						else if (cellAction.hasEffect(EffectDataConstants.getName(8))) isImmune = creature.isImmuneToDrain();
						else isImmune = false;
					}
				}
			}
			
			if (isImmune) return false;

			relax(x, y, distance);
		}

		return false;

	}
	
	private static synchronized int[][] computeDistances(Level level, Creature creature, int x0, int y0, int x1, int y1)
	{
		for (int x = 0; x < 35; x++)
		{
			for (int y = 0; y < 35; y++)
			{
				if (level.isBlocked(x, y)) 
				{
					distances[x][y] = Integer.MAX_VALUE;
				}
				else
				{
					distances[x][y] = Integer.MAX_VALUE - 1;
				}
				
			}
			
		}

		// The target enters the queue at distance 0, so its neighbours form ring 1.
		queueSize = 0;
		int queueStart = 0;
		int distance = 1;

		relax(x1, y1, 0);

		if (x0 == x1 && y0 == y1)
			return distances;

		expand(level, creature, queueStart, distance, x0, y0);

		return distances;

	}


	private static Direction chooseDirection(Level level, Creature creature, int x0, int y0, int x1, int y1)
	{
		computeDistances(level, creature, x0, y0, x1, y1);

		Direction bestDir = null;
		// Only neighbours the flood reached can beat this starting value, so bestDir stays null
		// when the target can't be reached from here.
		int min = Integer.MAX_VALUE - 2;
		
		for (int i = 0; i < Direction.DIRECTIONS.length; i++)
		{
			int x = Level.clampX(x0 + Direction.DIRECTIONS[i].x);
			int y = Level.clampY(y0 + Direction.DIRECTIONS[i].y);

			int value = distances[x][y];

			if (value < min)
			{
				bestDir = Direction.DIRECTIONS[i];
				min = value;
			}
			// on equal distance prefer a straight step over a diagonal one, else pick randomly
			else if (value == min && bestDir != null && bestDir.isDiagonal())
			{
				if (!Direction.DIRECTIONS[i].isDiagonal())
				{
					bestDir = Direction.DIRECTIONS[i];
				}
				else if (Rng.chance(2))
				{
					bestDir = Direction.DIRECTIONS[i];
				}

			}

		}

		return bestDir;
	}
	
	public static boolean canReach(Level level, Creature creature, int x1, int y1)
	{
        int x0 = creature.getX();
        int y0 = creature.getY();
        // True when a first step toward the target exists.
        return (chooseDirection(level, creature, x0, y0, x1, y1)) != null; 
		
	}
	
	
	/**
	 * Fan out until we hit the source.
	 */
	private static void expand(Level level, Creature creature, int queueStart, int distance, int x, int y)
	{
		// Entries from queueStart to end form the current ring. Cells they add land after end and
		// form the next ring, which the recursive call handles with distance + 1. The
		// short-circuit stops at the first visit that reaches the source, and a ring that adds no
		// cells ends the flood without reaching it.
		int end = queueSize;
		for (int pos = queueStart; pos < end; pos++)
		{
			int k = queue[pos];
			int keyX = k % 35;
			int keyY = k / 35;
			if (visit(level, creature, keyX - 1, keyY - 1, distance, x, y) || visit(level, creature, keyX,
					keyY - 1, distance, x, y)
					|| visit(level, creature, keyX + 1, keyY - 1, distance, x, y)
					|| visit(level, creature, keyX - 1, keyY, distance, x, y)
					|| visit(level, creature, keyX + 1, keyY, distance, x, y)
					|| visit(level, creature, keyX - 1, keyY + 1, distance, x, y)
					|| visit(level, creature, keyX, keyY + 1, distance, x, y)
					|| visit(level, creature, keyX + 1, keyY + 1, distance, x, y))
				return;
		}

		if (end >= queueSize)
		{
			return;
		}
		else
		{
			expand(level, creature, end, distance + 1, x, y);
			return;
		}
	}
	
	
}
