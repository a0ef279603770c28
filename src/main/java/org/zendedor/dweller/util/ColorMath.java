package org.zendedor.dweller.util;

/**
 * Starts a chain of fixed-point arithmetic on a whole number, for example
 * <code>ColorMath.fromInt(alpha).multiply(factor).divide(0xFF).toInt()</code>.
 */
public final class ColorMath {

	private ColorMath()
	{
	}

	/**
	 * Returns a new FixedNumber holding the given whole number. A new instance is made on every
	 * call, so chains running in the game and the render threads never share one value.
	 *
	 * @param i Whole number
	 * @return FixedNumber set to i
	 */
	public static FixedNumber fromInt(int i)
	{
		return new FixedNumber().setInt(i);
	}
}
