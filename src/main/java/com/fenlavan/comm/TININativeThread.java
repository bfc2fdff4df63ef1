package com.fenlavan.comm;

import javax.comm.SerialPortEvent;

/**
 * One thread per port, made a daemon so it does not keep the JVM alive.
 */
class TININativeThread extends Thread
{
  /**
   * True if event listener should be active
   */
  private volatile boolean eventListenerEnabled;

  /**
   * Serial port object.
   */
  private TINISerialPort tiniSerialPort;

  /** Javax Serial Port Event */
  private SerialPortEvent serialPortEvent;

  /*
   * Constructor for the native thread
   */
  @SuppressWarnings("unused")
  private TININativeThread()
  {

  }

  /**
   * Creates and starts the event thread for a serial port.
   * @param tsp  The serial port whose events are watched.
   */
  public TININativeThread(TINISerialPort tsp)
  {
    this.tiniSerialPort = tsp;
    this.eventListenerEnabled = true;

    // create thread
     this.setDaemon(true);
     // The fields are set before start(), so run() sees the port and an enabled flag.
     this.start();
  }

  /*
   * fires the specified event for the specified port
   */
  public void fireEvent(int event, int reason)
  {
    // Bits 8-15 give the old value and bits 16-23 the new one. For example, reason 0x00010005
    // gives event type 5 in the low byte, old false, new true.
    serialPortEvent = new SerialPortEvent(tiniSerialPort, event,
        ((reason & 0x0000ff00) != 0), // old value
        ((reason & 0x00ff0000) != 0)); // new value

    // invoke listener's method
    tiniSerialPort.eventListener.serialEvent(serialPortEvent);
  }

  /*
   * This method is invoked by the thread; it blocks in a native call
   * until an event occurs.
   */
  public void run()
  {
    int reason;

    // loop until the event listener is stopped
    while (eventListenerEnabled)
    {
      // Exceptions from the native wait or from the listener are swallowed, and the loop waits
      // again.
      try
      {
        // block until native call returns
        reason = waitOnSerialNative(this.tiniSerialPort.portNum);

        // if caller stopped the event listener, don't fire event
        if (!eventListenerEnabled)
        {
          // stopEventListener clears the flag before stopping the native wait, so a wait ended by
          // the stop fires nothing.
          return;
        }

        // determine state of this port
        switch (reason & 0x000000ff)
        {
          // Each case fires only if the port asked for that notification. Low-byte values with no
          // case are dropped.
          case SerialPortEvent.BI :

            if (tiniSerialPort.requestedNotifyOnBreakInterrupt)
            {
              fireEvent(SerialPortEvent.BI, reason);
            }

            break;

          case SerialPortEvent.CD :

            if (tiniSerialPort.requestedNotifyOnCarrierDetect)
            {
              fireEvent(SerialPortEvent.CD, reason);
            }

            break;

          case SerialPortEvent.CTS :
            if (tiniSerialPort.requestedNotifyOnCTS)
            {
              fireEvent(SerialPortEvent.CTS, reason);
            }

            break;

          case SerialPortEvent.DATA_AVAILABLE :

            if (tiniSerialPort.requestedNotifyOnDataAvailable)
            {
              // Passing 0 makes both the old and new values false for DATA_AVAILABLE.
              fireEvent(SerialPortEvent.DATA_AVAILABLE, 0);
            }

            break;

          case SerialPortEvent.DSR :
            if (tiniSerialPort.requestedNotifyOnDSR)
            {
              fireEvent(SerialPortEvent.DSR, reason);
            }

            break;

          case SerialPortEvent.FE :
            if (tiniSerialPort.requestedNotifyOnFramingError)
            {
              fireEvent(SerialPortEvent.FE, reason);
            }

            break;

          case SerialPortEvent.OE :
            if (tiniSerialPort.requestedNotifyOnOverrunError)
            {
              fireEvent(SerialPortEvent.OE, reason);
            }

            break;

          case SerialPortEvent.OUTPUT_BUFFER_EMPTY :
            if (tiniSerialPort.requestedNotifyOnOutputEmpty)
            {
              fireEvent(SerialPortEvent.OUTPUT_BUFFER_EMPTY, reason);
            }

            break;

          case SerialPortEvent.PE :
            if (tiniSerialPort.requestedNotifyOnParityError)
            {
              // PE also passes 0, so its old and new values are always false.
              fireEvent(SerialPortEvent.PE, 0);
            }

            break;

          case SerialPortEvent.RI :
            if (tiniSerialPort.requestedNotifyOnRingIndicator)
            {
              fireEvent(SerialPortEvent.RI, reason);
            }

            break;
        }
      }
      catch (Exception e)
      {
      }
    }
  }

  /*
   * Call to stop the event listener
   */
  void stopEventListener()
  {

    // The flag is cleared first so run() returns instead of firing once the native wait ends.
    eventListenerEnabled = false;
    stopEventThread(tiniSerialPort.portNum);
  }

  /*
   * Stops the event thread
   */
  private static native void stopEventThread(int port);

  /**
   * Native program to catch serial port events.
   *
   * @param serialPort  The serial port number to watch for events.
   * @return  The event that happened as an integer value.
   * <p>
   * The low byte (mask 0x000000ff) holds the event type, the bits under
   * mask 0x0000ff00 the old value and the bits under mask 0x00ff0000 the
   * new value of the event.
   */
  private static native int waitOnSerialNative(int serialPort);
}
