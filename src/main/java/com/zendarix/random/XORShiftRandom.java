package com.zendarix.random;

import java.util.Random;

/**
 * XORShiftRandom class
 *
 *
 */
public class XORShiftRandom extends Random
{
  private static final long serialVersionUID = 1L;
  private long              seed;

  /**
   * XORShiftRandom constructor
   */
  public XORShiftRandom()
  {
    this(System.currentTimeMillis());
  }

  /**
   * XORShiftRandom constructor
   *
   * @param newSeed
   */
  public XORShiftRandom(long newSeed)
  {
    super(newSeed);
    // next() reads only this field, so it must track every seed change.
    seed = newSeed;
  }

  /**
   * next
   *
   * @param bits
   * @return
   */
  @Override
  protected int next(int bits)
  {
    // Each call advances the 64-bit state once, however many bits are asked for.
    long x = seed;
    x ^= (x << 21);
    x ^= (x >>> 35);
    x ^= (x << 4);
    seed = x;
    // Keeps the low `bits` bits. For 32, the mask is 0xFFFFFFFF and the int cast may be negative.
    x &= ((1L << bits) - 1);
    return (int) x;
  }

  /**
   * setSeed
   *
   * @param newSeed
   */
  @Override
  public void setSeed(long newSeed)
  {
    // super.setSeed still runs so Random's own state is reset as well.
    super.setSeed(newSeed);
    seed = newSeed;
  }
}

/* End of XORShiftRandom.java */
