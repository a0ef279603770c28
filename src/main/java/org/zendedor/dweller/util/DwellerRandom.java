/*
 * Wraps java.util.Random with game helpers: an inclusive range draw, a 1-in-n chance and a
 * bell-shaped draw built from three summed uniform draws, and every draw goes through
 * randomInRange. A shared instance seeded with the current time is created when the class loads.
 */
package org.zendedor.dweller.util;

import com.zendarix.logger.Logger;

public final class DwellerRandom {

	private java.util.Random random;
	
	public static DwellerRandom shared;
	
	static
	{
		Logger.createLogger("DwellerRandom");
		shared = new DwellerRandom();
	}
	
	public DwellerRandom()
	{
		this(System.currentTimeMillis());
	}
	
	public DwellerRandom(long seed)
	{
		random = new java.util.Random();
		setSeed(seed);
	}
	
	/**
	 * The bounds may come in either order and both ends are inclusive; for example, (5, 2) takes a
	 * remainder of magnitude 0..3 and returns 2..5.
	 */
	public final int randomInRange(int lowNumber, int highNumber) {
		int i;
		int j;

		if (lowNumber == highNumber)
		{
			i = lowNumber;
		}
		else
		{
			i = Math.min(lowNumber, highNumber);
			j = Math.max(lowNumber, highNumber);
			i += Math.abs(random.nextInt() % (j + 1 - i));
		}

		return i;

	}

	public final void setSeed(long seed) {
	    random.setSeed(seed);
	}

	/**
	 * True with odds of 1 in i, found by rolling 1..i and testing for 1; zero gives false.
	 */
	public final boolean chance(int i)
	{
		
		if (i == 0) return false;
		i = randomInRange(1, i);
		return i == 1;
	}

	public final int randomUpTo(int i)
	{
		return randomInRange(0, i);
	}

	public final byte randomByte(int minValue, int maxValue)
	{
		return (byte) randomInRange(minValue, maxValue);
	}

	/**
	 * Each of the three draws is 0..255, and their centred sum is scaled to the range in 8.8 fixed
	 * point; for a range of 10 (middle 1280), sums of -384, 0 and 381 give low+0, low+5 and low+9.
	 */
	public final int randomBell(int low, int high)
	{
		int range;
		int bell;
		int middle;
		
		if (low == high)
		{
			return low;
		}
		

		range = Math.abs(high - low + 1);
		
		middle = ((range << 8) >> 1);
		bell = 0;
		
		for (int i =0; i < 3; i++)
		{
			bell += ((randomInRange(0, 65535) << 8) >> 16);
			if (range == 1)
			{
				bell += middle;
			}
			
		}
		bell -= 384; // 3 * 128
		
		bell = ((((bell << 8) / 443) * middle) >> 8) + middle;
		bell = bell >> 8;
		bell += low;
		return bell;
	}

}
