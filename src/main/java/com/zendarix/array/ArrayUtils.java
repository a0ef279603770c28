package com.zendarix.array;

/**
 * ArrayUtils class
 *
 *
 */
public class ArrayUtils
{
  /**
   * byteArrayDump
   *
   * @param bytes
   * @return
   */
  public static final String byteArrayDump(byte[] bytes)
  {
    // Every element is followed by a comma, including the last. For example {1, 2} gives "byte[2]
    // = { 1,2, }".
    StringBuffer buf = new StringBuffer("byte[" + bytes.length + "] = { ");

    for (int loop = 0; loop < bytes.length; loop++)
    {
      buf.append(bytes[loop]);
      buf.append(',');
    }

    buf.append(" }");

    return buf.toString();
  }

  /**
   * byteArrayDumpAsCharacters
   *
   * @param bytes
   * @return
   */
  public static final String byteArrayDumpAsCharacters(byte[] bytes)
  {
    StringBuffer buf = new StringBuffer("byte[" + bytes.length + "] = { ");

    for (int loop = 0; loop < bytes.length; loop++)
    {
      buf.append((char) bytes[loop]);
      buf.append(',');
    }

    buf.append(" }");

    return buf.toString();
  }

  /**
   * compareArrays
   *
   * @param arrayOne
   * @param arrayTwo
   * @return true if the array of objects are equal or false otherwise
   */
  public static final boolean compareArrays(Object[] arrayOne, Object[] arrayTwo)
  {
    boolean arraysEqual = false;

    if (arrayOne != null && arrayTwo != null)
    {
      if (arrayOne.length == arrayTwo.length)
      {
        for (int count = 0; count < arrayOne.length; count++)
        {
          // Two null elements are equal. A null against a non-null element only makes
          // that position unequal.
          if (arrayOne[count] == null ? arrayTwo[count] != null
              : arrayOne[count].equals(arrayTwo[count]) == false)
            return arraysEqual;
        }

        arraysEqual = true;
      }
    } else
    {
      // Two null arrays count as equal, but a null and a non-null array do not.
      if (arrayOne == null && arrayTwo == null)
        arraysEqual = true;
    }

    return arraysEqual;
  }

  /**
   * contains
   *
   * @param array
   * @param object
   * @return
   */
  public static final boolean contains(Object[] array, Object object)
  {
    boolean found = false;

    for (int count = 0; count < array.length; count++)
    {
      // This compares references, not equals(), so an equal but distinct object is not found.
      if (array[count] == object)
      {
        found = true;
        break;
      }
    }

    return found;
  }

  /**
   * dumpArray
   *
   * @param array
   * @return
   */
  public static final String dumpArray(String[] array)
  {
    StringBuffer dump = new StringBuffer("");

    for (int count = 0; count < array.length; count++)
    {
      dump.append(array[count]);
      dump.append(',');
    }

    return dump.toString();
  }

  /**
   * dumpArray
   *
   * @param array
   * @return
   */
  public static final String dumpArray(int[][] array)
  {
    StringBuffer dump = new StringBuffer("");

    // The output is transposed: each line holds array[*][n] for one n. An empty outer array
    // throws, and so does any inner array shorter than array[0].
    for (int loop1 = 0; loop1 < array[0].length; loop1++)
    {
      for (int loop2 = 0; loop2 < array.length; loop2++)
      {
        dump.append(array[loop2][loop1]);
        dump.append(',');
      }

      dump.append('\n');
    }

    return dump.toString();
  }
}

/* End of ArrayUtils.java */
