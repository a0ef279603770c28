package com.zendarix.ui.component;

import com.zendarix.Direction;
import com.zendarix.Point;
import com.zendarix.Rectangle;
import com.zendarix.application.ZendarixCanvas;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;
import com.zendarix.application.input.KeyEvent;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import fpmath.FPMath;

import java.util.Enumeration;
import java.util.Vector;

public class UIComponent {

	public static final int FILLPARENT = Integer.MAX_VALUE;
	public static final int WRAPCONTENT = Integer.MAX_VALUE - 1;
	private static final long LONGPRESS_THRESHOLD = 1500;
	private static LogInstance logger = Logger.createLogger("UIComponent"); //$NON-NLS-1$
	public static ZendarixCanvas canvas;
	public static Root root;
	protected static UIComponent focus;
	protected static UIComponent pressed;

	private boolean hidden = false;
	private boolean dirty = false;
	private int scale = FPMath.toFP("1.0");
	private int alpha = 255;

	protected UIComponent parent;
	private Vector children = new Vector();
	private Rectangle bounds = new Rectangle();
	private Object tag;
	private boolean cacheAsBitmap = false;
	private ZendarixImage bitmapCache;
	private int horizontalPadding = 0;
	private int verticalPadding = 0;
	private int horizontalMargin = 0;
	private int verticalMargin = 0;
	private boolean enabled = true;
	private Rectangle clip = new Rectangle();
	private Rectangle innerClip = new Rectangle();
	private OnClickListener listener;

	protected int color = 0xFFFF0000;
	protected int positionX;
	protected int y;
	protected int layoutWidth;
	protected int layoutHeight;
	protected int measuredWidth;
	protected int measuredHeight;

	private void updateBitmapCacheIfNeeded(boolean localNeedsRedraw) {
		if (!cacheAsBitmap) {
			return;
		}

		if (bitmapCache == null
				|| bitmapCache.getWidth() != getWidth()
				|| bitmapCache.getHeight() != getHeight() || localNeedsRedraw) {
			if (canvas.hasMutableImageSupport()) {
				logger.debug("updateBitmapCacheIfNeeded() " + getComponentType()); //$NON-NLS-1$
				bitmapCache = canvas.createZendarixImage(getWidth(),
						getHeight());
				setDirty();
			}
		}
	}

	public UIComponent() {
		this(0, 0, 0, 0);
	}

	public UIComponent(int positionX, int y) {
		this(positionX, y, 0, 0);
	}

	public UIComponent(int positionX, int y, int width, int height) {
		this.positionX = positionX;
		this.y = y;
		this.layoutWidth = width;
		this.layoutHeight = height;

		if (width == FILLPARENT || width == WRAPCONTENT) {
			measuredWidth = -1;
		} else {
			measuredWidth = width;
		}

		if (height == FILLPARENT || height == WRAPCONTENT) {
			measuredHeight = -1;
		} else {
			measuredHeight = height;
		}
	}

	public void addChild(UIComponent child) {
		if (child != null) {
			if (!children.contains(child)) {
				children.addElement(child);
				child.parent = this;
				child.addedToParent();
				setDirty();
			} else {
				children.removeElement(child);
				children.addElement(child);
			}
			root.invalidateLayout();
		}
	}

	public void addChildAfter(UIComponent child, UIComponent existingComponent) {
		int index = children.indexOf(existingComponent);
		if (index == -1) {
			addChild(child);
		} else {
			if (index + 1 >= children.size()) {
				addChild(child);
			} else {
				addChildAt(child, index + 1);
			}
		}
	}

	public void addChildAt(UIComponent child, int index) {
		if (!children.contains(child)) {
			children.insertElementAt(child, index);
			child.parent = this;
			child.addedToParent();
			setDirty();
		} else {
			children.removeElement(child);
			children.insertElementAt(child, index);
		}
	}

	public void addChildBefore(UIComponent child, UIComponent existingComponent) {
		int index = children.indexOf(existingComponent);
		if (index == -1) {
			addChild(child);
		} else {
			addChildAt(child, index);
		}
	}

	public void addedToParent() {
	}

	/**
	 * Aligns the bottom of this view with the bounding box of the other view.
	 * 
	 * @param other
	 *            View to be aligned with.
	 */
	public final UIComponent alignBottom(final UIComponent other) {
		return alignBottom(other, 0);
	}

	/**
	 * Aligns the bottom of this view with the bounding box of the other view.
	 * In addition, move it vertically by the provided delta.
	 * 
	 * @param other
	 *            View to be aligned with.
	 * @param deltaY
	 *            Number of pixels to move this view by in the Y axis.
	 */
	public final UIComponent alignBottom(final UIComponent other, int deltaY) {
		if (other.isVisible()) {
			setPosition(getX(), other.getY() + other.getHeight() - getHeight()
					- FPMath.mulFpInt(getScale(), deltaY));
		}
		return this;
	}

	/**
	 * Aligns the left edge of this view with that of the other view.
	 * 
	 * @param other
	 *            View to be aligned with.
	 */
	public final UIComponent alignLeft(UIComponent other) {
		return alignLeft(other, 0);
	}

	/**
	 * Aligns the left edge of this view with that of the other view. In
	 * addition, move it horizontally by the provided delta.
	 * 
	 * @param other
	 *            View to be aligned with.
	 * @param deltaX
	 *            Number of pixels to move this view by in the X axis.
	 */
	public final UIComponent alignLeft(UIComponent other, int deltaX) {
		if (other.isVisible()) {
			setPosition(other.getX() + FPMath.mulFpInt(getScale(), deltaX),
					getY());
		}
		return this;
	}

	/**
	 * Aligns the bottom edge of this view with that of the parent UIComponent.
	 */
	public final UIComponent alignParentBottom() {
		return alignParentBottom(0);
	}

	/**
	 * Aligns the bottom edge of this view with that of the parent UIComponent.
	 * In addition, move it vertically by the provided delta.
	 * 
	 * @param deltaY
	 *            Number of pixels to move this view by in the Y axis.
	 */
	public final UIComponent alignParentBottom(int deltaY) {
		if (parent != null) {
			setPosition(getX(), parent.getContentHeight() - getHeight()
					- FPMath.mulFpInt(getScale(), deltaY));
		}
		return this;
	}

	/**
	 * Aligns the left edge of this view with that of the parent UIComponent.
	 */
	public final UIComponent alignParentLeft() {
		return alignParentLeft(0);
	}

	/**
	 * Aligns the left edge of this view with that of the parent UIComponent. In
	 * addition, move it horizontally by the provided delta.
	 * 
	 * @param deltaX
	 *            Number of pixels to move this view by in the X axis.
	 */
	public final UIComponent alignParentLeft(int deltaX) {
		if (parent != null) {
			setPosition(FPMath.mulFpInt(getScale(), deltaX), getY());
		}
		return this;
	}

	/**
	 * Aligns the right edge of this view with that of the parent UIComponent.
	 */
	public final UIComponent alignParentRight() {
		return alignParentRight(0);
	}

	/**
	 * Aligns the right edge of this view with that of the parent UIComponent.
	 * In addition, move it horizontally by the provided delta.
	 * 
	 * @param deltaX
	 *            Number of pixels to move this view by in the X axis.
	 */
	public final UIComponent alignParentRight(int deltaX) {
		if (parent != null) {
			setPosition(parent.getContentWidth() - getWidth()
					- FPMath.mulFpInt(getScale(), deltaX), getY());
		}
		return this;
	}

	/**
	 * Aligns the top edge of this view with that of the parent UIComponent.
	 */
	public final UIComponent alignParentTop() {
		return alignParentTop(0);
	}

	/**
	 * Aligns the top edge of this view with that of the parent UIComponent. In
	 * addition, move it vertically by the provided delta.
	 * 
	 * @param deltaY
	 *            Number of pixels to move this view by in the Y axis.
	 */
	public final UIComponent alignParentTop(int deltaY) {
		setPosition(getX(), FPMath.mulFpInt(getScale(), deltaY));
		return this;
	}

	/**
	 * Aligns the right edge of this view with that of the other view.
	 * 
	 * @param other
	 *            View to be aligned with.
	 */
	public final UIComponent alignRight(UIComponent other) {
		alignRight(other, 0);
		return this;
	}

	/**
	 * Aligns the right edge of this view with that of the other view. In
	 * addition, move it horizontally by the provided delta.
	 * 
	 * @param other
	 *            View to be aligned with.
	 * @param deltaX
	 *            Number of pixels to move this view by in the X axis.
	 */
	public final UIComponent alignRight(UIComponent other, int deltaX) {
		if (other.isVisible()) {
			setPosition(other.getX() + other.getWidth() - getWidth()
					- FPMath.mulFpInt(getScale(), deltaX), getY());
		}
		return this;
	}

	/**
	 * Aligns the top of this view with the bounding box of the other view.
	 * 
	 * @param other
	 *            View to be aligned with.
	 */
	public final UIComponent alignTop(final UIComponent other) {
		alignTop(other, 0);
		return this;
	}

	/**
	 * Aligns the top of this view with the bounding box of the other view. In
	 * addition, move it vertically by the provided delta.
	 * 
	 * @param other
	 *            View to be aligned with.
	 * @param deltaY
	 *            Number of pixels to move this view by in the Y axis.
	 */
	public final UIComponent alignTop(final UIComponent other, int deltaY) {
		if (other.isVisible()) {
			setPosition(getX(), other.getY()
					+ FPMath.mulFpInt(getScale(), deltaY));
		}
		return this;
	}

	protected void animate(long elapsedTicks) {
		// no implementation
	}

	public final void animateComponentAndChildren(long elapsedTicks) {
		animate(elapsedTicks);

		int size = children.size();
		for (int i = 0; i < size; i++) {
			((UIComponent) children.elementAt(i))
					.animateComponentAndChildren(elapsedTicks);
		}
	}

	public final int applyScale(int value) {
		return FPMath.toInt(FPMath.mul(FPMath.toFP(value), getScale()));
	}

	public final void cacheAsBitmap() {
		this.cacheAsBitmap = true;
	}

	public UIComponent center() {
		centerHorizontally();
		centerVertically();
		return this;
	}

	public UIComponent center(UIComponent other) {
		centerHorizontally(other);
		centerVertically(other);
		return this;
	}

	public UIComponent centerHorizontally() {
		if (parent != null) {
			setPosition((parent.getContentWidth() - getWidth()) / 2, y);
		}
		return this;
	}

	public UIComponent centerHorizontally(UIComponent other) {
		setPosition(
				other.getX() + (other.getWidth() / 2) - (getWidth() / 2), y);
		return this;
	}

	public UIComponent centerVertically() {
		if (parent != null) {
			setPosition(positionX, (parent.getContentHeight() - getHeight()) / 2);
		}
		return this;
	}

	public UIComponent centerVertically(UIComponent other) {
		setPosition(positionX,
				other.getY() + (other.getHeight() / 2) - (getHeight() / 2));
		return this;
	}

	public final void clearFocus() {
		if (focus != null) {
			focus.focusLost();
		}
		focus = null;
	}

	public final int countChildren() {
		return children.size();
	}

	public void debugLogMeasuredDimensions() {
		logger.debug(this + " w = " + measuredWidth + " h = " + measuredHeight); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < children.size(); i++) {
			UIComponent component = (UIComponent) children.elementAt(i);
			component.debugLogMeasuredDimensions();
		}
	}

	public void disable() {
		this.enabled = false;
	}

	public void draw(ZendarixGraphics g) {
		// no implementation
	}

	public void drawAfterChildren(ZendarixGraphics g) {
		// no implementation
	}

	/**
	 * Redraws this component and all children. If the component is dirty, it is
	 * redrawn and the cache is updated. Otherwise the cache is drawn directly
	 * into the device's graphics object.
	 */
	public final void drawComponentAndChildren(ZendarixGraphics g) {
		if (isVisible() == false) {
			return;
		}

		updateBitmapCacheIfNeeded(false);

		final int width = getWidth();
		final int height = getHeight();
		final int x = getX();
		final int y = getY();
		final int depth = getDepth();

		// Clipped to bounds plus parent paddings
		clip.set(x, y, width, height);
		innerClip.set(x + horizontalPadding, y + verticalPadding, width
				- horizontalPadding - horizontalPadding, height
				- verticalPadding - verticalPadding);

		if (parent != null) {
			int offsetX = parent.positionX + parent.horizontalPadding;
			int offsetY = parent.y + parent.verticalPadding;
			parent.innerClip.move(-offsetX, -offsetY);

			clip.intersect(parent.innerClip);
			innerClip.intersect(parent.innerClip);

			parent.innerClip.move(offsetX, offsetY);
		}

		if (bitmapCache == null || dirty) {
			final boolean drawToCache = bitmapCache != null && isDirty();
			final ZendarixGraphics cg = drawToCache ? bitmapCache.getGraphics() : g;

			if (drawToCache) {
				cg.translate(-x, -y);
			}

			cg.setClip(clip.x, clip.y, clip.width, clip.height);
			draw(cg);

			dirty = false;

			cg.translate(x + horizontalPadding, y + verticalPadding);

			int size = children.size();
			for (int i = 0; i < size; i++) {
				UIComponent component = (UIComponent) children.elementAt(i);
				component.drawComponentAndChildren(cg);
			}

			cg.translate(-(x + horizontalPadding), -(y + verticalPadding));

			cg.setClip(clip.x, clip.y, clip.width, clip.height);
			drawAfterChildren(cg);

			if (drawToCache) {
				cg.translate(x, y);
			}

			if (bitmapCache != null) {
				g.setClip(clip.x, clip.y, clip.width, clip.height);
				g.drawImage(bitmapCache, x, y, depth,
						FPMath.ONEPOINTZERO, getAlpha());
			}
		} else {
			g.setClip(clip.x, clip.y, clip.width, clip.height);
			g.drawImage(bitmapCache, x, y, depth,
					FPMath.ONEPOINTZERO, getAlpha());
		}
	}

	public void enable() {
		this.enabled = true;
	}

	public UIComponent focus() {
		UIComponent previousFocus = focus;
		focus = this;

		if (previousFocus != this && previousFocus != null) {
			previousFocus.focusLost();
		}

		return previousFocus;
	}

	public void focusLost() {
		// no implementation
	}

	public final int getAlpha() {
		return parent != null ? (alpha * parent.getAlpha() / 255) : alpha;
	}

	public Rectangle getBounds(int x, int y) {
		final int newX = x + positionX;
		final int newY = y + this.y;
		bounds.setPosition(newX, newY);
		bounds.setSize(measuredWidth, measuredHeight);

		int size = children.size();
		for (int i = 0; i < size; i++) {
			UIComponent c = (UIComponent) children.elementAt(i);
			Rectangle r = c.getBounds(newX, newY);
			bounds.add(r);
		}

		return bounds;
	}

	public final Enumeration getChildren() {
		return children.elements();
	}

	public String getComponentType() {
		return "UIComponent";
	}

	/**
	 * Helper method that checks if this view or any of its children are touched
	 * by given coordinates.
	 * 
	 * @param point
	 *            The position of the touch.
	 * @return View or null.
	 */
	public final UIComponent getComponentUnderPoint(final Point point) {
		if (isPointWithin(point) == false) {
			return null;
		}

		UIComponent result = this;
		int size = children.size();
		for (int i = 0; i < size; i++) {
			UIComponent c = (UIComponent) children.elementAt(i);
			UIComponent uiComponent = c.getComponentUnderPoint(point);
			if (uiComponent != null) {
				result = uiComponent;
			}
		}

		return result;
	}

	public int getContentHeight() {
		 return measuredHeight - verticalPadding - verticalPadding;
	}

	public int getContentWidth() {
		return measuredWidth - horizontalPadding - horizontalPadding;
	}

	/**
	 * Gets the z-index of this component in the layout hierarchy
	 */
	public int getDepth() {
		return parent != null ? parent.getDepth() + 1 + getSiblingIndex() : 0;
	}

	public int getHeight() {
		return measuredHeight;
	}

	public int getHorizontalMargin() {
		return horizontalMargin;
	}

	public int getHorizontalPadding() {
		return horizontalPadding;
	}

	public int getLayoutHeight() {
		return layoutHeight;
	}

	public int getLayoutWidth() {
		return layoutWidth;
	}

	public UIComponent getParent() {
		return parent;
	}

	public final int getScale() {
		return parent != null ? FPMath.mul(scale, parent.getScale()) : scale;
	}

	public int getSiblingIndex() {
		return parent != null ? parent.children.indexOf(this) : 0;
	}

	public Object getTag() {
		return tag;
	}

	public int getVerticalMargin() {
		return verticalMargin;
	}

	public int getVerticalPadding() {
		return verticalPadding;
	}

	public int getWidth() {
		return measuredWidth;
	}

	/**
	 * Find maximum bottom boundary of children.
	 */
	protected final int getWrappedHeight() {
		int layoutHeight = 0;

		int size = children.size();
		for (int i = 0; i < size; i++) {
			UIComponent c = (UIComponent) children.elementAt(i);
			int bottom = c.y + c.measuredHeight;
			layoutHeight = Math.max(layoutHeight, bottom);
		}

		return layoutHeight + verticalPadding + verticalPadding;
	}

	/**
	 * Find maximum right boundary of children.
	 */
	protected final int getWrappedWidth() {
		int layoutWidth = 0;

		int size = children.size();
		for (int i = 0; i < size; i++) {
			UIComponent c = (UIComponent) children.elementAt(i);
			int right = c.positionX + c.measuredWidth;
			layoutWidth = Math.max(layoutWidth, right);
		}

		return layoutWidth + horizontalPadding + horizontalPadding;
	}

	public int getX() {
		return positionX;
	}

	public int getY() {
		return y;
	}

	/**
	 * Converts the provided point from global screen coordinates to coordinates
	 * relative to this component's content area.
	 * 
	 * @param x
	 *            Touch X.
	 * @param y
	 *            Touch Y.
	 * @return UIComponent-specific coordinates.
	 */
	protected final Point globalToLocal(int x, int y) {
		return globalToLocal(new Point(x, y));
	}

	/**
	 * Converts the provided point from screen coordinates to coordinates
	 * relative to this component's content area.
	 * 
	 * @param point
	 *            The point to transform.
	 * @return The transformed point.
	 */
	protected final Point globalToLocal(Point point) {
		point = new Point(point.getX() - positionX - horizontalPadding, point
				.getY()
				- y - verticalPadding);

		return this.parent != null ? this.parent.globalToLocal(point) : point;
	}

	/**
	 * Handle a key event, such as an arrow key, center key, or the back key.
	 * Override or provide own implementation in derived UIComponent.
	 * 
	 * @return True if handled.
	 */
	public boolean handleKey(KeyEvent keyEvent) {
		return parent != null ? this.parent.handleKey(keyEvent) : false;
	}

	/**
	 * In the midst of a scroll action.
	 * 
	 * @return True if handled and event should not propagate any further.
	 */
	public boolean handlePointerDragged(Direction direction, Point component,
			Point offset, int x, int y) {
		boolean result = false;

		for (int i = children.size() - 1; i >= 0; i--) {
			UIComponent child = (UIComponent) children.elementAt(i);
			if (child.isVisible() == false || child.isEnabled() == false) {
				continue;
			}

			result = child.handlePointerDragged(direction, component, offset, x, y);
			if (result == true) {
				break;
			}
		}

		return result;
	}

	/**
	 * In the midst of a fling event.
	 * 
	 * @return True if handled and event should not propagate any further.
	 */
	public boolean handlePointerFlinged(Point component, int messageX,
			int messageY) {
		boolean handled = false;

		for (int i = children.size() - 1; i >= 0; i--) {
			UIComponent child = (UIComponent) children.elementAt(i);
			if (child.isVisible() == false || child.isEnabled() == false) {
				continue;
			}

			handled = child.handlePointerFlinged(component, messageX, messageY);
			if (handled) {
				break;
			}
		}

		if (!hasParent()) {
			pressed = null;
			setDirty();
		}

		return handled;
	}

	/**
	 * Offers the press to the children first, then invokes
	 * {@link #onPressed()} on this view if none of them captured it.
	 * 
	 * @param component
	 *            Coordinates of the touched point.
	 * @return True if this component or one of its children captured the
	 *         press.
	 */
	public final boolean handlePointerPressed(final Point component) {
		if (!isEnabled() || !isVisible()) {
			return false;
		}

		if (isPointWithin(component)) {
			// Offer the press to the children, topmost first.
			for (int i = children.size() - 1; i >= 0; i--) {
				boolean handled = ((UIComponent) children.elementAt(i))
						.handlePointerPressed(component);
				if (handled) {
					return true;
				}
			}

			onPressed();
			pressed = this;
			setDirty();
			return true;
		}

		return false;
	}

	/**
	 * Redirects the release event down the view hierarchy, and if not captured
	 * below, captures itself.
	 * 
	 * @param position
	 *            The point where the gesture ended or was released.
	 * @param start
	 *            The other gesture point, passed on to the children.
	 * @param time
	 *            Duration of the press; at or above the long-press threshold a
	 *            long press is reported.
	 * @param canceled
	 *            True if the press was canceled and event should not have caused
	 *            an action.
	 * @return True if the release was handled.
	 */
	public final boolean handlePointerReleased(Point position,
			Point start, long time, boolean canceled) {
		if (isEnabled() == false || isVisible() == false) {
			return false;
		}

		boolean handled;
		boolean result = false;

		for (int i = children.size() - 1; i >= 0; i--) {
			handled = ((UIComponent) children.elementAt(i)).handlePointerReleased(position, start, time,
					canceled);
			if (handled) {
				return true;
			}
		}

		if (isPointWithin(position)) {
			if (isPressed() && !canceled) {
				if (time >= LONGPRESS_THRESHOLD) {
					result = onLongPress(position);
				} else {
					result = onClick(position);
					if (listener != null) {
					    listener.onComponentClicked(this);
					}
				}
			}
		} else {
			result = onReleasedOutside();
		}

		if (isPressed()) {
			pressed = null;
			setDirty();
		}

		setDirty();
		return result;
	}

	/**
	 * Repeat action for key presses or touch, such as holding Enter or Space.
	 * 
	 * @return True if handled.
	 */
	public boolean handlePointerRepeat(Point component, long time, boolean canceled) {
		boolean handled = false;

		for (int i = children.size() - 1; i >= 0; i--) {
			UIComponent child = (UIComponent) children.elementAt(i);
			if (child.isVisible() == false || child.isEnabled() == false) {
				continue;
			}

			handled = child.handlePointerRepeat(component, time, canceled);
			if (handled == true) {
				break;
			}
		}

		return handled;
	}

	public final boolean hasFocus() {
		return focus == this;
	}

	public final boolean hasParent() {
		return parent != null;
	}

	public void hide() {
		final boolean hidden = this.hidden;
		this.hidden = true;

		if (!hidden) {
			root.invalidateLayout();
			setDirty();
		}
	}

	public final boolean isCached() {
		return bitmapCache != null;
	}

	public final boolean isDirty() {
		return dirty;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Checks if the given point intersects with this view's region.
	 */
	public final boolean isPointWithin(Point point) {
		// globalToLocal gives content coordinates, inside this component's own padding.
		return globalToLocal(point).within(-horizontalPadding, -verticalPadding, getWidth(), getHeight())
				&& isVisible();
	}

	public boolean isPressed() {
		return pressed == this;
	}

	public final boolean isVisible() {
		return hidden == false;
	}

	protected final void layout() {
		int size = children.size();
		for (int i = 0; i < size; i++) {
			UIComponent c = (UIComponent) children.elementAt(i);
			c.layout();
		}

		layoutChildren();
	}

	protected void layoutChildren() {
		// no implementation
	}

	protected final Point localToGlobal(int x, int y) {
		return localToGlobal(new Point(x, y));
	}

	protected final Point localToGlobal(Point point) {
		logger.debug("localToGlobal() point = " + point + " x = " + positionX //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ " y = " + y); //$NON-NLS-1$
		point = new Point(point.getX() + positionX + horizontalPadding,
				point.getY() + this.y + verticalPadding);

		return this.parent != null ? this.parent.localToGlobal(point) : point;
	}

	public void measure(int width, int height) {
		if (layoutWidth == FILLPARENT) {
			measuredWidth = width;
		} else if (layoutWidth == WRAPCONTENT) {
			measuredWidth = width;
		} else {
			measuredWidth = Math.min(applyScale(layoutWidth), width);
		}

		if (layoutHeight == FILLPARENT) {
			measuredHeight = height;
		} else if (layoutHeight == WRAPCONTENT) {
			measuredHeight = height;
		} else {
			measuredHeight = Math.min(applyScale(layoutHeight), height);
		}

		int size = children.size();
		for (int i = 0; i < size; i++) {
			UIComponent c = (UIComponent) children.elementAt(i);
			c.measure(measuredWidth - horizontalPadding - horizontalPadding,
					measuredHeight - verticalPadding - verticalPadding);
		}

		if (layoutWidth == WRAPCONTENT) {
			measuredWidth = getWrappedWidth();
		}

		if (layoutHeight == WRAPCONTENT) {
			measuredHeight = getWrappedHeight();
		}
	}

	public void move(int x, int y) {
		if (x != 0 || y != 0) {
			positionX += x;
			this.y += y;
			root.invalidateLayout();
		}
	}
	
	protected boolean onClick(Point point) {
		// no implementation
		return false;
	}

	/**
	 * Invoked when the a touch interaction that waited for the duration of a
	 * Long Press threshold.
	 * 
	 * @param point
	 *            The location of the press event.
	 * @return True if the press event was handled.
	 */
	protected boolean onLongPress(Point point) {
		// no implementation
		return false;
	}

	/**
	 * Invoked when a press action has just started.
	 */
	protected void onPressed() {
		// no implementation
	}

	/**
	 * Invoked when a press has been released over the component.
	 * 
	 * @return True if the press event was handled.
	 */
	protected boolean onReleased() {
		// no implementation
		return false;
	}

	/**
	 * Invoked when a press has been released outside the component area.
	 * 
	 * @return True if the event was handled.
	 */
	protected boolean onReleasedOutside() {
		// no implementation
		return false;
	}

	/**
	 * Invoked when the component width and/or height have changed
	 */
	protected void onSizeChanged() {
		// no implementation
	}

	public final UIComponent positionAbove(UIComponent other) {
		return positionAbove(other, 0);
	}

	public final UIComponent positionAbove(UIComponent other, int deltaY) {
		if (other.isVisible()) {
			setPosition(getX(), other.getY() - getHeight()
					- FPMath.mulFpInt(getScale(), deltaY));
		} else {
			setPosition(getX(), other.getY());
		}
		return this;
	}

	/**
	 * Positions this view in the same location as the provided view.
	 * 
	 * @param other
	 *            View to be collocated to.
	 */
	public final UIComponent positionAs(UIComponent other) {
		if (other.isVisible()) {
			setPosition(other.getX(), other.getY());
		}
		return this;
	}

	public final UIComponent positionBelow(UIComponent other) {
		return positionBelow(other, 0);
	}

	public final UIComponent positionBelow(UIComponent other, int deltaY) {
		if (other.isVisible()) {
			setPosition(getX(), other.getY() + other.getHeight()
					+ FPMath.mulFpInt(getScale(), deltaY));
		} else {
			setPosition(getX(), other.getY());
		}
		return this;
	}

	/**
	 * Move this view so that it does not intersection with the specified view.
	 * 
	 * @param other
	 *            View to be spaced away from.
	 */
	public final UIComponent positionLeftOf(UIComponent other) {
		return positionLeftOf(other, 0);
	}

	/**
	 * Move this view so that it does not intersection with the specified view.
	 * 
	 * @param other
	 *            View to be spaced away from.
	 */
	public final UIComponent positionLeftOf(UIComponent other, int dx) {
		if (other.isVisible()) {
			setPosition(other.getX() - getWidth()
					- FPMath.mulFpInt(getScale(), dx), getY());
		} else {
			setPosition(other.getX(), getY());
		}
		return this;
	}

	/**
	 * Move this view so that it does not intersection with the specified view.
	 * 
	 * @param other
	 *            View to be spaced away from.
	 */
	public final UIComponent positionRightOf(UIComponent other) {
		return positionRightOf(other, 0);
	}

	/**
	 * Move this view so that it does not intersection with the specified view.
	 * 
	 * @param other
	 *            View to be spaced away from.
	 */
	public final UIComponent positionRightOf(UIComponent other, int dx) {
		if (other.isVisible()) {
			setPosition(other.getX() + other.getWidth()
					+ FPMath.mulFpInt(getScale(), dx), getY());
		} else {
			setPosition(other.getX(), getY());
		}
		return this;
	}

	public final void removeAllChildren() {
		while (children.isEmpty() == false) {
			removeChild((UIComponent) children.elementAt(0));
		}

		root.invalidateLayout();
	}

	public void removeChild(UIComponent component) {
		component.parent = null;
		if (children.removeElement(component)) {
			component.removedFromParent();
			setDirty();
			root.invalidateLayout();
		}
	}

	public void removedFromParent() {
		// no implementation
	}

	/**
	 * Changes the z-order such that this component will be the first child
	 * rendered
	 */
	public final void sendToBack() {
		if (parent != null) {
			parent.children.removeElement(this);
			parent.children.insertElementAt(this, 0);
		}
	}

	/**
	 * Changes the z-order such that this component will be the last child
	 * rendered
	 */
	public final void sendToFront() {
		if (parent != null) {
			parent.children.removeElement(this);
			parent.children.insertElementAt(this, parent.children.size());
		}
	}

	/**
	 * Sets the opacity for this component
	 * 
	 * @param value
	 *            0-255, where 255 is opaque and 0 is completely transparent
	 */
	public void setAlpha(int value) {
		alpha = value & 0xff;
		setDirty();
	}

	public final void setDirty() {
		UIComponent uiComponent = this;
		while (true) {
			uiComponent.dirty = true;
			if (uiComponent.parent != null && uiComponent.parent.dirty == false) {
				uiComponent = uiComponent.parent;
			} else {
				break;
			}
		}
	}

	public void setDirtyChildren() {
		dirty = true;
		for (int i = children.size() - 1; i >= 0; i--) {
			UIComponent c = (UIComponent) children.elementAt(i);
			c.setDirtyChildren();
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setHeight(int height) {
		setSize(layoutWidth, height);
	}

	public void setMargins(int horizontalMargin, int verticalMargin) {
		this.horizontalMargin = horizontalMargin;
		this.verticalMargin = verticalMargin;
		root.invalidateLayout();
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public void setPadding(int horziontalPadding, int verticalPadding) {
		this.horizontalPadding = horziontalPadding;
		this.verticalPadding = verticalPadding;
		root.invalidateLayout();
	}

	public final void setPosition(int x, int y) {
		final boolean changed = this.positionX != x || this.y != y;
		if (changed) {
			this.positionX = x;
			this.y = y;
			root.invalidateLayout();
		}
	}

	public final void setScale(int value) {
		this.scale = value;
		root.invalidateLayout();
	}

	public void setSize(int width, int height) {
		boolean changed = this.layoutWidth != width
				|| this.layoutHeight != height;

		if (changed) {
			this.layoutWidth = width;
			this.layoutHeight = height;

			measuredWidth = width;
			measuredHeight = height;

			root.invalidateLayout();

			onSizeChanged();
		}
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public final void setVisibility(boolean visible) {
		final boolean changed = hidden == visible;
		hidden = !visible;
		if (changed) {
			root.invalidateLayout();
			setDirty();
		}
	}

	public void setWidth(int width) {
		setSize(width, layoutHeight);
	}

	public final void setX(int x) {
		if (positionX != x) {
			positionX = x;
			root.invalidateLayout();
		}
	}

	public final void setY(int y) {
		if (this.y != y) {
			this.y = y;
			root.invalidateLayout();
		}
	}

	public void show() {
		final boolean hidden = this.hidden;
		this.hidden = false;
		if (hidden) {
			root.invalidateLayout();
			setDirty();
		}
	}
	
	public static interface OnClickListener {
	    
	    void onComponentClicked(UIComponent component);
	}
}
