package org.zendedor.dweller.animation;

import com.zendarix.application.ZendarixCanvas;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.util.FixedNumber;

/**
 * The base class of all game animations. This enforces that the duration of an
 * animation is known.
 * 
 */
public abstract class Animation {
    /**
     * Counts every animation that is constructed. Nothing here ever decreases it.
     */
    private static int instanceCount = 0;

    private long startTime;
    private long duration;

    private FixedNumber interpolator = new FixedNumber();

    private boolean started = false;

    static {
        Logger.createLogger("Animation");
    }

    /**
     * Standard constructor for an animation
     *
     * @param duration
     *            the duration in milliseconds
     */
    public Animation(long duration) {
        this.duration = duration;
        instanceCount++;
    }

    /**
     * Returns a value on a scale that is relative to the duration of the
     * animation.
     *
     * @param min
     *            the starting value (non fixed point)
     * @param max
     *            the ending value (non fixed point)
     * @return the interpolated value (non fixed point)
     */
    public final int interpolate(int min, int max) {

        // Elapsed time divided by duration, clamped to 0..1, scaled to the span and offset by min.
        // For example, duration 500, 250 ms elapsed, min 0 and max 100 gives 50. Before step() or
        // restart() the start time is 0, so the fraction clamps to 1 and this returns max.
        long now = System.currentTimeMillis();
        long delta = now - startTime;

        // TODO check to see if clamping is problematic
        return interpolator.setInt((int) delta)
                .divide((int) duration)
                .clampUnit(0, 1)
                .multiply( max - min )
                .round()
                .toInt() + min;
    }

    public void render(ZendarixCanvas game, ZendarixGraphics g, int z, int fpScale) {
        // do nothing by default
    }

    /**
     * Contains the main logic for the specific animation.
     */
    protected abstract boolean update();

    /**
     * Resets the animation so it is in the initial state. Useful if the
     * animation looping is desired.
     */
    public final void restart() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Checks whether the animation has finished.
     *
     * @return true if animation has finished, false otherwise.
     */
    public boolean isFinished() {
        long now = System.currentTimeMillis();
        // This is a strict comparison. A zero-duration animation counts as finished once at least
        // one millisecond has passed since its start.
        return (now - startTime > duration);
    }

    /**
     * Begin or continue animating.
     *
     * @return the value returned by {@link #update()}.
     */
    public final boolean step() {
        // The clock starts only on the first step, so later steps continue the same timeline.
        // restart() moves the start time but leaves started set.
        if (!started) {
            startTime = System.currentTimeMillis();
            started = true;
        }
        return update();
    }
}
