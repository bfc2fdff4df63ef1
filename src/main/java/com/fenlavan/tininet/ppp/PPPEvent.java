package com.fenlavan.tininet.ppp;

import java.util.EventObject;

/** 
  * Event to signal PPP status changes. This PPP event is generated when open, closed, or 
  * requesting authentication.  It may contain information as to why the status change occurred.
  */

public class PPPEvent extends EventObject
{
  /**
   * The PPP connection is up and running
   */
  public static final int UP = 1;

  /**
   * The PPP connection has closed
   */
  public static final int CLOSED = 2;

  /**
   * The PPP connection has requested authentication from the client
   */
  public static final int AUTHENTICATION_REQUEST = 3;

  /**
   * The PPP connection is down, waiting for a connection to be opened
   */
  public static final int STOPPED = 4;

  /**
   * This PPP connection is attempting to connect to a remote system
   */
  public static final int STARTING = 5;

  /**
   * No information is provided about what happened. */
  public static final int NONE = 0;
  
  /**
   * The PPP connection is unable to use the offered address.
   */
  public static final int ADDR = 1;

  /**
   * The PPP connection has a problem with the client authentication.
   */
  public static final int AUTH = 2;

  /**
   * The PPP connection has a timeout while attempting to connect.
   */
  public static final int TIME = 3;

  /**
   * The PPP connection has been rejected by the remote server.
   */
  public static final int REJECT = 4;

  /**
   * Event types (UP through STARTING) and error codes (NONE through REJECT) share numbers; UP and
   * ADDR are both 1. Compare getEventType only with event constants and getLastError only with
   * error constants.
   */
  private int eventType;
  private int error;
  
  /**
   * Package-private, so events are created only inside this package. PPP.run builds them from the
   * native event word.
   */
  PPPEvent(PPP srcPPP, int evType, int err)
  {
    super(srcPPP);
    
    eventType = evType;
    error = err;
  }
  /** 
    * Returns the type of event as defined by the PPPEvent type.
    *
    * @return type of the event
    */
  public int getEventType()
  {
    return eventType;
  }

  /** 
    * Returns the last TCP/IP error. If unknown, then PPPEvent.NONE is returned.
    *
    * @return last TCP/IP error
    */
  public int getLastError()
  {
    return error;
  }
}
