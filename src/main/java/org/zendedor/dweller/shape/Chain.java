/*
 * Builds the list of creatures a chain hits. It starts with the creature on the target cell and
 * then keeps jumping to an occupied neighbouring cell, steering relative to its current heading.
 * The list lives in the inherited cells vector, which each collectCells call clears, and every
 * cell jumped to is passed to the visitor.
 */
package org.zendedor.dweller.shape;

import com.zendarix.BitField;
import com.zendarix.Direction;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.util.Rng;

/**
 * List of the creatures a chain jumps to, starting at the target and
 * moving on to neighbouring occupied cells.
 */
public final class Chain extends Area {

	/**
	 * Upper bound on the list length; isRanged and range also read it.
	 */
	private byte maxCells;
	// turn orders to try, one picked at random per jump
	private final int[][] steps =
	{
		{-1, 0, 1},
		{-1, 1, 0},
		{0, -1, 1},
		{1, -1, 0},
		{0, 1, -1},
		{1, 0, -1}
	};

	static
	{
		Logger.createLogger("Chain");
	}

	public Chain(byte maxCells, BitField flags)
	{
		super("CHAIN", flags);
		this.maxCells = maxCells;
	}

	public Chain(DataInputStream input) throws IOException
	{
		super("CHAIN", input);
		maxCells = input.readByte();
	}

	@Override
	public final Enumeration collectCells(Level lvl, int sourceX, int sourceY, int targetX, int targetY, CellVisitor visit)
	{
		cells.removeAllElements();

		// The target cell itself is never passed to the visitor, only the cells jumped to. An
		// empty target cell ends the chain at once with an empty list.
		Creature cr = lvl.getCreature(targetX, targetY);
		// The heading starts as the source-to-target direction and then follows each jump, so the
		// turns are always relative to the last step.
		Direction d = Direction.direction(sourceX, sourceY, targetX, targetY);
		int x = targetX, y = targetY;

		while (cr != null && cells.size() < maxCells) {
			cells.addElement(cr);
			// Cleared so that the outer loop ends unless the search below finds a neighbour.
			cr = null;

			// Each row is an ordering of -1, 0 and 1, so every jump tries the same three headings,
			// only in a random order.
			int[] turns = steps[Rng.randomUpTo(steps.length - 1)];
			for (int i = 0; i < 3 && cells.size() < maxCells; i++) {
				Direction next = d.turn(turns[i]);
				int nextX = x + next.x;
				int nextY = y + next.y;
				// Bounds are checked before hasCreature, so the level is never queried off its
				// edge.
				if (!Level.isInBounds(nextX, nextY) || !lvl.hasCreature(nextX, nextY)) {
					continue;
				}
				cr = lvl.getCreature(nextX, nextY);
				visit.visit(lvl, nextX, nextY);
				x = nextX;
				y = nextY;
				d = next;
				break;
			}
		}
		return (cells.elements());
	}

	@Override
	public final Enumeration collectCells(Level lvl, Entity sourceCreature, Entity targetCreature, CellVisitor visit)
	{
		return (collectCells(lvl, sourceCreature.getX(), sourceCreature.getY(), targetCreature.getX(), targetCreature.getY(), visit));
	}

	@Override
	public final boolean isDirected()
	{
		return (true);
	}

	@Override
	public final boolean isRanged()
	{
		// A chain that can hold only its first creature does not reach beyond it.
		return (maxCells > 1);
	}

	@Override
	public final int minRange()
	{
		return (-1);
	}

	@Override
	public final int range()
	{
		return (this.maxCells);
	}
}
