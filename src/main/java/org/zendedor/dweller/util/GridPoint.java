/*
 * Grid coordinate built on the library Point. It is written to a stream as two ints, x then y, and
 * the stream constructor reads them back in the same order. The static helpers measure Chebyshev
 * distance, the larger of the two axis gaps, between two entities or from an entity to a cell.
 */
package org.zendedor.dweller.util;

import com.zendarix.Point;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.zendedor.dweller.action.Entity;

public final class GridPoint extends Point {

	public GridPoint()
	{
		super();
	}
	
	public GridPoint(int x, int y)
	{
		super(x ,y);
	}
	
	public GridPoint(DataInputStream dis) throws IOException
	{
		x = dis.readInt();
		y = dis.readInt();
		
	}
	
	public static final int chebyshevDistance(Entity entity, int x, int y) {

		return Math.max(Math.abs(entity.getX() - x), Math.abs(entity
				.getY()
				- y));

	}
	
	public static final boolean isAdjacent(Entity e0, Entity e1)
	{
		// A distance of 1 covers all eight neighbours, diagonals included, while the same cell
		// gives 0.
		return distance(e0, e1) == 1;
	}
	
	public static final int distance(Entity e0, Entity e1)
	{
		return Math.max(Math.abs(e0.getX() - e1.getX()), Math.abs(e0.getY() - e1.getY()));
	}
	

	public final void write(DataOutputStream dos) throws IOException {
		dos.writeInt(x);
		dos.writeInt(y);
		
	}
}
