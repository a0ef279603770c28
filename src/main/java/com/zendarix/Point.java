package com.zendarix;

/**
 * A point on an integer grid. Distances are Chebyshev distances (the larger of the two axis
 * differences), so every one of the eight neighbours is one step away. Observers are told when
 * the point is set.
 */
public class Point extends Observable {

	protected int x;

	protected int y;

	public Point() {
		this(0, 0);
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
		notifyObservers();
	}

	/** Copies the coordinates of the given point. */
	public void set(Point point) {
		set(point.x, point.y);
	}

	/** The Chebyshev distance between two points. */
	public static int distance(int x1, int y1, int x2, int y2) {
		return Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	/** True when the two points are neighbours; a point is not adjacent to itself. */
	public static boolean isAdjacent(int x1, int y1, int x2, int y2) {
		return distance(x1, y1, x2, y2) == 1;
	}

	public int distanceTo(Point point) {
		return distance(x, y, point.x, point.y);
	}

	public int distanceTo(int x, int y) {
		return distance(this.x, this.y, x, y);
	}

	public boolean equals(int x, int y) {
		return this.x == x && this.y == y;
	}

	/** True when the point lies in the rectangle, its far edges excluded. */
	public boolean within(int rx, int ry, int w, int h) {
		return x >= rx && y >= ry && x < rx + w && y < ry + h;
	}

	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
