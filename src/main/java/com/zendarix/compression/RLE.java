package com.zendarix.compression;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Run length encoding compression and decompression routines.
 *
 */
public class RLE
{
  /**
   * Compress data using RLE
   *
   * @param data - data to compress
   * @return compressed data
   */
  public static byte[] compress(byte[] data)
  {
    int code = 0;

    // An empty input leaves c at 0 and yields empty output. Seeding c with
    // the first byte and count with 0 lets the first loop pass count that byte as 1.
    byte c = data.length > 0 ? data[code] : 0;
    int idx = 0;
    int count = 0;

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);

    try
    {
      while (idx < data.length)
      {
        byte n = data[idx++];

        // Runs are capped at 128 so the length fits one byte. 128 is written as -128, which
        // decompress masks back to 128. For example, five 7s become the bytes 5, 7. Alternating
        // bytes double the size.
        if (n != c || count == 128)
        {
          dos.writeByte(count);
          dos.writeByte(c);
          count = 1;
          c = n;
        } else
        {
          count++;
        }
      }

      if (count > 0)
      {
        dos.writeByte(count);
        dos.writeByte(c);
      }
    } catch (Exception ex)
    {
      // On failure the input is returned unchanged, and the caller cannot tell it apart from
      // compressed output.
      return data;
    } finally
    {
      try
      {
        dos.close();
      } catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }

    return baos.toByteArray();
  }

  /**
   * Decompress RLE byte array
   *
   * @param data - data to decompress
   * @return decompressed data
   */
  public static byte[] decompress(byte[] data)
  {
    byte c;

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);

    try
    {
      int idx = 0;

      while (idx < data.length)
      {
        // run lengths are stored unsigned; a run of 128 is written as the byte -128
        int count = data[idx++] & 0xFF;

        // An odd-length input throws here, and the catch below turns that into a null return.
        c = data[idx++];

        while (count > 0)
        {
          dos.writeByte(c);
          --count;
        }
      }
    } catch (Exception ex)
    {
      return null;
    } finally
    {
      try
      {
        dos.close();
      } catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }

    return baos.toByteArray();
  }
}
// End of RLE.java
