package com.fenlavan.comm;

import javax.comm.CommDriver;
import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;

/**
 * Provides the implementation for accessing the serial ports of the
 * Tini/IDS.
 * <p>
 */

public class TINICommDriver implements CommDriver
{
  /**
   * Construct a CommPort object and return it.
   *
   * @param name Name of the communications port.
   * @param type Type of the communications port.
   * @return the port, or null if it is already owned
   */
  public CommPort getCommPort(String name, int type)
  {
    switch (type)
    {
      case CommPortIdentifier.PORT_SERIAL:
        // An owned port yields null rather than a second instance.
        if (TINISerialPort.isOwned(name)) {
          return null;
        }
        return new TINISerialPort(name);
      default:
        // Every type other than PORT_SERIAL is rejected.
        throw new IllegalArgumentException("port type " + type
            + " is not supported");
    }
  }

  /**
   * Get a list of all of the serial ports and register them
   */
  public void initialize()
  {
    try
    {
	  // If listing or registering throws, the remaining names are skipped. Ports registered before
	  // the failure stay registered.
	  String[] tiniSerialPortNames = TINISerialPort.getPortNames();
	  for (int i=0; i < tiniSerialPortNames.length;i++)
	  {
      	// register each port with the comm API
        CommPortIdentifier.addPortName(tiniSerialPortNames[i], 
        	CommPortIdentifier.PORT_SERIAL, this);
	  }
    }
    catch(Throwable e)
    {
      // failures while listing or registering ports are ignored
    }
  }
}
