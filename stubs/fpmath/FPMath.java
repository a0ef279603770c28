/*
 * Stand-in for the outside fixed-point maths library "fpmath", which no registry serves.
 * Written from its callers: signed 16.16 fixed point in an int (ONEPOINTZERO = 65536).
 */
package fpmath;

/**
 * Signed 16.16 fixed-point arithmetic on ints.
 */
public final class FPMath {

	/** Number of fraction bits. */
	private static final int SHIFT = 16;

	/** 1.0 in fixed point. */
	public static final int ONEPOINTZERO = 1 << SHIFT;

	/** 1.5 in fixed point. */
	public static final int ONEPOINTFIVE = ONEPOINTZERO + (ONEPOINTZERO >> 1);

	/** 2.0 in fixed point. */
	public static final int TWOPOINTZERO = 2 << SHIFT;

	/** 3.0 in fixed point. */
	public static final int THREEPOINTZERO = 3 << SHIFT;

	/** 4.0 in fixed point. */
	public static final int FOURPOINTZERO = 4 << SHIFT;

	private FPMath() {
	}

	/** Converts a whole number to fixed point. */
	public static int toFP(int value) {
		return value << SHIFT;
	}

	/**
	 * Parses a decimal number such as "1.05" or "-0.5" into fixed point, rounded to the nearest
	 * step.
	 */
	public static int toFP(String value) {
		String text = value.trim();
		boolean negative = text.startsWith("-");
		if (negative) {
			text = text.substring(1);
		}
		int dot = text.indexOf('.');
		String whole = dot < 0 ? text : text.substring(0, dot);
		String fraction = dot < 0 ? "" : text.substring(dot + 1);
		long result = (whole.length() == 0 ? 0L : Long.parseLong(whole)) << SHIFT;
		if (fraction.length() > 0) {
			long scale = 1;
			for (int i = 0; i < fraction.length(); i++) {
				scale *= 10;
			}
			result += ((Long.parseLong(fraction) << SHIFT) + scale / 2) / scale;
		}
		return (int) (negative ? -result : result);
	}

	/** Converts fixed point to a whole number, rounding down. */
	public static int toInt(int fp) {
		return fp >> SHIFT;
	}

	/** Multiplies two fixed-point numbers. */
	public static int mul(int a, int b) {
		return (int) (((long) a * b) >> SHIFT);
	}

	/** Divides fixed point a by fixed point b. */
	public static int div(int a, int b) {
		return (int) (((long) a << SHIFT) / b);
	}

	/** Multiplies a fixed-point number by a whole number and returns a whole number. */
	public static int mulFpInt(int fp, int value) {
		return (int) (((long) fp * value) >> SHIFT);
	}

	/** Rounds up to a whole value, in fixed point. */
	public static int ceil(int fp) {
		return (fp + (ONEPOINTZERO - 1)) & ~(ONEPOINTZERO - 1);
	}

	/** Rounds to the nearest whole value, in fixed point. */
	public static int round(int fp) {
		return (fp + (ONEPOINTZERO >> 1)) & ~(ONEPOINTZERO - 1);
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}
}
