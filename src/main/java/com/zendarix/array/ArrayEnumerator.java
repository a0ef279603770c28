package com.zendarix.array;

import java.util.Enumeration;

/**
 * ArrayEnumerator class
 *
 */
public class ArrayEnumerator implements Enumeration
{
  /**
   * The array is held by reference, so changes made to it after construction show up during
   * enumeration.
   */
  private final Object[] objects;
  private int            index = 0;

  /**
   * ArrayEnumerator constructor
   *
   * @param objects
   */
  public ArrayEnumerator(Object[] objects)
  {
    super();
    this.objects = objects;
  }

  /**
   * Defer to Enumeration class
   *
   * @return
   */
  public boolean hasMoreElements()
  {
    return (this.index <= this.objects.length - 1);
  }

  /**
   * Defer to Enumeration class
   *
   * @return
   */
  public Object nextElement()
  {
    // There is no bounds check: calling this once hasMoreElements() is false throws
    // ArrayIndexOutOfBoundsException.
    return this.objects[this.index++];
  }
}

/* End of ArrayEnumerator.java */
