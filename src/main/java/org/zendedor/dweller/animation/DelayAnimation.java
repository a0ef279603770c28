/*
 * Does nothing but wait: its duration alone decides when a sequential group moves on.
 */
package org.zendedor.dweller.animation;

public final class DelayAnimation extends Animation {

	public DelayAnimation(long duration) {
		super(duration);
	}

	@Override
	public final boolean update() {
		return false;
	}

}
