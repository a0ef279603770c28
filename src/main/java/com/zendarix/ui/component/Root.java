package com.zendarix.ui.component;

import com.zendarix.Direction;
import com.zendarix.Point;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.input.KeyEvent;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

/**
 * The root UIComponent.
 * 
 */
public final class Root extends UIComponent {
    private static final LogInstance logger = Logger.createLogger("Root"); //$NON-NLS-1$

    /**
     * The default color of the canvas.
     */
    private int color = 0xFF000000;

    /**
     * Has the layout been invalidated?
     */
    private boolean layoutInvalid = false;

    /**
     * Constructs a new Root.
     */
    public Root() {
        // Starts at zero size. The real size comes from the canvas in canvasSizeChanged() and is
        // applied on the next update().
        super(0, 0);
    }

    /**
     * Periodic update: animate components.
     */
    public final void animate(long deltaMilliseconds) {
        super.animate(deltaMilliseconds);
    }

    /**
     * Called when canvas size changes.
     */
    public final void canvasSizeChanged() {
        // Only records the new size and flags the layout. Measuring waits for update(), so several
        // size changes before a frame cost one layout pass.
        layoutWidth = UIComponent.canvas.getCanvasWidth();
        layoutHeight = UIComponent.canvas.getCanvasHeight();
        layoutInvalid = true;
    }

    /**
     * Empty draw.
     */
    public final void draw(final ZendarixGraphics graphics) {
    }

    /**
     * Gets the Canvas background color.
     * 
     * @return An RGB color.
     */
    public final int getColor() {
        return color;
    }

    /**
     * Gets the Canvas height.
     * 
     * @return The height.
     */
    public final int getHeight() {
        return layoutHeight;
    }

    /**
     * Gets the Canvas width.
     * 
     * @return The width.
     */
    public final int getWidth() {
        return layoutWidth;
    }

    /**
     * Handles a key event.
     * 
     * @param event The key event.
     * @return true if the event was handled.
     */
    public final boolean handleKey(final KeyEvent event) {
        // The ternary binds looser than &&, so keys reach the focused component only when the root
        // is enabled and something holds focus. Otherwise the event is reported unhandled.
        return isEnabled() && (UIComponent.focus != null) ? UIComponent.focus.handleKey(event) : false;
    }

    /**
     * Handles being dragged.
     * 
     * @param direction The drag direction.
     * @param point The current point.
     * @param lastPoint The last point.
     * @param magnitude The distance dragged.
     * @param duration The duration of the drag.
     * @return true if the event was handled.
     */
    public final boolean handlePointerDragged(final Direction direction, final Point point, final Point lastPoint,
            final int magnitude, final int duration) {
        // A locked root reports the drag unhandled without passing it to any child.
        return !isEnabled() ? false : super.handlePointerDragged(direction, point, lastPoint, magnitude, duration);
    }

    /**
     * Handles a fling event.
     * 
     * @param velocityX The flick velocity in the x direction.
     * @param velocityY The flick velocity in the y direction.
     * @param point The point where the fling started.
     * @return true if the event was consumed.
     */
    public final boolean handlePointerFlinged(final Point point, final int velocityX, final int velocityY) {
        return !isEnabled() ? false : super.handlePointerFlinged(point, velocityX, velocityY);
    }

    /**
     * Handles a repeated pointer.
     * 
     * @param point The current point.
     * @param duration How long the point has had the pointer.
     * @param first Is this the first repeat for the point?
     * @return true if the event was consumed.
     */
    public final boolean handlePointerRepeat(final Point point, final long duration, final boolean first) {
        return !isEnabled() ? false : super.handlePointerRepeat(point, duration, first);
    }

    /**
     * Invalidates layout. Layout will be recalculated the next time
     * <code>update()</code> is called.
     */
    public final void invalidateLayout() {
        layoutInvalid = true;
    }

    /**
     * Determines if the root is accepting input.
     * 
     * @return true if canvas is locked and can't accept events.
     */
    public final boolean isLocked() {
        // Locked and disabled are the same state. lock() and unlock() only toggle enablement.
        return !isEnabled();
    }

    /**
     * Disables the component from receiving input.
     */
    public final void lock() {
        disable();
    }

    /**
     * Redraw the canvas.
     */
    public final void redraw(final ZendarixGraphics graphics) {
        // Root's own draw() is empty, so only the children paint. The stored color is not drawn
        // here.
        drawComponentAndChildren(graphics);
    }

    /**
     * Sets the Canvas background color.
     * 
     * @param v The ARGB color.
     */
    public final void setColor(final int v) {
        color = v;
    }

    /**
     * Enables the component to receive input.
     */
    public final void unlock() {
        enable();
    }

    /**
     * Updates the component. If the layout was invalidated, it is measured
     * and laid out again and the component is marked dirty.
     */
    public final void update() {
        if (layoutInvalid) {
            // Measures against the canvas's current size, not layoutWidth and layoutHeight.
            measure(UIComponent.canvas.getCanvasWidth(), UIComponent.canvas.getCanvasHeight());
            layout();
            // Cleared after layout, so later calls do nothing until the layout is invalidated
            // again.
            layoutInvalid = false;
            setDirty();
        }
    }
}
