package com.zendarix.ui.component.layout;

import com.zendarix.Direction;
import com.zendarix.Point;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;

/**
 * This class is used to implement scrolling behavior when the canvas on which UIComponents
 * are arrange is larger than the bounds of it's parent container.
 * <p>
 * Scrolling is driven by pointer drag events. Speeds and viewport offsets are kept
 * as fixed-point values with DECIMAL_BITS fractional bits.
 * </p>
 *         
 */
public class ScrollableLayout extends UIComponent {

	/**
	 * With 8 fractional bits one pixel is 256 units, so 384 stands for 1.5 pixels.
	 */
	private static final int DECIMAL_BITS = 8;
	private static LogInstance logger = Logger.createLogger("ScrollableLayout");

	private int horizontalSpeed = 0;
	private int verticalSpeed = 0;
	private int viewportX = 0;
	private int viewportY = 0;

	protected boolean pointerPressed = false;

	public ScrollableLayout() {
		super(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Adds to the current scroll speed.
	 * 
	 * @param x
	 * @param y
	 */
	private final void addSpeed(int x, int y) {
		// Speeds are in pixels per second. A value of 2^23 or more overflows the shift.
		horizontalSpeed += x << DECIMAL_BITS;
		verticalSpeed += y << DECIMAL_BITS;
	}

	/**
	 * 
	 * @return the horizontal viewport offset in pixels
	 */
	private final int getViewportX() {
		// The arithmetic shift rounds toward negative infinity and drops the fraction.
		return viewportX >> DECIMAL_BITS;
	}

	/**
	 * 
	 * @return the vertical viewport offset in pixels
	 */
	private final int getViewportY() {
		return viewportY >> DECIMAL_BITS;
	}

	/**
	 * Sets the current scroll speed.
	 * 
	 * @param x
	 * @param y
	 */
	private final void setSpeed(int x, int y) {
		horizontalSpeed = x << DECIMAL_BITS;
		verticalSpeed = y << DECIMAL_BITS;
	}

	/**
	 * provided with the number of milliseconds that have expired since the 
	 * last time that this method was called, this method animates the layout.
	 */
	@Override
	public final void animate(long elapsedTime) {

		// Returns before setDirty, so a stopped layout does not mark itself dirty.
		if (horizontalSpeed == 0 && verticalSpeed == 0) {
			return;
		}

		int height = parent.getContentHeight();
		int total_height = getHeight();

		// t = speed * elapsedTime;
		viewportY += (int) ((long) verticalSpeed * elapsedTime / 1000);

		if (getViewportY() < 0) {
			verticalSpeed = 0;
			viewportY = 0;
		} else if (getViewportY() > (total_height - height)) {
			verticalSpeed = 0;
			setViewport(getViewportX(), total_height - height);
		}

		int width = parent.getContentWidth();
		int total_width = getWidth();

		// t = speed * elapsedTime;
		viewportX += (int) ((long) horizontalSpeed * elapsedTime / 1000);

		if (getViewportX() < 0) {
			horizontalSpeed = 0;
			viewportX = 0;
		} else if (getViewportX() > (total_width - width)) {
			horizontalSpeed = 0;
			setViewport(total_width - width, getViewportY());
		}

		// a = 0.95;
		// v = initial_velocity * (1 - a * t / 1000);
		horizontalSpeed = (int) (horizontalSpeed * (1000 - 950 * elapsedTime / 1000) / 1000);
		verticalSpeed = (int) (verticalSpeed * (1000 - 950 * elapsedTime / 1000) / 1000);

		setDirty();
	}

	/**
	 * If the pointer has been pressed and dragged within the bounds of this
	 * scrollable layout, this method will perform the necessary operations to 
	 * move the layout to the desired position.
	 */
	@Override
	public boolean handlePointerDragged(Direction direction,  Point start, Point end, int dx, int dy) {

		boolean result = true;

		// A drag ending outside the bounds is reported as not handled. Otherwise any running fling
		// is stopped before the viewport follows the drag.
		if (isPointWithin(end) == false) {
			result = false;
		} else {
			stopScroll();
			pointerPressed = true;
			moveViewport(dx, dy);
			setDirty();
		}

		return result;
	}

	/**
	 * Moves the viewport by the given offset, clamped to the scrollable area.
	 * 
	 * @param x
	 * @param y
	 */
	public final void moveViewport(int x, int y) {

		int height = parent.getContentHeight();
		int total_height = getHeight();

		// An axis scrolls only when the content exceeds the parent's content size. Moving the
		// layout to -offset brings the content at that offset into view.
		if (total_height > height) {
			viewportY += (y << DECIMAL_BITS);

			// Clamped moves go through setViewport, which also updates the position.
			if (viewportY < 0) {
				setViewport(getViewportX(), 0);
			} else if (getViewportY() > (total_height - height)) {
				setViewport(getViewportX(), total_height - height);
			} else {
				setY(-getViewportY());
				setDirty();
			}
		}

		int width = parent.getContentWidth();
		int total_width = getWidth();

		if (total_width > width) {

			viewportX += (x << DECIMAL_BITS);
			if (viewportX < 0) {
				setViewport(0, getViewportY());
			} else if (getViewportX() > (total_width - width)) {
				setViewport(total_width - width, getViewportY());
			} else {
				setX(-getViewportX());
				setDirty();
			}
		}
	}


	/**
	 * 
	 * @param x
	 */
	public final void setHorizontalPosition(int x) {
		setViewport(x, getViewportY());
	}

	/**
	 * 
	 * @param y
	 */
	public final void setVerticalPosition(int y) {
		setViewport(getViewportX(), y);
	}

	/**
	 * This method sets the viewport offsets to the provided vertical and horizontal
	 * offset.
	 * 
	 * @param viewportX - horizontal offset
	 * @param viewportY - vertical offset
	 */
	public final void setViewport(int viewportX, int viewportY) {

		// Takes whole pixels and stores them shifted. Content 500 tall in a 300 parent clamps to
		// 0..200. Content no taller than the parent is only clamped at 0.
		int new_height = viewportY;
		int height = parent.getContentHeight();
		int total_height = getHeight();

		if (new_height < 0) {
			new_height = 0;
		} else if (new_height > (total_height - height) && total_height > height) {
			new_height = (total_height - height);
		}

		this.viewportY = new_height << DECIMAL_BITS;
		setY(-new_height);

		int new_width = viewportX;
		int width = parent.getContentWidth();
		int total_width = getWidth();

		if (new_width < 0) {
			new_width = 0;
		} else if (new_width > (total_width - width) && total_width > width) {
			new_width = (total_width - width);
		}

		this.viewportX = new_width << DECIMAL_BITS;
		setX(-new_width);

		setDirty();
	}

	public void stopScroll() {
		setSpeed(0, 0);
	}
}
