/*
 * Shows ListItem components stacked in a one-column LinearLayout and scrolls the list by setting
 * that container's Y to minus the viewport offset, so one move shifts every item. The viewport
 * offset and the scroll speed are fixed-point numbers with DECIMAL_BITS fraction bits. Drags move
 * the viewport directly, while flings set a speed that animate() applies and decays each frame. A
 * single selected index drives each item's selected look through updateItems(), which the add,
 * remove and select paths call. Up and down keys either move the selection or nudge the viewport,
 * depending on whether the selected item is fully in view.
 */
package com.zendarix.ui.component.list;

import com.zendarix.Direction;
import com.zendarix.Point;
import com.zendarix.application.input.KeyEvent;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.layout.LinearLayout;

import java.util.Enumeration;
import java.util.Vector;

public class List extends UIComponent implements UIComponent.OnClickListener
{

	public static interface OnItemSelectedListener
	{
		/**
		 * Called when an item in the list is selected.
		 */
		public void onItemSelected(ListItem item);
	}

	/**
	 * Number of fraction bits in viewportY and speed: a stored value of 256 is one pixel, so
	 * shifting right by 8 gives whole pixels.
	 */
	private static final int DECIMAL_BITS = 8;

	private static LogInstance logger = Logger.createLogger("List");

	private OnItemSelectedListener onItemSelectedListener;

	/**
	 * Top of the visible window in container pixels, in fixed point; it is read through
	 * getViewportY() and written by setViewport(), moveViewport() and animate().
	 */
	private int viewportY = 0;

	private int lineSpacing = 0;

	/**
	 * Scroll speed in fixed-point pixels per second, since animate() multiplies it by elapsed
	 * milliseconds and divides by 1000; zero means no scroll is running.
	 */
	private int speed = 0;

	/**
	 * Index of the selected item, or -1 for no selection.
	 */
	private int selected = -1;

	private Vector items = new Vector();

	private LinearLayout itemContainer = new LinearLayout(1);

	/**
	 * Set by a drag inside the list and cleared by the next fling, so only a fling that follows
	 * such a drag changes the speed.
	 */
	protected boolean pointerPressed = false;

	public List(int w, int h)
	{
		this(0, 0, w, h);
	}

	public List(int x, int y, int w, int h)
	{
		super(x, y, w, h);
		setPadding(0, 0);
		// Items are added to this container, not to the list itself, so scrolling only has to move
		// the container.
		addChild(itemContainer);
		color = 0xFF00FF00;
	}

	/**
	 * Adds an item at given index. Maintains the selection index.
	 * 
	 * @param item
	 *            Item to add
	 * @param itemIndex
	 *            Index to add to
	 */
	private synchronized final void addItemAt(ListItem item, int itemIndex)
	{
		// Each item must also be a UIComponent, or the cast throws ClassCastException; registering
		// the list as click listener routes item clicks to onComponentClicked(), and the same
		// index keeps the container and the vector in step.
		UIComponent comp = (UIComponent) item;
		comp.setOnClickListener(this);
		itemContainer.addChildAt(comp, itemIndex);
		items.insertElementAt(item, itemIndex);

		// Select if there are no selection
		if (!hasSelection())
		{
			selected = itemIndex;
		}
		updateItems();
	}

	private final void addSpeed(int speed)
	{
		// Converts whole pixels per second to the fixed-point speed; the literal 8 matches
		// DECIMAL_BITS.
		this.speed += (speed << 8);
	}

	private synchronized final void centerViewportOn(int lineIndex)
	{
		// An out-of-range index, including -1 or any index on an empty list, leaves the viewport
		// unchanged.
		if (lineIndex < 0 || lineIndex > items.size() - 1)
		{
			return;
		}

		int ch = getTotalHeight();
		int h = getHeight();
		if (ch <= h)
		{
			setViewport(0);
		}
		else
		{
			// The item's top is the summed heights plus spacing of all items above it. Example:
			// top 120, item height 40, list height 100 gives 120 + 20 - 50 = 90, putting the
			// item's middle at the list's middle; an item at least as tall as the list is aligned
			// to its top, and setViewport() clamps the result. The item height comes from
			// selected; every caller here passes selected as lineIndex.
			int lineHeight = getLineHeight(0, lineIndex);
			int selectedItemHeight = getItemAt(selected).getHeight();
			int vy = (selectedItemHeight >= h) ? lineHeight : (lineHeight
					+ (selectedItemHeight / 2) - (h / 2));
			setViewport(vy);
		}
	}

	private final int getViewportY()
	{
		return (viewportY >> DECIMAL_BITS);
	}

	private final void setSpeed(int speed)
	{
		this.speed = (speed << DECIMAL_BITS);
	}

	/**
	 * Add item to the first position.
	 */
	public final synchronized void addItemFirst(ListItem item)
	{
		addItemAt(item, 0);
	}

	/**
	 * Add item to the last position.
	 */
	public final synchronized void addItemLast(ListItem item)
	{
		addItemAt(item, items.size());
	}

	public final void animate(long deltaTimeMillis)
	{
		// Does nothing while stopped; deltaTimeMillis is the time since the previous frame.
		if (speed != 0)
		{
			int h = getHeight();
			// Example: 200 px/s is 51200 in fixed point, so over 50 ms this adds 2560, which is 10
			// pixels.
			viewportY = (int) (viewportY + (speed * deltaTimeMillis / 1000));
			// Reaching either end stops the scroll and pins the viewport to that end.
			if (getViewportY() < 0)
			{
				speed = 0;
				viewportY = 0;
			}
			else if (getViewportY() > getTotalHeight() - h)
			{
				speed = 0;
				setViewport(getTotalHeight() - h);
			}
			itemContainer.setY(-getViewportY());
			// Friction keeps (1000 - 950 * dt / 1000) / 1000 of the speed, so a 100 ms frame
			// leaves 905/1000 of it.
			speed = (int) (speed * (1000 - (950 * deltaTimeMillis / 1000)) / 1000);
			setDirty();
		}
	}

	public String getComponentType()
	{
		return "List";
	}

	public synchronized final int getIndexOf(ListItem item)
	{
		return items.indexOf(item);
	}

	/**
	 * Returns the item at given index.
	 */
	public synchronized final ListItem getItemAt(int i)
	{
		// Empty lists and negative indexes, such as selected == -1, give null; an index at or past
		// size() goes to Vector.elementAt, which throws ArrayIndexOutOfBoundsException.
		if (items.size() == 0 || i < 0)
		{
			return null;
		}
		return (ListItem) items.elementAt(i);
	}

	/**
	 * Returns the item at given global point
	 */
	public synchronized final ListItem getItemAtPoint(Point gp)
	{
		if (isPointWithin(gp))
		{
			// Rows are walked down from the container's current top at minus the viewport, each
			// taking its height plus lineSpacing; both bounds are inclusive, so a point exactly on
			// a boundary matches the upper item.
			int ly = globalToLocal(gp).getY();
			int ry = -getViewportY();

			Enumeration enumeration = items.elements();
			while (enumeration.hasMoreElements())
			{
				ListItem item = (ListItem) enumeration.nextElement();
				int height = item.getHeight() + lineSpacing;
				if (ly >= ry && ly <= ry + height)
				{
					return item;
				}
				ry += height;
			}
		}
		return null;
	}

	public synchronized final Enumeration getItems()
	{
		return items.elements();
	}

	public synchronized final ListItem getLastItem()
	{
		return items.size() == 0 ? null : (ListItem) items
				.elementAt(items.size() - 1);
	}

	public final int getLineHeight(int startIndex, int endIndex)
	{
		int h = 0;
		if (!isEmpty())
		{
			// Start is clamped to 0..size-1 and end to 0..size, and the items from start up to but
			// not including end are summed. Example: heights 30 and 40 with spacing 2 make
			// getLineHeight(0, 2) = 74; an empty list or an end at or below start gives 0.
			startIndex = Math.min(size() - 1, Math.max(0, startIndex));
			endIndex = Math.min(size(), Math.max(0, endIndex));
			for (int i = startIndex; i < endIndex; i++)
			{
				h += getItemAt(i).getHeight() + lineSpacing;
			}
		}
		return h;
	}

	public final ListItem getSelected()
	{
		return getItemAt(selected);
	}

	public final int getSelectedIndex()
	{
		return selected;
	}

	public final synchronized int getTotalHeight()
	{
		return itemContainer.getHeight();
	}

	public boolean handleKey(KeyEvent keyEvent)
	{
		logger.debug("handleKey() " + keyEvent + " parent = " + parent);
		boolean handled = true;
		// 38 = up, 40 = down
		if (keyEvent.key == 38)
		{
			// Up scrolls by 10 pixels until the selected item's top is visible, and only then
			// moves the selection, so a tall item is shown in steps before it is left.
			if (isTopOfSelectedVisible())
			{
				selectPrevious();
			}
			else
			{
				moveViewport(-10);
			}
		}
		else if (keyEvent.key == 40)
		{
			if (isBottomOfSelectedVisible())
			{
				logger.debug("selecting next");
				selectNext();
			}
			else
			{
				logger.debug("moving viewport 10");
				moveViewport(10);
			}
		}
		else
		{
			// Any other key goes to the parent, and the parent's result becomes this method's
			// result.
			handled = parent.handleKey(keyEvent);
		}
		return handled;
	}

	public boolean handlePointerDragged(Direction direction, Point startPoint,
			Point currentPoint, int dx, int dy)
	{
		boolean handled = true;
		if (!isPointWithin(currentPoint))
		{
			handled = false;
		}
		else
		{
			// A drag cancels a running fling and moves the viewport by the drag's vertical delta;
			// a drag whose current point is outside the list is left unhandled.
			stopScroll();
			pointerPressed = true;
			moveViewport(dy);
			setDirty();
		}
		return handled;
	}

	public boolean handlePointerFlinged(Point point, int vx, int vy)
	{
		boolean handled = false;
		if (pointerPressed)
		{
			logger.debug("handlePointerFlinged()");
			pointerPressed = false;

			// The current scroll direction is built from the speed alone; a fling opposite to it
			// replaces the speed and a fling the same way adds to it, so repeated flings build up
			// speed.
			Direction currentScrollDirection = Direction.direction(0, 0, 0,
					speed);
			Direction flingDirection = Direction.direction(0, 0, vx, vy);
			if (Direction.isOppositeDirection(flingDirection,
					currentScrollDirection))
			{
				setSpeed(vy);
			}
			else
			{
				addSpeed(vy);
			}
			handled = true;
		}
		return handled;
	}

	public boolean hasDynamicHeight()
	{
		return true;
	}

	public final boolean hasSelection()
	{
		return selected >= 0;
	}

	public final boolean isAllLinesVisible()
	{
		int ch = getHeight();
		int h = getTotalHeight();
		return ch >= h;
	}

	public final boolean isBottomOfSelectedVisible()
	{
		// An empty list or no selection counts as visible, so the down key then goes straight to
		// selectNext().
		if (isEmpty() || !hasSelection())
		{
			return true;
		}

		int lineIndex = getSelectedIndex();
		getLineHeight(0, lineIndex);
		ListItem item = getSelected();
		UIComponent comp = (UIComponent) item;
		item.getHeight();
		int ich = itemContainer.getHeight();
		int icy = itemContainer.getY();
		int vpy = getViewportY();
		int h = getHeight();
		logger.debug("icy = " + icy + " vpy = " + vpy + " ich = " + ich
				+ " h = " + getHeight() + " iy = " + comp.getY());
		// True when the item's bottom edge, its Y plus its height, is at or above the viewport's
		// bottom edge vpy + h.
		int iy = comp.getY();
		int ih = comp.getHeight();
		return iy + ih <= vpy + h;
	}

	public final boolean isEmpty()
	{
		return size() == 0;
	}

	public final boolean isFirstLineVisible()
	{
		return getViewportY() == 0;
	}

	public final boolean isLastLineVisible()
	{
		// Needs a non-empty list, since getLastItem() returns null when empty; it is true once the
		// viewport's bottom passes the top of the last item, so a partly shown last item counts.
		return getViewportY() + getHeight() > getTotalHeight()
				- getLastItem().getHeight();
	}

	public final boolean isTopOfSelectedVisible()
	{
		int vpy = getViewportY();
		int lineIndex = getSelectedIndex();
		int lineHeight = getLineHeight(0, lineIndex);
		// With no selection, getLineHeight(0, -1) is 0, so this is true only when the viewport is
		// at the very top.
		return (vpy <= lineHeight);
	}

	public final void moveViewport(int distance)
	{
		int h = getHeight();
		// Content that fits within the list's height never scrolls.
		if (getTotalHeight() > h)
		{
			// distance is in whole pixels; a positive value moves the viewport down and the
			// content up.
			viewportY += (distance << DECIMAL_BITS);

			// Out-of-range values go through setViewport(), which clamps, moves the container and
			// marks the list dirty.
			if (viewportY < 0)
			{
				setViewport(0);
			}
			else if (getViewportY() > getTotalHeight() - h)
			{
				setViewport(getTotalHeight() - h);
			}
			else
			{
				itemContainer.setY(-getViewportY());
				setDirty();
			}
		}
	}

	public final void moveViewportToBottom()
	{
		// With content shorter than the list the difference is negative, and setViewport() turns
		// it into 0.
		setViewport(getTotalHeight() - getHeight());
	}

	public void onComponentClicked(UIComponent comp)
	{
		// A click only stops scrolling and notifies the listener; it does not change the
		// selection.
		stopScroll();

		ListItem item = (ListItem) comp;

		// Notify list listener of item selection
		if (onItemSelectedListener != null && item != null)
		{
			onItemSelectedListener.onItemSelected(item);
		}
	}

	public synchronized final void remove(int itemIndex)
	{
		if (itemIndex >= 0 && itemIndex < size())
		{
			// If an item before the selection is removed, or the selected last item while others
			// remain, the selection moves up one so it keeps its item or stays in range.
			// updateItems() runs after the removal so the new index gets the selected look.
			if (itemIndex < selected
					|| (itemIndex == selected && selected == size() - 1 && size() > 1))
			{
				selected--;
			}

			// Get the item and its component before removing
			ListItem item = getItemAt(itemIndex);
			UIComponent comp = (UIComponent) item;

			// Remove from internals
			items.removeElement(item);
			itemContainer.removeChild(comp);

			// Update the items (changes the selected "look")
			updateItems();

			// Release item listener
			comp.setOnClickListener(null);
		}
	}

	public synchronized final void removeAll()
	{
		while (!isEmpty())
		{
			removeLast();
		}
	}

	public final void removeFirst()
	{
		remove(0);
	}

	/**
	 * Remove item safely.
	 */
	public synchronized final void removeItem(ListItem item)
	{
		int itemIndex = items.indexOf(item);
		// Same selection adjustment as remove(); an item not in the list has index -1 and leaves
		// the selection unchanged.
		if (itemIndex >= 0 && (itemIndex < selected
				|| (itemIndex == selected && selected == size() - 1 && size() > 1)))
		{
			selected--;
		}
		UIComponent comp = (UIComponent) item;
		// Clearing the click listener stops a removed item from reporting clicks to this list.
		comp.setOnClickListener(null);
		itemContainer.removeChild(comp);
		items.removeElement(item);
		updateItems();
	}

	public final void removeLast()
	{
		remove(size() - 1);
	}

	public final void removeSelected()
	{
		remove(selected);
	}

	public void select(int i)
	{
		if (i >= 0 && i < size())
		{
			selected = i;
			// Any explicit selection stops a running fling so animate() does not scroll the
			// centred item away.
			speed = 0;
			updateItems();
			centerViewportOn(selected);
		}
	}

	public void selectFirst()
	{
		selected = 0;
		speed = 0;
		updateItems();
		centerViewportOn(selected);
	}

	protected synchronized final ListItem selectItemAtPoint(Point gp)
	{
		ListItem item = getItemAtPoint(gp);
		if (item == null)
		{
			// A point on no item clears the selection.
			selected = -1;
			updateItems();
		}
		else
		{
			selected = items.indexOf(item);
			speed = 0;
			updateItems();
		}
		return item;
	}

	public void selectLast()
	{
		if (!isEmpty())
		{
			selected = size() - 1;
		}
		else
		{
			// An empty list gets index 0 rather than -1; centerViewportOn() then returns early
			// because 0 is out of range.
			selected = 0;
		}
		speed = 0;
		updateItems();
		centerViewportOn(selected);
	}

	public synchronized final void selectNext()
	{
		int prevSelected = selected;
		// Moves down one and wraps from the last item to the first; -1 becomes 0.
		if (selected < items.size() - 1)
		{
			selected++;
		}
		else if (selected == items.size() - 1)
		{
			selected = 0;
		}
		speed = 0;
		updateItems();
		// In a one-item list the index stays 0, so the viewport is nudged down 10 pixels instead
		// of being recentred.
		if (selected != prevSelected)
		{
			centerViewportOn(selected);
		}
		else
		{
			moveViewport(10);
		}
	}

	public synchronized final void selectPrevious()
	{
		int prevSelected = selected;
		// Moves up one and wraps from the first item to the last; -1 stays -1 and so only nudges
		// the viewport up.
		if (selected > 0)
		{
			selected--;
		}
		else if (selected == 0)
		{
			selected = items.size() - 1;
		}
		speed = 0;
		updateItems();
		if (selected != prevSelected)
		{
			centerViewportOn(selected);
		}
		else
		{
			moveViewport(-10);
		}
	}

	public final void setLineSpacing(int space)
	{
		lineSpacing = space;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener)
	{
		onItemSelectedListener = listener;
	}

	public final void setViewport(int vy)
	{
		int h = getHeight();
		// Negative values clamp to 0; the upper clamp to totalHeight - h applies only when the
		// content is taller than the list, so with short content a positive vy is kept.
		if (vy < 0)
		{
			vy = 0;
		}
		else if (vy > getTotalHeight() - h && getTotalHeight() > h)
		{
			vy = getTotalHeight() - h;
		}
		// The fixed-point store and the container move happen together, so the container sits at
		// minus the whole-pixel viewport.
		viewportY = vy << DECIMAL_BITS;
		itemContainer.setY(-vy);
		setDirty();
	}

	public synchronized final int size()
	{
		return items.size();
	}

	public void stopScroll()
	{
		speed = 0;
	}

	public synchronized final void updateItems()
	{
		int s = items.size();
		for (int i = 0; i < s; i++)
		{
			((ListItem) items.elementAt(i)).update(i == selected);
		}
		// Marks the list dirty after every item has been told whether it is the selected one.
		setDirty();
	}

}
