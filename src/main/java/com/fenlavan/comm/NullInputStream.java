package com.fenlavan.comm;

import java.io.InputStream;

public class NullInputStream extends InputStream
{
  /**
   *  Always at the end of the stream.
   *
   * @return -1
   */
  public int read()
  {
    return -1;
  }
}
