package org.zendedor.dweller.animation;

import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;

/**
 * An animation that allows for a forced dirty call to be dispatched to a UIComponent. This
 * animation never ends. It does however have a time delay between each
 * time it sets its target UIComponent dirty.
 */
public final class SetDirtyAnimation extends Animation {

	static {
		Logger.createLogger("SetDirty");
	}

	private final long interval;
	private final UIComponent component;
	/**
	 * The interval is first measured from construction, not from the first step.
	 */
	private long lastUpdate = System.currentTimeMillis();

	public SetDirtyAnimation(UIComponent component, long interval) {
		super(1);
		this.component = component;
		this.interval = interval;
	}

	@Override
	public final boolean update() {
		long now = System.currentTimeMillis();
		boolean dirty = false;
		// Marks the component at most once per interval, using a strict comparison. Returns true
		// only on ticks that marked something.
		if (now - this.lastUpdate > this.interval) {
			lastUpdate = now;
			component.setDirty();
			component.setDirtyChildren();
			dirty = true;
		}
		return dirty;
	}

	/**
	 * This never finishes, so a group containing it never empties on its own.
	 */
	public final boolean isFinished() {
		return false;
	}
}
