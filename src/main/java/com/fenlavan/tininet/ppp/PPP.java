package com.fenlavan.tininet.ppp;

import com.fenlavan.system.Debug;
import com.fenlavan.tininet.TININet;

import java.util.TooManyListenersException;
import java.util.Vector;

import javax.comm.SerialPort;

/** 
  * This is a Java wrapper class to control PPP connections to a remote system via a standard serial 
  * (hardware standard COM) interface.
  * 
  * <p>The PPP class controls a pppd runnable thread and must be used with TININet.<p>
  *
  */

public class PPP extends Thread
{
  //statics and vars for event handling
  private Vector eventListeners = new Vector();
  /**
   * Loop condition for run(). It is set before start() and cleared when the native wait reports
   * event 0xff.
   */
  private boolean eventThreadEnabled = false;
  
  //PPP static values
  private static final byte ACCM = 0;
  /**
   * Option selectors passed as the first argument to getPPPOptionNative and setPPPOptionNative.
   */
  private static final byte AUTHENTICATE = 1;
  private static final byte DEFAULT_ROUTE = 2;
  private static final byte LOCAL_ADDRESS = 3;
  private static final byte MRU = 4;
  private static final byte PASSIVE = 5;
  private static final byte PASSWORD = 6;
  private static final byte USERNAME = 7;
  private static final byte PROXY_ARP = 8;
  private static final byte REMOTE_ADDRESS = 9;
  private static final byte RESTART_PERIOD = 10;
  private static final byte MAX_CONFIG = 11;
  private static final byte MAX_TERMINATE = 12;
  private static final byte MAX_FAIL = 13;
  private static final byte DIAL_ON_DEMAND = 14;
  private static final byte IDLE_TIMEOUT = 15;
  private static final byte XON_XOFF = 16;
  
  /** Used to set or retreive the client Peer ID. */
  public static final byte PEER_ID = 0;
  
  /** Used to set or retreive the client Peer Password. */
  public static final byte PEER_PASSWORD = 1;

  //misc storage
  private byte interfaceIndex = 99;

    /**
     * Creates a new PPP object, prepared to open and control a single PPP connection.
     */
  public PPP()
  {
    // The index has to be in place before start(), because run() passes it to
    // PPPWaitForEventNative right away. Until then the field still holds 99.
    interfaceIndex = PPPInitNative();
    eventThreadEnabled = true;
    // setDaemon must come before start(); Thread rejects it afterwards. As a daemon, the event
    // thread does not keep the VM alive.
    setDaemon(true);
    start();
  }

    /**
     * Frees the interface structure used by the dpppd code
     */  
  private native static void FreeInterfaceNative(byte interface_index);

    /**
     * Configures the PPP CHAP authentication feature.
     *
     * @param auth true to force CHAP authentication by the remote server, false otherwise
     */  
  private native static void PPPAuthenticateNative(boolean auth, byte interface_index);
  
    /**
     * Closes an existing PPP connection using the PPP/LCP close sequence.
     */
  private native static void PPPCloseNative(byte interface_index);

 
    /**
     * Brings down and destroys an existing PPP connection.
     */
  private native static void PPPDownNative(byte interface_index);

    /**
     * Sets up and activates a polling routine to watch a PPP event line.
     */
  private native static void PPPIOPollNative(boolean activate);
  
    /**
     * Initializes the PPP interface, and creates the daemon code (but does not create
     * a thread).
     * @return an index to the internal data structure
     */
  private native static byte PPPInitNative();

    /**
     * Opens a raw PPP connection, but does not attempt to configure it.
     */
  private native static void PPPOpenNative(byte interface_index);
  
    /**
     * Opens and activates the serial interface.
     */
  private native static void PPPPortControlNative(boolean activate, byte interface_index);
  
    /**
     * Activates an existing PPP connection and attempts to link with the remote server.
     */
  private native static void PPPUpNative(byte interface_index);

    /**
     * Waits for a PPP event.
     *
     * @return the PPP event as encoded in an integer
     */  
  private native static int PPPWaitForEventNative(byte interface_index);
  
    /**
     * Adds a PPPEventListener object to the internal notification list for PPP events.
     *
     * @param eventListener the event notification object
     *
     * @exception TooManyListenersException declared but not thrown by this implementation
     */
  public void addEventListener(PPPEventListener eventListener)
    throws TooManyListenersException
  {
    if (eventListener == null)
    {
      throw new IllegalArgumentException();
    }
    
    // Polling is registered only when the first listener arrives. Later adds just append, and the
    // same listener added twice is notified twice.
    if (eventListeners.isEmpty())
    {
      register();
      // Setting the flag does not restart run() once it has returned. The thread is started only
      // in the constructor.
      eventThreadEnabled = true;
    }
    
    eventListeners.addElement(eventListener);
  }

    /**
     * Adds this PPP interface to the TININet interface list, using an MSS of 256
     * and a timeout of 128.
     */
  public void addInterface(String interfaceName)
  {
    addInterface(interfaceName, 256, TININet.TCP_TIMEOUT_128);
  }
  
    /**
     * Adds this PPP interface to the TININet interface list. 
     * @param interfaceName Name to use to refer to interface
     * @param mss MSS size to use. Recommended value is 256.
     * @param timeout timeout for non-connected entity to stabilize.
     */
  public void addInterface(String interfaceName, int mss, int timeout)
  {
    byte subnetMask[] = new byte[]{(byte)0xff, 0, 0, 0};
    byte gateway[] = new byte[4];
    
    byte localAddr[] = getLocalAddress();
    
    // set up subnet mask
    if ((localAddr[0] & 0xc0) == 0x80)	// Class B
    {
	  subnetMask[1] = (byte)0xff;
    }
    else if ((localAddr[0] & 0xc0) == 0xc0)	// Class C
    {
	  subnetMask[1] = (byte)0xff;	
	  subnetMask[2] = (byte)0xff;
    }
    
    // A failure here is only dumped to debug output. The method still goes on to set the default
    // route.
    try
    {
      // add PPP interface to TININet
      TININet.addInterfaceEntry(interfaceName.getBytes(), getLocalAddress(), subnetMask, gateway,
                             (byte)67, (byte)2,
                             getTransmitter(interfaceIndex), mss, timeout);
    }
    catch (Exception e)
    {
      Debug.debugDump(e.toString());
    }
    
    // Driven by the DEFAULT_ROUTE option, so setDefaultInterface(true) must be called before
    // addInterface to take effect.
    if (getDefaultInterface())
    { 
      // set this route as the default
      try
      {
        TININet.setDefaultInterface(interfaceName.getBytes());
      }
      catch (Exception e)
      {
        Debug.debugDump(e.toString());
      }
    }
  }

    /**
     * Enables or disables server CHAP authentication mode.
     *
     * @param authenticate true to require the remote server to authenticate
     */
  public void authenticate(boolean authenticate)
  {
    PPPAuthenticateNative(authenticate, interfaceIndex);
  }
  
    /**
     * Closes an existing PPP connection using the PPP/LCP close sequence.
     */
  public void close()
  {
    PPPCloseNative(interfaceIndex);
  }

    /**
     * Brings down and destroys an existing PPP connection, closes PPP device.
     */
  public void down()
  {
    // The serial port is deactivated before the link is brought down, which is the reverse of the
    // order in up().
    PPPPortControlNative(false, interfaceIndex);
    PPPDownNative(interfaceIndex);
  }

  /**
   * Frees the PPP control structure.
   */
  public void freeInterfaceWrapper()
  {
    FreeInterfaceNative(interfaceIndex);
  }

    /** 
     * DPPPD will use this value for the async control character map. It will
     * signal the remote side to use this value as well.
     */
  public int getACCM()
  {
    return getPPPOptionNative(ACCM, null, interfaceIndex);
  }

    /** 
     * Retrieves CHAP authentication mode.
     *
     * @return true to force CHAP authentication by the remote server, false otherwise
     */
  public boolean getAuthenticate()
  {
    // Any nonzero option value reads as true.
    if (getPPPOptionNative(AUTHENTICATE, null, interfaceIndex) == 0) return false;
    else return true;
  }

    /** 
     * Retrieves Default Interface mode.
     *
     * @return true if using default interface, false otherwise
     */
  public boolean getDefaultInterface()
  {
    if (getPPPOptionNative(DEFAULT_ROUTE, null, interfaceIndex) == 0) return false;
    else return true;
  }  

    /**
     * Retrieves the IP address of this system, as provided by DPPPD.
     *
     * @return byte array representation of the IP address
     */
  public byte[] getLocalAddress()
  {
    // The native call fills this 4-byte array in place.
    byte temp[] = new byte[4];
    
    getPPPOptionNative(LOCAL_ADDRESS, temp, interfaceIndex);
    
    return(temp);
  }
  
    /**
     * Retrieves maximum number of Configure-Request packet attempts that can
     * be broadcasted without reply.
     */
  public int getMaxConfig()
  {
    return getPPPOptionNative(MAX_CONFIG, null, interfaceIndex);
  }

    /**
     * Retrieves maximum number of Configure-NAK packets that may be sent that
     * modifies our options.
     */
  public int getMaxFailure()
  {
    return getPPPOptionNative(MAX_FAIL, null, interfaceIndex);
  }

    /**
     * Retrieves maximum number of Terminate packet attempts that can
     * be broadcasted without reply.
     */
  public int getMaxTerminate()
  {
    return getPPPOptionNative(MAX_TERMINATE, null, interfaceIndex);
  }
  
    /**
     * Retrieves a PPP option.
     *
     * @param option the option to be changed
     * @param data the destination byte array for the option data
     * @return the return data cast into the int data type
     */  
  private native static int getPPPOptionNative(byte option, byte data[], byte interface_index);
  
    /**
     * Retrieves passive mode.
     *
     * @return true to not send LCP Configure-Request packets, false otherwise
     */
  public boolean getPassive()
  {
    if (getPPPOptionNative(PASSIVE, null, interfaceIndex) == 0) return false;
    else return true;
  }

    /**
     * Retrieves client peer ID (used during authentication).
     * @return String client peer ID
     */
  public String getPeerID()
  {
    // Assumes the stored value fits in 128 bytes. The length from the second call indexes into
    // this buffer.
    byte buffer[] = new byte[128];
    
    getUsernamePassword(PEER_ID, buffer);
    // A null buffer asks only for the length.
    int length = getUsernamePassword(PEER_ID, null);
    
    String username = new String(buffer, 0, length);
    
    return username;
  }  
  
    /**
     * Given the peer ID and password value, fill up allocated buffer.
     * @param username the selected peer ID value (use the constants defined in this class)
     * @param userNamePassword contains the peer ID and its password
     * @return actual length of the peer ID and its password
     */
  private native static int getPeerIDPasswordNative(int username, byte[] userNamePassword, byte interface_index);

    /**
     * Retrieves client peer password (used during authentication).
     * @return String client peer password
     */
  public String getPeerPassword()
  {
    byte buffer[] = new byte[128];
    
    getUsernamePassword(PEER_PASSWORD, buffer);
    int length = getUsernamePassword(PEER_PASSWORD, null);
    
    String password = new String(buffer, 0, length);
    
    return password;
  }

    /**
     * Retrieves the remote server IP address, as provided by DPPPD.
     *
     * @return byte array representation of the remote server IP address
     */
  public byte[] getRemoteAddress()
  {
    byte temp[] = new byte[4];
    
    getPPPOptionNative(REMOTE_ADDRESS, temp, interfaceIndex);
    
    return(temp);
  }

    /** 
     * Retrieves the restart period for the Configure-Request response 
     * timeout value.
     *
     * @return number of seconds before an unanswered Configure-Request wil be resent
     */
  public int getRestartPeriod()
  {
    // The option is held in milliseconds and truncated to whole seconds here; 3500 becomes 3.
    return(getPPPOptionNative(RESTART_PERIOD, null, interfaceIndex) / 1000);
  }

    /**
     * Returns the transmitter handed to TININet for this interface.
     */
  public static native int getTransmitter(byte interface_index);

    /**
     * Retrieves the peer ID or password values
     * @param username the selected peer ID (use the values defined in this class)
     * @param buffer buffer to be filled with value of peer ID and its password
     * @return actual length of the peer ID and its password combination
     */  
  public int getUsernamePassword(int username, byte[] buffer)
  {
    // The username argument picks PEER_ID or PEER_PASSWORD. Passing a null buffer returns only the
    // length, as getPeerID relies on.
    return getPeerIDPasswordNative(username, buffer, interfaceIndex);
  }
  
    /**
     * Retrieves Xon/Xoff escape mode.
     *
     * @return true to use XON/XOFF control char escaping, false otherwise
     */
  public boolean getXonXoffEscape()
  {
    if (getPPPOptionNative(XON_XOFF, null, interfaceIndex) == 0) return false;
    else return true;
  }

    /**
     * Opens a raw PPP connection, but does not attempt to configure it. This does
     * not bring up the serial pass.
     */ 
  public void open()
  {
    PPPOpenNative(interfaceIndex);
  }

    /**
     * Registers for PPP event polling and notifications.
     *
     */  
  private void register()
  {
    PPPIOPollNative(true);
  }

    /**
     * Removes a PPPEventListener object from the internal notification list for PPP events.
     *
     * @param eventListener the event notification object
     */
  public void removeEventListener(PPPEventListener eventListener)
  {
    if (eventListener == null)
    {
      throw new IllegalArgumentException();
    }
    
    // Removes only the first matching entry. Polling is turned off once the list is empty, which
    // includes removing from an already empty list.
    eventListeners.removeElement(eventListener);
    
    if (eventListeners.isEmpty())
    {
      unregister();
    }
  }
  
    /**
     * Removes an entry from the TININet interface list.
     * @param interfaceName name of interface to be removed
     */
  public void removeInterface(String interfaceName)
  {
    try
    {
      TININet.removeInterfaceEntry(interfaceName.getBytes());
    }
    catch(Exception e)
    {
      Debug.debugDump(e.toString());
    }
  }
  
    /**
     * Runs the PPP thread. This polling mechanism is used to monitor PPP 
     * event notifications, and is called automatically.
     */
  public final void run()
  {
    int data;
    int event;
    int error;
    
    while (eventThreadEnabled)
    {
      data = PPPWaitForEventNative(interfaceIndex);
      
      // Low byte is the event, bits 16 to 23 are the error, and bits 8 to 15 and 24 to 31 are
      // dropped. For example, 0x00030002 gives event 2 (CLOSED) and error 3 (TIME).
      event = (data & 0x000000ff);
      error = (data & 0x00ff0000) >> 16;
      
      // 0xff ends the thread without notifying listeners. The continue re-checks the now false
      // loop condition.
      if (event == 0xff)
      {
        eventThreadEnabled = false;
        continue;
      }
      
      // Listeners run on this thread, so a slow pppEvent delays the next native wait.
      PPPEvent pppEvent = new PPPEvent(this, event, error);
    
      // The event goes to the listeners registered when it arrived. A copy is walked, so a
      // listener added or removed meanwhile, by any thread, does not disturb this pass.
      Vector listeners = (Vector)eventListeners.clone();
      for (int ii = 0; ii < listeners.size(); ii++)
      {
        ((PPPEventListener)listeners.elementAt(ii)).pppEvent(pppEvent);
      }
    }
  }

    /**
     * Sets the new ACCM. 
     * @param newACCM the new ACCM.
     */
  public void setACCM(int newACCM)
  {
    setPPPOptionNative(ACCM, false, newACCM, null, interfaceIndex);
  }
  
    /**
     * Enables or disables server CHAP authentication mode.
     *
     * @param authenticate true to require the remote server to authenticate
     */
  public void setAuthenticate(boolean authenticate)
  {
    setPPPOptionNative(AUTHENTICATE, authenticate, 0, null, interfaceIndex);
  }

    /**
     * Sets this PPP interface as the default interface for this system.
     * @param useDefaultRoute true to set the PPP connection as the default route
     */
  public void setDefaultInterface(boolean useDefaultRoute)
  {
    setPPPOptionNative(DEFAULT_ROUTE, useDefaultRoute, 0, null, interfaceIndex);
  }

    /**
     * Sets the IP address of this system.
     *
     * @param address byte array representation of the IP address
     */
  public void setLocalAddress(byte address[])
  {
    setPPPOptionNative(LOCAL_ADDRESS, false, 0, address, interfaceIndex);
  }

    /**
     * Sets the maximum value of configure requests transmited before we give up. 
     * Allowed values range from 1 to 20; other values are ignored.
     * @param newValue new MaxConfig value
     */
  public void setMaxConfig(int newValue) throws PPPException
  {
    // Values outside 1 to 20 are dropped silently. PPPException is declared but never thrown here.
    if ((newValue > 0) & (newValue < 21))
    {
      setPPPOptionNative(MAX_CONFIG, false, newValue, null, interfaceIndex);
    }
  }

    /**
     * Sets maximum number of Configure-NAK packets that may be sent that modifies 
     * our options. Range of values is from 1 to 20; other values are ignored.
     */
  public void setMaxFailure(int newValue) throws PPPException
  {
    if ((newValue > 0) & (newValue < 21))
    {
      setPPPOptionNative(MAX_FAIL, false, newValue, null, interfaceIndex);
    }
  }

    /**
     * Sets maximum number of Terminate-Request packets before we give up and 
     * close the line. Range is from 1 to 20; other values are ignored.
     */
  public void setMaxTerminate(int newValue) throws PPPException
  {  
    if ((newValue > 0) & (newValue < 21))
    {
      setPPPOptionNative(MAX_TERMINATE, false, newValue, null, interfaceIndex);
    }
  }

    /**
     * Sets a PPP option.
     *
     * @param option the option to be changed
     * @param booleanValue the boolean option value
     * @param integerValue the int option value
     * @param addressValue the byte array option value
     */
  private native static void setPPPOptionNative(byte option, boolean booleanValue, 
                                         int integerValue, byte addressValue[], byte interface_index);

    /**
     * Sets passive mode. In passive mode, the system will wait for the remote
     * server to initialize LCP negotiation.
     *
     * @param passive true to not send LCP Configure-Request packets, false otherwise
     */
  public void setPassive(boolean passive)
  {
    setPPPOptionNative(PASSIVE, passive, 0, null, interfaceIndex);
  }

    /**
     * Sets client peer password (used during authentication).
     * @param newPassword client peer password
     */  
  public void setPassword(String newPassword) throws PPPException
  {
    // Uses the platform default encoding. A null password throws NullPointerException.
    setPPPOptionNative(PASSWORD, false, 0, newPassword.getBytes(), interfaceIndex);
  }
  
    /**
     * Sets the serial port to be used for PPP communications.
     *
     * @param slot the serial port number
     */  
  private native static void setPortNumberNative(int slot, byte interface_index);

    /**
     * Sets the IP address of the remote server.
     *
     * @param address byte array representation of the IP address
     */
  public void setRemoteAddress(byte address[])
  {
    setPPPOptionNative(REMOTE_ADDRESS, false, 0, address, interfaceIndex);
  }

    /** 
     * Sets the restart period for the Configure-Request response timeout value.
     * Range is 1 to 30 secs; other values are ignored.
     */
  public void setRestartPeriod(int newValue) throws PPPException
  {
    if ((newValue > 0) & (newValue < 31))
    {
      // Seconds become milliseconds, so 5 is stored as 5000. The getter divides by 1000 again.
      int newTime = newValue * 1000;
      setPPPOptionNative(RESTART_PERIOD, false, newTime, null, interfaceIndex);
    }
  }

    /**
     * Sets client peer ID (used during authentication).
     * @param newUsername client peer ID
     */
  public void setUsername(String newUsername) throws PPPException
  {
    setPPPOptionNative(USERNAME, false, 0, newUsername.getBytes(), interfaceIndex);
  }

    /**
     * Sets Xon/Xoff escape mode.
     * @param escapeSP true to use XON/XOFF control char escaping, false otherwise
     */
  public void setXonXoffEscape(boolean escapeSP)
  {
    setPPPOptionNative(XON_XOFF, escapeSP, 0, null, interfaceIndex);
  }

    /**
     * Causes the PPP thread to stop.
     */
  public void stopPPPThread()
  {
    stopPPPThreadNative(interfaceIndex);
  }

    /**
     * Causes the PPP thread to stop.
     */
  private native static void stopPPPThreadNative(byte interface_index);

    /**
     * Unregisters for event polling and notifications
     *
     */  
  private void unregister()
  {
    PPPIOPollNative(false);
  }
  
    /**
     * Brings up an existing PPP connection and attempts to link with the remote server.
     * @param sp Serial port PPP connection is made on. Only the last character of its
     * name is used to identify the port number.
     */ 
  public void up(SerialPort sp)
  {
    // set port number to be used by pppd
    String portName = sp.getName();
    // Only the final character is used: "COM1" gives 1, while "COM10" gives 0. A non-digit final
    // character gives a value outside 0 to 9.
    int portNum = portName.charAt(portName.length() - 1) - '0';
    // The port number must be set before the port is activated, and the port activated before
    // PPPUpNative starts negotiation.
    setPortNumberNative (portNum, interfaceIndex);
        
    // start up serial communication
    PPPPortControlNative (true, interfaceIndex);
 
    // bring up the connection
    PPPUpNative(interfaceIndex);
  }

}
