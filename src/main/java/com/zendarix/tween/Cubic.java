package com.zendarix.tween;

/**
 * Each formula scales the time by the duration in floating point. At t equal to d, easeIn and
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
		double p = (double) t / d;
		return (int) (c * p * p * p + b);
	}

	@Override
	protected int easeInOut(int t, int b, int c, int d) {
		double s = t / (d / 2.0);
		if (s < 1) return (int) (c / 2.0 * s * s * s + b);
		return (int) (c / 2.0 * ((s -= 2) * s * s + 2) + b);
	}

	@Override
	protected int easeOut(int t, int b, int c, int d) {
		double p = (double) t / d - 1;
		return (int) (c * (p * p * p + 1) + b);
	}
}
