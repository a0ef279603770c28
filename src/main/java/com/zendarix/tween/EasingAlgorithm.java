/*
 * Base for easing curves. Each instance is tied to one EasingType when it is constructed, and
 * update sends t, b, c and d to easeIn, easeOut or easeInOut.
 */
package com.zendarix.tween;

public abstract class EasingAlgorithm {
	protected final static EasingType EASING_IN = new EasingType(0);
	protected final static EasingType EASING_OUT = new EasingType(1);
	protected final static EasingType EASING_INOUT = new EasingType(2);

	private EasingType type;

	public EasingAlgorithm(final EasingType type) {
		this.type = type;
	}

	protected abstract int easeIn(int t, int b, int c, int d);

	protected abstract int easeInOut(int t, int b, int c, int d);

	protected abstract int easeOut(int t, int b, int c, int d);
	
	public int update(int t, int b, int c, int d) {
		// The constants are compared by identity. So any EasingType other than EASING_IN or
		// EASING_OUT, even a new EasingType(0), goes to easeInOut.
		return (this.type == EASING_IN 
					? easeIn(t,b,c,d) 
					: (this.type == EASING_OUT 
						? easeOut(t,b,c,d) 
						: easeInOut(t,b,c,d)));
	}

}
