package com.zendarix;

/**
 * One of the eight compass directions, or NONE. The y axis grows downward, so NORTH is (0,-1).
 * Directions are shared constants and may be compared with ==.
 */
public final class Direction {

	public static final Direction NONE = new Direction(0, 0, "none", -1);
	public static final Direction NORTH = new Direction(0, -1, "north", 0);
	public static final Direction NORTHEAST = new Direction(1, -1, "northeast", 1);
	public static final Direction EAST = new Direction(1, 0, "east", 2);
	public static final Direction SOUTHEAST = new Direction(1, 1, "southeast", 3);
	public static final Direction SOUTH = new Direction(0, 1, "south", 4);
	public static final Direction SOUTHWEST = new Direction(-1, 1, "southwest", 5);
	public static final Direction WEST = new Direction(-1, 0, "west", 6);
	public static final Direction NORTHWEST = new Direction(-1, -1, "northwest", 7);

	/** The eight compass directions clockwise from NORTH, without NONE. */
	public static final Direction[] DIRECTIONS = {
		NORTH, NORTHEAST, EAST, SOUTHEAST, SOUTH, SOUTHWEST, WEST, NORTHWEST
	};

	/** Unit step on each axis: -1, 0 or 1. */
	public final int x, y;

	public final String name;

	/** Position in DIRECTIONS, or -1 for NONE. */
	private final int index;

	private Direction(int x, int y, String name, int index) {
		this.x = x;
		this.y = y;
		this.name = name;
		this.index = index;
	}

	/**
	 * The heading from (x1,y1) toward (x2,y2): the nearest of the eight directions, or NONE when
	 * the points are equal.
	 */
	public static Direction direction(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		if (dx == 0 && dy == 0) {
			return NONE;
		}
		// An axis counts when it is at least tan(22.5) (about 5/12) of the other one.
		int ax = Math.abs(dx), ay = Math.abs(dy);
		int sx = ax * 12 >= ay * 5 ? Integer.signum(dx) : 0;
		int sy = ay * 12 >= ax * 5 ? Integer.signum(dy) : 0;
		for (int i = 0; i < DIRECTIONS.length; i++) {
			if (DIRECTIONS[i].x == sx && DIRECTIONS[i].y == sy) {
				return DIRECTIONS[i];
			}
		}
		return NONE;
	}

	public static Direction direction(Point from, Point to) {
		return direction(from.getX(), from.getY(), to.getX(), to.getY());
	}

	/** True when the two directions are 180 degrees apart; NONE is opposite to nothing. */
	public static boolean isOppositeDirection(Direction a, Direction b) {
		return a != NONE && b != NONE && a.opposite() == b;
	}

	/** True when the two directions are the same or 45 degrees apart. */
	public static boolean isSimilarDirection(Direction a, Direction b) {
		return a != NONE && b != NONE && (a == b || a.turn(1) == b || a.turn(-1) == b);
	}

	/** Turns by steps of 45 degrees, clockwise for positive steps. NONE stays NONE. */
	public Direction turn(int steps) {
		if (this == NONE) {
			return NONE;
		}
		return DIRECTIONS[((index + steps) % 8 + 8) % 8];
	}

	public Direction opposite() {
		return turn(4);
	}

	public boolean isDiagonal() {
		return x != 0 && y != 0;
	}

	public String toString() {
		return name;
	}
}
