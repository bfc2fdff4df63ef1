/*
 * Checked exception for input and output failures, with or without a description message.
 */
package java.io;

public class IOException extends java.lang.Exception
{
  public IOException() {}
  public IOException(String desc) 
  {
    super(desc);
  }
}
