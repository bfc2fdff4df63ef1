package com.fenlavan.tininet.ppp;

/** 
  * Thrown to indicate if a PPP error has occurred.
  *
  */

public class PPPException extends Exception
{
  /**
   * Constructs a PPPException without a detail message.
   */
  public PPPException()
  {
    // The range-checked setters in PPP declare this exception without throwing it.
    super();
  }
  
  /**
   * Constructs a PPPException with a detail message.
   *
   * @param details information related to the cause of the exception
   */
  public PPPException(String details)
  {
    super(details);
  }
}
