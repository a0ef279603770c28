package com.zendarix.random;

import java.util.Random;

/**
 * RNG class
 *
 *
 */
public class RNG
{
  /**
   * Both fields are shared by every caller. setSeed makes the sequence repeatable.
   */
  private static Random rand = new Random();
  private static long   seed = System.currentTimeMillis();

  /**
   * getSeed
   *
   * @return the random number seed
   */
  public static long getSeed()
  {
    return seed;
  }

  /**
   * nextByte
   *
   * @param min
   * @param max
   * @return
   */
  public static byte nextByte(byte min, byte max)
  {
    return (byte) nextInt(min, max);
  }

  /**
   * nextByte
   *
   * @param max
   * @return
   */
  public static byte nextByte(int max)
  {
    // Resolves to the int overload. Results above 127 wrap, so nextByte(200) can return -56.
    return nextByte(0, max);
  }

  /**
   * Get the next random-number byte value in the range (min, max)
   *
   * @param min
   * @param max
   *
   * @return byte
   */
  public static byte nextByte(int min, int max)
  {
    return (byte) nextInt(min, max);
  }

  /**
   * nextGaussian
   *
   * @param min
   * @param max
   * @return
   */
  public static int nextGaussian(int min, int max)
  {
    int value = 0;

    if (min != max)
    {
      // For min 0 and max 9: range 10, half 1280, which is range/2 scaled by 256.
      int range = Math.abs(max - min + 1);

      int half = (range << 8) >> 1;

      // Loop three times and smoosh it all together
      for (int i = 0; i < 3; i++)
      {
        // The shift keeps the top 8 of 16 random bits (0..255). Summing three gives 0..765, peaked
        // near the middle.
        value += ((nextInt(0x0000FFFF) << 8) >> 16);

        if (range == 1)
          value += half;
      }

      // 0x180 (384) is about the mean sum, so value is now -384..381.
      value -= 0x180;

      // Scales to roughly ±221/256. For 0..9: sum 0 gives 0, sum 384 gives 5, and sum 765 gives 9.
      value = ((value << 8) / 0x1BB);
      int offset = (value * half) >> 8;
      offset += half;
      offset = offset >> 8;
      min = min + offset;
    }

    return min;
  }

  /**
   * nextInt
   *
   * @param max
   * @return
   */
  public static int nextInt(int max)
  {
    return nextInt(0, max);
  }

  /**
   * Get the next random-number integer value in the range (min, max)
   *
   * @param min
   * @param max
   *
   * @return int
   */
  public static int nextInt(int min, int max)
  {
    // Equal bounds return min without drawing from the generator.
    if (min != max)
    {
      int smin = Math.min(min, max);
      int smax = Math.max(min, max);
      // Both bounds are inclusive and may come in either order, so nextInt(5, 2) returns 2..5.
      min = smin + Math.abs(rand.nextInt() % (1 + smax - smin));
    }

    return min;
  }

  /**
   * oneIn
   *
   * @param value
   * @return
   */
  public static boolean oneIn(int value)
  {
    // True with chance 1/value for value of 1 or more. oneIn(1) is always true.
    return (nextInt(1, value) == 1);
  }

  /**
   * Pick a random element from the array
   *
   * @param array
   *
   * @return byte
   */
  public static byte random(byte[] array)
  {
    // Needs a non-empty array. nextInt(length - 1) is inclusive, so every index can be picked.
    return array[nextInt(array.length - 1)];
  }

  /**
   * Pick a random element from the array
   *
   * @param chArray
   *
   * @return char
   */
  public static char random(String chArray)
  {
    return chArray.charAt(nextInt(chArray.length() - 1));
  }

  /**
   * Pick a random element from the array
   *
   * @param array
   *
   * @return integer
   */
  public static int random(int[] array)
  {
    return array[nextInt(array.length - 1)];
  }

  /**
   * Pick a random element from the array
   *
   * @param array
   *
   * @return Object
   */
  public static Object random(Object[] array)
  {
    // An empty array gives null here, unlike the byte and int versions.
    return array.length == 0 ? null : array[nextInt(array.length - 1)];
  }

  /**
   * Pick a random element from the array
   *
   * @param array
   *
   * @return String
   */
  public static String random(String[] array)
  {
    return array.length == 0 ? null : array[nextInt(array.length - 1)];
  }

  /**
   * randomChance
   *
   * @param percent min 0 max 100
   * @return if 100% then always return true if 0%
   *         then always return false
   */
  public static boolean randomChance(int percent)
  {
    // 0 never passes and 100 always does. For example, 25 passes for draws 1..25 of 1..100.
    return (RNG.nextInt(1, 100) <= percent);
  }

  /**
   * setSeed
   *
   * @param seed
   */
  public static void setSeed(long seed)
  {
    rand.setSeed(seed);
    RNG.seed = seed;
  }

}

/* End of RNG.java */
