/*
 * Static random helpers for game code, all drawing from one DwellerRandom that is created on first
 * use with a time seed; calling seed makes later draws repeatable. This generator is separate from
 * DwellerRandom.shared.
 */
package org.zendedor.dweller.util;

import com.zendarix.logger.Logger;

public final class Rng {

	private static DwellerRandom generator;
	
	static {
		Logger.createLogger("Rng");
		generator = null; 
	}
	
	/**
	 * The index is drawn uniformly from 0 to length - 1.
	 */
	public static char randomChar(String chars)
	{
		int a = chars.length() - 1;
		return chars.charAt(getGenerator().randomUpTo(a));
	}
	
	public static int randomElement(int[] list)
	{
		int a = list.length - 1;
		return list[getGenerator().randomUpTo(a)];
	}
	
	/**
	 * An empty array gives null.
	 */
	public static Object randomObject(Object list[])
	{
		Object obj;
		
		if (list.length == 0)
		{
			obj = null;
		}
		else
		{
			int a = list.length - 1;
			obj = list[getGenerator().randomUpTo(a)];
		}
		
		return obj;
		
	}
	
	public static String randomString(String[] list)
	{
		String obj;
		
		if (list.length == 0)
		{
			obj = null;
		}
		else
		{
			int a = list.length - 1;
			obj = list[getGenerator().randomUpTo(a)];
		}
		
		return obj;
		
	}
	
	private static DwellerRandom getGenerator()
	{
		if (generator == null)
		{
			generator = new DwellerRandom();
		}
		return generator;

	}
	
	public static final void seed(long seed)
	{
		getGenerator().setSeed(seed);

	}
	
	/**
	 * True with odds of 1 in i; zero gives false.
	 */
	public static boolean chance(int i)
	{
		return getGenerator().chance(i);
	}
	
	/**
	 * Rolls 1..maxRoll and succeeds when the roll is at most comparison; e.g. comparison 3 with
	 * maxRoll 10 succeeds 3 times in 10.
	 */
	public static boolean rollAtMost(int comparison, int maxRoll)
	{
		return (getGenerator().randomInRange(1, maxRoll) <= comparison);
	}

	public static int randomUpTo(int i)
	{
		return getGenerator().randomUpTo(i);
	}
	
	public static int randomInRange(int min, int max)
	{
		return getGenerator().randomInRange(min, max);
	}
	/**
	 * Returns bell-curved random from the seeded PRN pool.
	 */
	public static int randomBell(int minValue, int maxValue)
	{
		return getGenerator().randomBell(minValue, maxValue);
	}
	
	/**
	 * Draws from the bell curve, not uniformly, before narrowing to a byte.
	 */
	public static byte randomByte(int minValue, int maxValue)
	{
		return (byte)getGenerator().randomBell(minValue, maxValue);
	}

	/**
	 * Returns a uniform random value from 1 to 100; the arguments are not used.
	 */
	public static byte randomPercent(int minValue, int maxValue)
	{
		return getGenerator().randomByte(1,100);
	}
	
}
