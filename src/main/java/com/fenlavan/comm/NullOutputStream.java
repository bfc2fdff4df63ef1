package com.fenlavan.comm;

import java.io.OutputStream;

public class NullOutputStream extends OutputStream
{
  /**
   *  Does nothing.
   *
   * @param  b the byte to discard
   */
  public void write(int b)
  {
  }

  /**
   *  Does not write any of the specified byte array.
   *
   * @param  barr the bytes to discard
   * @param  offset start offset in barr
   * @param  len number of bytes
   */
  public void write(byte barr[], int offset, int len)
  {

    if (barr == null)
    {
      throw new NullPointerException();
    }

    // Arguments are still checked, so bad input fails as it would on a real stream. Valid bytes
    // are simply dropped.
    if ((offset < 0) || (len < 0) || (offset + len > barr.length))
    {
      throw new ArrayIndexOutOfBoundsException();
    }
  }
}
