/*
 * Linear easing: all three modes return b + c*t/d, computed in double and truncated toward zero by
 * the int cast.
 */
package com.zendarix.tween;

public class Linear extends EasingAlgorithm{
	public static EasingAlgorithm EASEIN = new Linear(EASING_IN); 
	public static EasingAlgorithm EASEOUT = new Linear(EASING_OUT); 
	public static EasingAlgorithm EASEINOUT = new Linear(EASING_INOUT); 
	
	public Linear(EasingType type) {
		super(type);
	}

	@Override
	protected int easeIn(int t, int b, int c, int d) {
		// Example: t=500, b=0, c=10, d=1000 gives 0.5*10 = 5. With t=333 the result is 3.33, which
		// truncates to 3.
		return (int)(c * (t / ((double)d)) + b);
	}

	@Override
	protected int easeInOut(int t, int b, int c, int d) {
		return (int)(c * (t / ((double)d)) + b);
	}
	
	@Override
	protected int easeOut(int t, int b, int c, int d) {
		return (int)(c * (t / ((double)d)) + b);
	}

}
