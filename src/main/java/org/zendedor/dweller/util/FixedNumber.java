/*
 * Holds a mutable fixed-point value operated on through FPMath; each operation rewrites the one
 * stored value and returns this so that calls chain, e.g. setInt(7).divide(2).round().toInt().
 */
package org.zendedor.dweller.util;

import fpmath.FPMath;

public final class FixedNumber {

	/**
	 * This one static instance is shared by all callers, so a chain has to finish before another
	 * starts.
	 */
	public static final FixedNumber shared = new FixedNumber();
	private int value;
	
	public FixedNumber()
	{
		value = 0;
	}
	
	public final int toInt()
	{
		return FPMath.toInt(value);
	}
	
	public final FixedNumber setInt(int i)
	{
		value = FPMath.toFP(i);
		return this;
	}
	
	/**
	 * Clamps to the unit interval 0..1, whatever min and max are.
	 */
	public final FixedNumber clampUnit(int min, int max)
	{
		
		value = FPMath.max(value, FPMath.toFP(0));
		value = FPMath.min(value, FPMath.toFP(1));
		return this;
	}
	
	public final FixedNumber ceil()
	{
		value = FPMath.ceil(value);
		return this;
	}
	
	public final FixedNumber multiply(int by)
	{
		value = FPMath.mul(value, FPMath.toFP(by));
		return this;
	}

	public final FixedNumber round() {
		value = FPMath.round(value);
		return this;
	}

	public final FixedNumber divide(int i) {
		// Division by zero leaves the value unchanged.
		if (i != 0)
			value = FPMath.div(value, FPMath.toFP(i));
		return this;
	}
	
}
