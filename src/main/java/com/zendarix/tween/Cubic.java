package com.zendarix.tween;

/**
 * Each formula overwrites t with the time scaled by the duration. At t equal to d, easeIn and
 * easeOut return b + c.
 */
public class Cubic extends EasingAlgorithm{
	public static EasingAlgorithm EASEIN = new Cubic(EASING_IN); 
	public static EasingAlgorithm EASEOUT = new Cubic(EASING_OUT); 
	public static EasingAlgorithm EASEINOUT = new Cubic(EASING_INOUT); 
	
	public Cubic(EasingType type) {
		super(type);
	}

	@Override
	protected int easeIn(int t, int b, int c, int d) {
		return c * (t /= d) * t * t + b;
	}

	@Override
	protected int easeInOut(int t, int b, int c, int d) {
		if ((t /= d / 2) < 1) return c / 2 * t * t * t + b;
		return c / 2 * ((t -= 2) * t * t + 2) + b;
	}

	@Override
	protected int easeOut(int t, int b, int c, int d) {
		return c * ((t = t / d - 1) * t * t + 1) + b;
	}
}
