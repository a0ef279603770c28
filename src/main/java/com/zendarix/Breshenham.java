package com.zendarix;

/**
 * Walks a line between two grid points one 8-connected step at a time (Bresenham). An instance
 * is reused: init starts a new line.
 */
public class Breshenham {

	private int x, y, endX, endY;

	private int dx, dy, stepX, stepY, error;

	/** Starts a line from (x1,y1) to (x2,y2); the current point becomes (x1,y1). */
	public void init(int x1, int y1, int x2, int y2) {
		x = x1;
		y = y1;
		endX = x2;
		endY = y2;
		dx = Math.abs(x2 - x1);
		dy = -Math.abs(y2 - y1);
		stepX = x1 < x2 ? 1 : -1;
		stepY = y1 < y2 ? 1 : -1;
		error = dx + dy;
	}

	/** Takes one step toward the end point; does nothing at the end. */
	public void move() {
		if (isAtEnd()) {
			return;
		}
		int doubled = 2 * error;
		if (doubled >= dy) {
			error += dy;
			x += stepX;
		}
		if (doubled <= dx) {
			error += dx;
			y += stepY;
		}
	}

	public boolean isAtEnd() {
		return x == endX && y == endY;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
