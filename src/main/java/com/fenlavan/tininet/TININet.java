package com.fenlavan.tininet;

import com.fenlavan.fs.DSFile;
import com.fenlavan.system.ArrayUtils;
import com.fenlavan.system.CommitException;
import com.fenlavan.system.TINIOS;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;

/**
 * The TININet class contains methods to manipulate the DS80C390's
 * basic networking configuration.
 * <p>
 * The methods that take an interface name take a String that is the
 * interface name, e.g.
 * <code>setIPAddress("eth0", "203.0.113.34")</code>
 *
 */
public class TININet
{

  /** <CODE>UNCOMMITTED</CODE> is a return value for
   *  <CODE>getNetworkCommitState()</CODE>.
   *
   * @see #getNetworkCommitState
   */
  public static final int UNCOMMITTED = 1;

  /**
   * <CODE>COMMITTED</CODE> is a return value for
   * <CODE>getNetworkCommitState()</CODE>.
   */
  public static final int COMMITTED = 2;

  /**
   * <CODE>RESTORE_DISABLED</CODE> is a return value for
   * <CODE>getNetworkCommitState()</CODE>.
   */
  public static final int RESTORE_DISABLED = 3;


  /** A the returned bit for <CODE>getEthernetStatus()</CODE> status if the
   * ethernet link is up.
   *
   * @see #getEthernetStatus
   */
  public static final int ETH_STATUS_LINK = 0x0001;

  /** A the returned bit for <CODE>getEthernetStatus()</CODE> status if the
   * ethernet interface is transmitting.
   *
   * @see #getEthernetStatus
   */
  public static final int ETH_STATUS_TX   = 0x0002;

  /** A the returned bit for <CODE>getEthernetStatus()</CODE> status if the
   * ethernet interface is receiving.
   *
   * @see #getEthernetStatus
   */
  public static final int ETH_STATUS_RX   = 0x0004;

  /**
   * The "data file" describing the domainname and hostname.
   */
  private static final String TININET_FILE = "/etc/.tininet";

  /**
   * The hostname notation in the configuration file.
   */
  private static final String HOSTNAME = "HostName:";

  /**
   * The domainname notation in the configuration file.
   */
  private static final String DOMAINNAME = "DomainName:";

  /**
   * The value indicating that a particular option is not set.
   */
  private static final String NOT_SET = "";

  /**
   * The hostname of this TINI.
   */
  private static String hostname = "TINI";

  /**
   * The domain name of this TINI.
   */
  private static String domainname = "";

  /**
   * Have we been initialized with data from the "data file"?
   */
  private static boolean initialized;

  /**
   * The various options for the
   * <code>getSetGeneralNetworkOptionNative(...)</code> method.
   */
  private static final int ETHERNET   = 0;		// read-only

  /**
   * The various options for the
   * <code>getSetGeneralNetworkOptionNative(...)</code> method.
   */
  private static final int PRI_DNS    = 1;

  /**
   * The various options for the
   * <code>getSetGeneralNetworkOptionNative(...)</code> method.
   */
  private static final int SEC_DNS    = 2;

  /**
   * The various options for the
   * <code>getSetGeneralNetworkOptionNative(...)</code> method.
   */
  private static final int DHCP_SERVER= 3;

  /**
   * The various options for the
   * <code>getSetGeneralNetworkOptionNative(...)</code> method.
   */
  private static final int PROXY_SERVER = 4;

  /**
   * The various options for the
   * <code>getSetGeneralNetworkOptionNative(...)</code> method.
   */
  private static final int MAILHOST = 5;

  /**
   * The various options for the
   * <code>getSetGeneralNetworkOptionNative(...)</code> method.
   */
  private static final int DNS_TIMEOUT = 6;

  /**
   * The various options for the
   * <code>getSetGeneralNetworkOptionNative(...)</code> method.
   */
  private static final int PROXY_PORT= 7;

  /**
   * The various options for the
   * <code>getSetNetworkOptionNative(...)</code> method.
   */
  private static final int GATEWAY_IP = 0;

  /**
   * The various options for the
   * <code>getSetNetworkOptionNative(...)</code> method.
   */
  private static final int MY_IP      = 1;

  /**
   * The various options for the
   * <code>getSetNetworkOptionNative(...)</code> method.
   */
  private static final int SUBNET_MASK= 2;


  /**
   * 8 second TCP timeout used by <code>addInterfaceNative(...)</code>
   */
  public static final int TCP_TIMEOUT_8 = 0x08;

  /**
   * 16 second TCP timeout used by <code>addInterfaceNative(...)</code>
   */
  public static final int TCP_TIMEOUT_16 = 0x10;

  /**
   * 32 second TCP timeout used by <code>addInterfaceNative(...)</code>
   */
  public static final int TCP_TIMEOUT_32 = 0x20;

  /**
   * 64 second TCP timeout used by <code>addInterfaceNative(...)</code>
   */
  public static final int TCP_TIMEOUT_64 = 0x40;

  /**
   * 128 second TCP timeout used by <code>addInterfaceNative(...)</code>
   */
  public static final int TCP_TIMEOUT_128 = 0x80;

  /**
   * Guards access to the data file.
   */
  private static final Object lock = new Object();

  /**
   * All-zero pattern marking an option as not set.
   */
  private static final byte[] notset = new byte[6];

  /**
   * Adds the specified interface to the list of current open interfaces.
   * Default values are assumed where assumption can be made. Those values
   * are: mtu, tcp_timeout.
   *
   * @param name               the name of the new interface in the
   *                           form "ifXXXX" where XXXX is an alphanumeric
   *                           name starting with a lower case letter and
   *                           the byte array is NULL terminated.
   * @param ipAddr             the IP address to associate with the new
   *                           interface.
   * @param subnet             the subnet mask of the new interface.
   * @param gateway            the gateway of the new interface.
   * @param flags              flags for the new interface.
   * @param type               the type of the new interface.
   * @param transmitter        the index of the driver associated with this
   *                           interface.
   * @exception IllegalArgumentException If any of the arguments are invalid.
   * @see #removeInterfaceEntry(byte[])
   */
  public static void addInterfaceEntry(  byte[] name,
                                         byte[] ipAddr,
                                         byte[] subnet,
                                         byte[] gateway,
                                         byte flags,
                                         byte type,
                                         int transmitter)
  {
    // Defaults are an MTU of 256 and the 128 second TCP timeout.
    addInterfaceEntry( name, ipAddr, subnet, gateway, flags, type,
                       transmitter, 256, TCP_TIMEOUT_128);
  }

  /**
   * Adds the specified interface to the list of current open interfaces.
   *
   * @param name               the name of the new interface in the
   *                           form "ifXXXX" where XXXX is an alphanumeric
   *                           name starting with a lower case letter and
   *                           the byte array is NULL terminated.
   * @param ipAddr             the IP address to associate with the new
   *                           interface.
   * @param subnet             the subnet mask of the new interface.
   * @param gateway            the gateway of the new interface.
   * @param flags              flags for the new interface.
   * @param type               the type of the new interface.
   * @param transmitter        the index of the driver associated with this
   *                           interface.
   * @param mtu                the MTU of the interface, from 1 to 1460
   * @param tcpTimeout         set to the number of seconds to keep TCP
   *                           connections undead after a hard break in a
   *                           connection
   * @exception IllegalArgumentException If any of the arguments are invalid.
   * @see TININet#TCP_TIMEOUT_8
   * @see TININet#TCP_TIMEOUT_16
   * @see TININet#TCP_TIMEOUT_32
   * @see TININet#TCP_TIMEOUT_64
   * @see TININet#TCP_TIMEOUT_128
   * @see #removeInterfaceEntry(byte[])
   */
  public static void addInterfaceEntry(  byte[] name,
                                         byte[] ipAddr,
                                         byte[] subnet,
                                         byte[] gateway,
                                         byte flags,
                                         byte type,
                                         int transmitter,
                                         int mtu,
                                         int tcpTimeout)
  {
    // Checked before the native call: 0 and 1500 are rejected, while 1 and 1460 are accepted.
    if ((mtu < 1) || (mtu > 1460))
    {
      throw new IllegalArgumentException("Invalid MTU value");
    }
    // Only the five exact constants pass; a value in between, such as 60, is rejected.
    if ( (tcpTimeout != TCP_TIMEOUT_8) &&
         (tcpTimeout != TCP_TIMEOUT_16) &&
         (tcpTimeout != TCP_TIMEOUT_32) &&
         (tcpTimeout != TCP_TIMEOUT_64) &&
         (tcpTimeout != TCP_TIMEOUT_128) )
    {
      throw new IllegalArgumentException("Invalid TCP_TIMEOUT value");
    }

    // Only mtu and tcpTimeout are checked here. The byte arrays, flags, type and driver index go
    // to the native call as given.
    addInterfaceNative(  name,
                         ipAddr,
                         subnet,
                         gateway,
                         flags,
                         type,
                         transmitter,
                         mtu,
                         tcpTimeout);
  }

  private static native void addInterfaceNative(  byte[] name,
                                                  byte[] localIPAddr,
                                                  byte[] subnet,
                                                  byte[] gateway,
                                                  byte flags,
                                                  byte type,
                                                  int driverIndex,
                                                  int mtu,
                                                  int timeout);

  /**
   * Check to see if a user has access rights to make changes or has
   * security level Admin.
   *
   * @return <CODE>true</CODE> if the current user has rights to make changes,
   *         <CODE>false</CODE> otherwise.
   */
  private static boolean checkAccessRights()
  {
    // Access rests only on the admin check in TINIOS.
    return TINIOS.isCurrentUserAdmin();
  }

  /**
   * Commits or disables restore of the network state natively.
   *
   * @param flag  0x55 to commit, 0 to disable restore
   * @return      a status code, 0 on success
   */
  private static native int commitNetState(int flag);

  /**
   * This routine commits the current configuration of the network to flash
   * memory.
   *
   * @exception CommitException if the commit failed
   *
   * @see #getNetworkCommitState
   */
  public static void commitNetworkState() throws CommitException
  {
    // 0x55 is the commit flag per commitNetState, and it is the same value getNetworkCommitState
    // reports as COMMITTED.
    int retVal = commitNetState(0x55);

    // Status codes 1 to 4 map to specific messages.
    switch (retVal)
    {
      case 0:
        return;
      case 1:
        throw new CommitException("Restore disabled");
      case 2:
        throw new CommitException(
          "Network configuration has already been committed");
      case 3:
        throw new CommitException("Bad commit flag");
      case 4:
        throw new CommitException("Write failed");
    }
    // Any status other than 0 to 4 ends here with a CommitException that carries no message.
    throw new CommitException();
  }

  /**
   * Turns a string of the form
   * <CODE>"NNN.NNN.NNN.NNN"</CODE> into a byte array of the
   * form <CODE>new byte[]{NNN, NNN, NNN, NNN}</CODE>.
   *
   * @param  fromThis  The string of the form <CODE>NNN.NNN.NNN.NNN</CODE>.
   *
   * @return  the corresponding byte array, or null if a field is not a number
   *
   * @see     #createIPString(byte[])
   */
  public static byte[] createIPFromString(String fromThis)
  {
    // An empty string yields four zero bytes, the pattern the getters report as not set, so
    // setters given "" clear the option. A null string throws NullPointerException here, before
    // the try.
    if (fromThis.equals(""))
    {
      return new byte[4];
    }
    // Two passes: the first counts dots to size the array, the second parses each field.
    int pos = 0, oldPos = 0, index = 0;
    byte[] toHere = null;
    try
    {
      while (pos != -1)
      {
        pos = fromThis.indexOf(".", oldPos);
        // When no dot is left, pos is -1, oldPos resets to 0 and the loop ends.
        oldPos = pos + 1;
        if (pos != -1)
        {
          index++;
        }
      }
      toHere = new byte[index+1];
      index = 0; pos = 0; oldPos = 0;
      while ((pos = fromThis.indexOf(".", oldPos)) != -1)
      {
        // The byte cast keeps the low 8 bits, so "255" is stored as -1 and "300" as 44.
        toHere[index++] =
          (byte)Integer.parseInt(fromThis.substring(oldPos, pos));
        oldPos = pos + 1;

      }
      // The text after the last dot, or the whole string when there is no dot, fills the final
      // slot.
      toHere[index++] = (byte)Integer.parseInt(fromThis.substring(oldPos));
    }
    catch (Exception e)
    {
      // A field that is not a number, e.g. "10.x.0.1", gives null, so a setter given it fails.
      return null;
    }
    return toHere;
  }

  /**
   * Converts an IP of type <CODE>new byte[]{NNN, NNN, NNN, NNN}</CODE> to
   * a string of the form <CODE>"NNN.NNN.NNN.NNN"</CODE>.
   *
   * @param   fromThis  The byte array of the form
   *                <CODE>new byte[]{NNN, NNN, NNN, NNN}</CODE>.
   *
   * @return  The String representation of the byte array
   *
   * @see     #createIPFromString(String)
   */
  public static String createIPString(byte[] fromThis)
  {
    // Masking with 0xFF undoes the signed byte, so (byte)-64 prints as 192. An empty array throws
    // ArrayIndexOutOfBoundsException here.
    String ip = String.valueOf(fromThis[0] & 0xFF);
    // Any length is joined, not just four; six bytes give six dotted fields.
    for (int i = 1; i < fromThis.length; i++)
    {
      ip = new StringBuffer(ip).append(".").append(fromThis[i] & 0xFF)
               .toString();
    }
    return ip;
  }

  /**
   * This disables network restore.
   *
   * @see #commitNetworkState
   */
  public static void disableNetworkRestore()
  {
    // Flag 0 disables restore. The returned status code is not examined, so this method reports
    // nothing either way.
    commitNetState(0);
  }

  /**
   * Get the size of the ARP table of the current implementation of TINI.
   *
   * @return the size of the ARP cache table in bytes.
   *
   * @see #getARPCacheTable()
   */
  private static native int getARPCacheSizeNative();

  /**
   * Get the ARP table of the current implementation of TINI.
   *
   * @return byte array of ARP cache table.
   */
  public static byte[] getARPCacheTable()
  {
    // The buffer is sized from the native size query before the native call fills it.
    byte[] arpCache = new byte[getARPCacheSizeNative()];
    getARPCacheTableNative(arpCache);
    return arpCache;
  }

  /**
   * Get the ARP table of the current implementation of TINI.
   *
   * @param table           byte array of table.
   *
   * @see #getARPCacheTable()
   */
  private static native void getARPCacheTableNative(byte[] table);

  /**
   * Get the connection table of the current implementation of TINI.
   *
   * @return  byte array of the table.
   */
  public static byte[] getConnectionTable()
  {
    return getConnectionTableNative();
  }

  /**
   * Get the connection table of the current implementation of TINI.
   *
   * @return  byte array of the table.
   */
  private static native byte[] getConnectionTableNative();

  /**
   * Get the DHCP server IP as a String.
   *
   * @return  the IP address of the DHCP server for this TINI
   *          or an empty string if not set.
   *
   * @see     #getDHCPServerIP(byte[])
   * @see     #setDHCPServerIP(String)
   */
  public static String getDHCPServerIP()
  {
    return getGeneralNetworkOptionString(DHCP_SERVER);
  }

  /**
   * Get the DHCP server IP and return it in the buffer provided.
   *
   * @param    address where to put the DHCP server IP of
   *           this TINI.
   *
   * @see      #getDHCPServerIP()
   * @see      #setDHCPServerIP(String)
   */
  public static void getDHCPServerIP(byte[] address)
  {
    getSetGeneralNetworkOptionNative(address, DHCP_SERVER, false);
  }

  /**
   * Get the DNS timeout for the current TINI implementation.
   *
   * @return     the DNS timeout.
   *
   * @see        #setDNSTimeout(int)
   */
  public static int getDNSTimeout()
  {
    // The timeout travels as a 4-byte int unpacked with ArrayUtils.
    byte[] scratchPad = new byte[4];
    getSetGeneralNetworkOptionNative(scratchPad, DNS_TIMEOUT, false);
    return ArrayUtils.getInt(scratchPad, 0);
  }

  /**
   * Get the domain name of the current TINI implementation.
   *
   * @return     the String containing the domain name.
   *             or an empty string if not set.
   *
   * @see        #setDomainname(String)
   */
  public static String getDomainname()
  {
    initialize(true);
    return domainname;
  }

  /**
   * Get the ethernet address of the current implementation of this
   * TINI in String form.
   *
   * @return     the Ethernet address in String form
   *             or an empty string if not set.
   *
   * @see        #getEthernetAddress(byte[])
   */
  public static String getEthernetAddress()
  {
    // Six bytes hold the hardware address; all zeros means not set.
    byte[] address = new byte[6];
    getSetGeneralNetworkOptionNative(address, ETHERNET, false);
    if (optionNotSet(address))
    {
      return NOT_SET;
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < 6; i++)
    {
      // Values below 0x10 are padded to two digits, so 0x0A prints as "0a" rather than "a".
      // toHexString gives lowercase.
      if ((address[i] & 0x000000FF) < 0x10)
      {
        sb.append('0');
      }
      sb.append(Integer.toHexString(address[i] & 0xFF));
      // A colon goes between the six groups, with none after the last.
      if (i != 5)
      {
        sb.append(':');
      }
    }
    return sb.toString();
  }

  /**
   * Get the ethernet address of the current implementation of this
   * TINI.
   *
   * @param      address where to put the Ethernet address.
   *
   * @see        #getEthernetAddress()
   */
  public static void getEthernetAddress(byte[] address)
  {
    getSetGeneralNetworkOptionNative(address, ETHERNET, false);
  }

  /**
   * Get the status of the ethernet interface.  It will return an int
   * such that:
   * MSB -> LSB
   * (Unused) ... (Unused) RX TX Link
   *
   * @return     reports 1's for status bits, 0's for unused bits.
   *
   * @see        com.fenlavan.tininet.TININet#ETH_STATUS_LINK
   * @see        com.fenlavan.tininet.TININet#ETH_STATUS_TX
   * @see        com.fenlavan.tininet.TININet#ETH_STATUS_RX
   */
  public native static int getEthernetStatus();

  /**
   * Get the gateway IP as a String.
   *
   * @return     the IP address of the gateway for this TINI
   *             or an empty string if not set.
   *
   * @see        #getGatewayIP(byte[])
   * @see        #getGatewayIP(String, byte[])
   * @see        #getGatewayIP(String)
   * @see        #setGatewayIP(String)
   */
  public static String getGatewayIP()
  {
    // A null interface name selects the default interface.
    return getNetworkOptionString(null, GATEWAY_IP);
  }

  /**
   * Get the gateway IP given the name of the interface as a String.
   *
   * @param        interfaceName the interface name as an EO name
   * @return       the gateway IP address
   *               or an empty string for an interface not set.
   * @see          #setGatewayIP(String, byte[])
   * @see          #getGatewayIP(byte[])
   * @see          #getGatewayIP(String, byte[])
   */
  public static String getGatewayIP(String interfaceName)
  {
    // getBytes uses the platform default charset and adds no terminator. A null name throws
    // NullPointerException.
    return getNetworkOptionString(interfaceName.getBytes(), GATEWAY_IP);
  }

  /**
   * Get the gateway IP given the name of the interface.
   * @param        interfaceName the interface name as an EO name
   * @param        address where to put the gateway IP address
   * @see          #getGatewayIP(String)
   * @see          #getGatewayIP(byte[])
   */
  public static void getGatewayIP(String interfaceName, byte[] address)
  {
    getSetNetworkOptionNative(interfaceName.getBytes(),
                              address, GATEWAY_IP, false);
  }

  /**
   * Get the gateway IP address in the buffer given.
   *
   * @param           address where to put the gateway IP address
   * @see             #getGatewayIP()
   * @see             #getGatewayIP(String)
   * @see             #getGatewayIP(String, byte[])
   * @see             #setGatewayIP(String)
   */
  public static void getGatewayIP(byte[] address)
  {
    getSetNetworkOptionNative(null, address, GATEWAY_IP, false);
  }

  /**
   * Get the generic network option given the corresponding option.
   *
   * @param  option       the option
   * @return              the IP address in the form of a string
   *                      or an empty string if not set.
   * @see                 #getDHCPServerIP()
   * @see                 #getPrimaryDNS()
   * @see                 #getSecondaryDNS()
   * @see                 #getMailhost()
   * @see                 #getProxyServer()
   */
  private static String getGeneralNetworkOptionString(int option)
  {
    byte[] scratchPad = new byte[4];
    getSetGeneralNetworkOptionNative(scratchPad, option, false);
    if (optionNotSet(scratchPad))
    {
      return NOT_SET;
    }
    else
    {
      return createIPString(scratchPad);
    }
  }

  /**
   * Get the hostname of this TINI.
   *
   * @return     the hostname as a String.
   *
   * @see        #setHostname(String)
   */
  public static String getHostname()
  {
    initialize(true);
    return hostname;
  }

  /**
   * Get the IP address of this TINI.
   *
   * @return      the IP address of this TINI
   *              or an empty string if not set.
   *
   * @see         #getIPAddress(String)
   * @see         #getIPAddress(String, byte[])
   * @see         #getIPAddress(byte[])
   * @see         #setIPAddress(String)
   */
  public static String getIPAddress()
  {
    return getNetworkOptionString(null, MY_IP);
  }

  /**
   * Get the IP address of this TINI based on the interface name String.
   *
   * @param       interfaceName the interface name as an EO name
   * @return      the IP address of this TINI for the interface specified
   *               or an empty string if not set.
   * @see         #getIPAddress()
   * @see         #getIPAddress(String, byte[])
   * @see         #getIPAddress(byte[])
   * @see         #setIPAddress(String)
   * @see         #setIPAddress(String, String)
   */
  public static String getIPAddress(String interfaceName)
  {
    return getNetworkOptionString(interfaceName.getBytes(), MY_IP);
  }

  /**
   * Get the IP address of this TINI based on the interface specified.
   *
   * @param       interfaceName the interface name as an EO name
   * @param       address      where to put the IP address of this TINI
   *                           for the interface specified
   * @see         #getIPAddress()
   * @see         #getIPAddress(String)
   * @see         #getIPAddress(byte[])
   * @see         #setIPAddress(String)
   * @see         #setIPAddress(String, String)
   */
  public static void getIPAddress(String interfaceName, byte[] address)
  {
    getSetNetworkOptionNative(interfaceName.getBytes(), address, MY_IP, false);
  }

  /**
   * Get the IP address of this TINI.
   *
   * @param       address     where to put the IP address of this TINI
   * @see         #getIPAddress()
   * @see         #getIPAddress(String)
   * @see         #getIPAddress(String, byte[])
   * @see         #setIPAddress(String)
   * @see         #setIPAddress(String, String)
   * @see         #setIPAddress(String, byte[])
   */
  public static void getIPAddress(byte[] address)
  {
    getSetNetworkOptionNative(null, address, MY_IP, false);
  }

  /**
   * Get information about an existing interface on this TINI.  If the
   * specified interface exists, returns true and places
   * information about the specified interface into the array.
   *
   * @param     interfaceIndex   the index of the interface by number.
   * @param     interfaceInfo    the array into which the information is put.
   * @return    true if the specified interface exists, false otherwise.
   */
  public static native boolean getInterfaceInfo(int interfaceIndex,
                                                byte[] interfaceInfo);

  /**
   * Get the mailhost of the current implementation of this
   * TINI as a String.
   *
   * @return    the Mailhost IP address
   *             or an empty string if not set.
   *
   * @see       #setMailhost(String)
   */
  public static String getMailhost()
  {
    return getGeneralNetworkOptionString(MAILHOST);
  }

  /**
   * Return the current commit state of the network.  This will return
   * either COMMITTED, UNCOMMITTED, or RESTORE_DISABLED.
   *
   * @return    an int representing the current state of the network.
   *
   * @see       #COMMITTED
   * @see       #UNCOMMITTED
   * @see       #RESTORE_DISABLED
   */
  public static int getNetworkCommitState()
  {
    // Only 0x55 and 0xFF are recognized; every other value reads as RESTORE_DISABLED.
    switch (getNetCommitState())
    {
      case 0x55:
        return COMMITTED;

      case 0xFF:
        return UNCOMMITTED;

      default:
        return RESTORE_DISABLED;
    }
  }

  /**
   * Return the current commit state of the network.
   */
  private static native int getNetCommitState();

  /**
   * Get the network option given the corresponding interface name and
   * the option.
   *
   * @param  interfaceName the interface name as a byte[]
   * @param  option       the option
   * @return              the IP address in the form of a string
   *                      or an empty string if not set.
   */
  private static String getNetworkOptionString(byte[] interfaceName,
                                               int option)
  {
    // Same rule as the general options: all zeros gives the empty string.
    byte[] scratchPad = new byte[4];
    getSetNetworkOptionNative(interfaceName, scratchPad, option, false);
    if (optionNotSet(scratchPad))
    {
      return NOT_SET;
    }
    else
    {
      return createIPString(scratchPad);
    }
  }

  /**
   * Get the DNS server IP as a String.
   *
   * @return     the IP address of the primary DNS server for this
   *             TINI or an empty string if not set.
   *
   * @see        #setPrimaryDNS(String)
   */
  public static String getPrimaryDNS()
  {
    return getGeneralNetworkOptionString(PRI_DNS);
  }

  /**
   * Get the proxy port for the current implementation of TINI.
   *
   * @return     the proxy port number.
   *
   * @see        #setProxyPort(int)
   */
  public static int getProxyPort()
  {
    // The proxy port is kept as a 4-byte int and unpacked with ArrayUtils.getInt.
    byte[] scratchpad = new byte[4];
    getSetGeneralNetworkOptionNative(scratchpad, PROXY_PORT, false);
    return ArrayUtils.getInt(scratchpad, 0);
  }

  /**
   * Get the proxy server IP as a String.
   *
   * @return     the IP address of the proxy server for this
   *             TINI or an empty string if not set.
   *
   * @see        #setProxyServer(String)
   */
  public static String getProxyServer()
  {
    return getGeneralNetworkOptionString(PROXY_SERVER);
  }

  /**
   * Get the DNS server IP as a String.
   *
   * @return     the IP address of the secondary DNS server for this
   *             TINI or an empty string if not set.
   *
   * @see        #setSecondaryDNS(String)
   */
  public static String getSecondaryDNS()
  {
    return getGeneralNetworkOptionString(SEC_DNS);
  }

  /**
   * Called by the interface-specific get/set methods to do the real work.
   * @param   interfaceName - the name of the interface as an EO string
   * @param   scratchPad - space to place the IP address
   * @param   option - the IP address option to set/get
   * @param   set - are we setting?
   */
  private static native void getSetNetworkOptionNative(byte[] interfaceName,
                                                       byte[] scratchPad,
                                                       int option,
                                                       boolean set);

  /**
   * Called by the various get/set network options methods for
   * TINIOS interfaces to read or write a general option.
   * @param   scratchPad - Space to read the value from or save it to.
   * @param   option - DHCP Server? DNS? etc.
   * @param   set - Are we setting?
   */
  private static native void getSetGeneralNetworkOptionNative(byte[] scratchPad,
                                                              int option,
                                                              boolean set);

  /**
   * Get the subnet mask of this TINI as a String.
   *
   * @return       the subnet mask of this TINI
   *               or an empty string if not set.
   *
   * @see          #getSubnetMask(byte[])
   * @see          #getSubnetMask(String, byte[])
   * @see          #getSubnetMask(String)
   * @see          #setSubnetMask(String)
   */
  public static String getSubnetMask()
  {
    return getNetworkOptionString(null, SUBNET_MASK);
  }

  /**
   * Get the subnet mask of this TINI as a String.
   *
   * @param        interfaceName the interface name for an EO name
   * @return       the subnet mask of this TINI associated with
   *                    the interface or an empty string if not set.
   * @see          #getSubnetMask()
   * @see          #getSubnetMask(byte[])
   * @see          #getSubnetMask(String, byte[])
   * @see          #setSubnetMask(String)
   * @see          #setSubnetMask(String, String)
   * @see          #setSubnetMask(String, byte[])
   */
  public static String getSubnetMask(String interfaceName)
  {
    return getNetworkOptionString(interfaceName.getBytes(), SUBNET_MASK);
  }

  /**
   * Get the subnet mask of this TINI in an output byte array.
   *
   * @param       interfaceName the interface name as an EO name
   * @param       address where to put the subnet mask of this TINI
   * @see         #getSubnetMask()
   * @see         #getSubnetMask(byte[])
   * @see         #getSubnetMask(String)
   * @see         #setSubnetMask(String)
   * @see         #setSubnetMask(String, String)
   * @see         #setSubnetMask(String, byte[])
   */
  public static void getSubnetMask(String interfaceName, byte[] address)
  {
    getSetNetworkOptionNative(interfaceName.getBytes(),
                              address, SUBNET_MASK, false);
  }


  /**
   * Get the subnet mask of this TINI in an output byte array.
   *
   * @param   address     where to put the subnet mask of this TINI.
   * @see     #getSubnetMask()
   * @see     #getSubnetMask(String)
   * @see     #getSubnetMask(String, byte[])
   * @see     #setSubnetMask(String)
   * @see     #setSubnetMask(String, String)
   * @see     #setSubnetMask(String, byte[])
   * @see     #setSubnetMask(byte[])
   */
  public static void getSubnetMask(byte[] address)
  {
    getSetNetworkOptionNative(null, address, SUBNET_MASK, false);
  }

  /**
   * Initialize the TININet class if not already.
   * @param  reinit - do we force reinit the data from the data file?
   */
  private static void initialize(boolean reinit)
  {
    // Getters pass true and re-read the file on every call. Setters pass false and load it only
    // once.
    if (initialized && !reinit)
    {
      return;
    }
    DSFile tininet = new DSFile(TININET_FILE);
    if (tininet.exists())
    {
      // Shares the lock with writeDataFile, so reading and rewriting the file within this class
      // never interleave.
      synchronized (lock)
      {
        try
        {
          DataInputStream tininetIn = new DataInputStream(
            new BufferedInputStream(
            new FileInputStream(tininet)));
          String line = null;
          // Lines that start with neither prefix are skipped.
          while ((line = tininetIn.readLine()) != null)
          {
            if (line.startsWith(HOSTNAME))
            {
              // The value is everything after the colon, leading spaces included. If a prefix
              // appears on several lines, the last one wins.
              hostname = line.substring(HOSTNAME.length());
            }
            else if (line.startsWith(DOMAINNAME))
            {
              domainname = line.substring(DOMAINNAME.length());
            }
          }
          tininetIn.close();
        }
        catch (FileNotFoundException e)
        {
          // Returning here leaves initialized false, so the next call tries again. Fields already
          // read from earlier lines keep their new values.
          return;
        }
        catch (IOException e)
        {
          // A read error also returns without marking the class initialized.
          return;
        }
      }
    }
    else
    {
      // A missing file is created from the current in-memory values. initialized becomes true even
      // if that write fails, because the result is not checked.
      writeDataFile();
    }
    initialized = true;
  }

  /**
   * See if the network options set are NULL.
   * @param  checkThis - the given option
   * @return a boolean as to if it matches the default byte[] pattern.
   */
  private static boolean optionNotSet(byte[] checkThis)
  {
    // notset holds 6 zero bytes, enough to compare both the 4-byte IP options and the 6-byte
    // Ethernet address.
    return ArrayUtils.arrayComp(notset, 0, checkThis, 0, checkThis.length);
  }

  /**
   * Removes the specified interface from the list of current open interfaces.
   *
   * @param     name      the name of the interface in the form "ifXXXX" where
   *                    XXXX is an alphanumeric name starting with a lower case
   *                      letter and the byte array is NULL terminated.
   *
   * @see  #addInterfaceEntry(byte[], byte[], byte[], byte[], byte, byte, int)
   */
  public native static void removeInterfaceEntry(byte[] name);

  /**
   * Set the DHCP server IP as a String.
   *
   * @param   dhcpServer    the dhcp server
   * @return                if the set succeeded or not
   *
   * @see     #getDHCPServerIP()
   * @see     #getDHCPServerIP(byte[])
   */
  public static boolean setDHCPServerIP(String dhcpServer)
  {
    // Callers who are not admin get false before anything is written; no exception is thrown.
    if (!checkAccessRights())
    {
      return false;
    }
    try
    {
      // Parsing happens inside the try, so a null string returns false instead of throwing.
      getSetGeneralNetworkOptionNative(createIPFromString(dhcpServer),
                                       DHCP_SERVER, true);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Set the DNS timeout for the TINI system.
   *
   * @param    dnsTimeout the timeout.
   * @return                if the set succeeded or not
   *
   * @see      #getDNSTimeout()
   */
  public static boolean setDNSTimeout(int dnsTimeout)
  {
    if (!checkAccessRights())
    {
      return false;
    }
    byte[] scratchPad = new byte[4];
    try
    {
      // The int is packed into 4 bytes with ArrayUtils, and getDNSTimeout reads it back the same
      // way.
      ArrayUtils.setInt(scratchPad, 0, dnsTimeout);
      getSetGeneralNetworkOptionNative(scratchPad,
                                       DNS_TIMEOUT, true);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Sets the default interface to the one given.
   * @param        defInterface the new default interface
   * @return       if it succeeded or not
   */
  private static boolean setDefaultInterface(String defInterface)
  {
    // Any failure, including a null name, becomes false.
    try
    {
      setDefaultInterface(defInterface.getBytes());
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Sets the default interface to the one given.
   *
   * @param       defInterface the new default interface
   * @return      true if the interface was set
   */
  public native static boolean setDefaultInterface(byte[] defInterface);

  /**
   * Set the domainname of this TINI.
   *
   * @param     domain the domain name
   * @return     if the set succeeded or not
   *
   * @see         #getDomainname()
   */
  public static boolean setDomainname(String domain)
  {
    // Load the file before changing anything, so writeDataFile writes back the stored hostname
    // beside the new domain name and not the in-memory default "TINI".
    initialize(false);
    if (!checkAccessRights())
    {
      return false;
    }
    // The field changes before the write. If writeDataFile fails, the next getter re-reads the
    // file and may return the old value.
    domainname = domain;
    return writeDataFile();
  }

  /**
   * Set the gateway IP address as a String.
   *
   * @param      gateway the gateway IP address
   * @return     if the set succeeded or not
   *
   * @see        #getGatewayIP()
   * @see        #getGatewayIP(byte[])
   * @see        #getGatewayIP(String, byte[])
   * @see        #getGatewayIP(String)
   * @see        #setGatewayIP(byte[])
   * @see        #setGatewayIP(String, String)
   * @see        #setGatewayIP(String, byte[])
   */
  public static boolean setGatewayIP(String gateway)
  {
    // Parsing runs before setNetworkOption's try and its access check, so a null string throws
    // NullPointerException instead of returning false.
    return setNetworkOption(null, createIPFromString(gateway), GATEWAY_IP);
  }

  /**
   * Set the the gateway IP address for the specified interface
   * as a String.
   *
   * @param    interfaceName the name of the interface as an EO name
   * @param       gateway the gateway IP address
   * @return      if the set succeeded or not
   *
   * @see         #getGatewayIP()
   * @see         #getGatewayIP(byte[])
   * @see         #getGatewayIP(String, byte[])
   * @see         #getGatewayIP(String)
   * @see         #setGatewayIP(byte[])
   * @see         #setGatewayIP(String)
   * @see         #setGatewayIP(String, byte[])
   */
  public static boolean setGatewayIP(String interfaceName, String gateway)
  {
    return setNetworkOption(interfaceName.getBytes(),
                            createIPFromString(gateway), GATEWAY_IP);
  }

  /**
   * Set the gateway IP address for this TINI on the specified
   * interface as a byte array.
   *
   * @param         interfaceName the name of the interface as an EO name
   * @param         gateway the gateway IP address
   * @return        if the set succeeded or not
   * @see           #getGatewayIP()
   * @see           #getGatewayIP(byte[])
   * @see           #getGatewayIP(String, byte[])
   * @see           #getGatewayIP(String)
   * @see           #setGatewayIP(byte[])
   * @see           #setGatewayIP(String)
   * @see           #setGatewayIP(String, String)
   */
  public static boolean setGatewayIP(String interfaceName, byte[] gateway)
  {
    return setNetworkOption(interfaceName.getBytes(), gateway, GATEWAY_IP);
  }

  /**
   * Set the gateway IP address as the byte array is given.
   *
   * @param       gateway the gateway IP address
   * @return      if the set succeeded or not
   *
   * @see         #getGatewayIP()
   * @see         #getGatewayIP(byte[])
   * @see         #getGatewayIP(String, byte[])
   * @see         #getGatewayIP(String)
   * @see         #setGatewayIP(String)
   * @see         #setGatewayIP(String, String)
   * @see         #setGatewayIP(String, byte[])
   */
  public static boolean setGatewayIP(byte[] gateway)
  {
    return setNetworkOption(null, gateway, GATEWAY_IP);
  }

  /**
   * Set the hostname of this TINI.
   *
   * @param     host        the new hostname
   * @return     if the set succeeded or not
   *
   * @see         #getHostname()
   */
  public static boolean setHostname(String host)
  {
    // Load the file before changing anything, so writeDataFile keeps the stored domain name and
    // does not write the empty default over it.
    initialize(false);
    if (!checkAccessRights())
    {
      return false;
    }
    // The field changes before the write. If writeDataFile fails, the next getter re-reads the
    // file and may return the old value.
    hostname = host;
    return writeDataFile();
  }

  /**
   * Set the IP address of this TINI as a String.
   *
   * @param    localIP     the IP address
   * @return     if the set succeeded or not
   *
   * @see         #getIPAddress()
   * @see         #getIPAddress(byte[])
   * @see         #getIPAddress(String, byte[])
   * @see         #getIPAddress(String)
   * @see         #setIPAddress(byte[])
   * @see         #setIPAddress(String, String)
   * @see         #setIPAddress(String, byte[])
   */
  public static boolean setIPAddress(String localIP)
  {
    // As with setGatewayIP(String), a null string throws here rather than returning false; the
    // same holds for the other String setters that call setNetworkOption.
    return setNetworkOption(null, createIPFromString(localIP), MY_IP);
  }

  /**
   * Set the IP address for this TINI for an interface as a String.
   *
   * @param    interfaceName the name of the interface as an EO name.
   * @param    localIP     the IP address
   * @return     if the set succeeded or not
   *
   * @see         #getIPAddress()
   * @see         #getIPAddress(byte[])
   * @see         #getIPAddress(String, byte[])
   * @see         #getIPAddress(String)
   * @see         #setIPAddress(String)
   * @see         #setIPAddress(byte[])
   * @see         #setIPAddress(String, byte[])
   */
  public static boolean setIPAddress(String interfaceName, String localIP)
  {
    return setNetworkOption(interfaceName.getBytes(),
                            createIPFromString(localIP), MY_IP);
  }

  /**
   * Set the IP address for this TINI for an interface as a byte array.
   *
   * @param    interfaceName the name of the interface as an EO name.
   * @param    localIP     the IP address
   * @return     if the set succeeded or not
   *
   * @see         #getIPAddress()
   * @see         #getIPAddress(byte[])
   * @see         #getIPAddress(String, byte[])
   * @see         #getIPAddress(String)
   * @see         #setIPAddress(String)
   * @see         #setIPAddress(byte[])
   * @see         #setIPAddress(String, String)
   */
  public static boolean setIPAddress(String interfaceName, byte[] localIP)
  {
    return setNetworkOption(interfaceName.getBytes(), localIP, MY_IP);
  }

  /**
   * Set the IP address for this TINI as a byte array.
   *
   * @param    localIP     the IP address
   * @return     if the set succeeded or not
   *
   * @see         #getIPAddress()
   * @see         #getIPAddress(byte[])
   * @see         #getIPAddress(String, byte[])
   * @see         #getIPAddress(String)
   * @see         #setIPAddress(String)
   * @see         #setIPAddress(String, String)
   * @see         #setIPAddress(String, byte[])
   */
  public static boolean setIPAddress(byte[] localIP)
  {
    return setNetworkOption(null, localIP, MY_IP);
  }

  /**
   * Set the mailhost as a String.
   *
   * @param     mailhost    the mailhost name or IP address
   * @return     if the set succeeded or not
   *
   * @see         #getMailhost()
   */
  public static boolean setMailhost(String mailhost)
  {
    if (!checkAccessRights())
    {
      return false;
    }
    try
    {
      // Null or empty clears the option with four zero bytes, the not-set pattern.
      if ((mailhost == null) || (mailhost.length() == 0))
      {
        getSetGeneralNetworkOptionNative(new byte[4],
                                         MAILHOST, true);
        return true;
      }
      // getByName also accepts host names and may do a DNS lookup. A name that does not resolve
      // returns false.
      getSetGeneralNetworkOptionNative(InetAddress.getByName(mailhost).
        getAddress(), MAILHOST, true);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Set the interface option. If the interfaceName is null, then the
   * default interface is used.  This is called by the rest of the
   * setSomethingIP functions.  Please note that this does NOT set the
   * Options in the .tininet file!
   *
   * @param     interfaceName the name of the interface as an EO name.
   * @param     scratchPad  the byte array to write with
   * @param     option      the option # to set
   * @return    if the set succeeded or not
   */
  private static boolean setNetworkOption(byte[] interfaceName,
                                          byte[] scratchPad, int option)
  {
    // Any exception from the native write becomes false. A false return does not tell a denied
    // caller apart from a failed write.
    if (!checkAccessRights())
    {
      return false;
    }
    try
    {
      getSetNetworkOptionNative(interfaceName, scratchPad,
                                option, true);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Set the various network options at once.
   *
   * @param  dhcp        used to set the DHCP server
   * @param  ip          used to set the IP address
   * @param  gateway     used to set the gateway IP address
   * @param  subnet      used to set the subnet mask
   * @param  dns1        used to set the primary DNS
   * @param  dns2        used to set the secondary DNS
   * @param  domain      used to set the domain name
   * @param  mailhost    used to set the mailhost
   * @return             if the set succeeded or not
   */
  public static boolean setOptions(byte[] dhcp, byte[] ip,
                                   byte[] gateway, byte[] subnet,
                                   byte[] dns1, byte[] dns2, byte[] domain,
                                   byte[] mailhost)
  {
    // Load the file first, so the stored hostname survives the rewrite at the end of this method.
    initialize(false);
    if (!checkAccessRights())
    {
      return false;
    }
    try
    {
      // The writes run in order with no rollback. An exception partway through leaves the earlier
      // options applied and returns false.
      getSetGeneralNetworkOptionNative(dhcp, DHCP_SERVER, true);
      // Interface options here always go to "eth0", whatever the default interface is.
      getSetNetworkOptionNative("eth0".getBytes(), ip, MY_IP, true);
      getSetNetworkOptionNative("eth0".getBytes(), gateway,
                                GATEWAY_IP, true);
      getSetNetworkOptionNative("eth0".getBytes(), subnet,
                                SUBNET_MASK, true);
      getSetGeneralNetworkOptionNative(dns1, PRI_DNS, true);
      getSetGeneralNetworkOptionNative(dns2, SEC_DNS, true);
      // The mailhost bytes become dotted text and are resolved again by setMailhost, whose boolean
      // result is ignored. A null array throws inside createIPString and ends in the catch below.
      setMailhost(createIPString(mailhost));
    }
    catch (Exception e)
    {
      return false;
    }
    // A null domain keeps the current domain name. The bytes are decoded with the platform default
    // charset.
    if (domain != null)
    {
      domainname = new String(domain);
    }
    // The file is rewritten even when domain is null, storing the loaded hostname and the current
    // domain.
    return writeDataFile();
  }

  /**
   * Set the DNS server IP as a String.
   *
   * @param     primaryDNS    the primary dns server
   * @return    if the set succeeded or not
   *
   * @see       #getPrimaryDNS()
   * @see       #setSecondaryDNS(String)
   */
  public static boolean setPrimaryDNS(String primaryDNS)
  {
    if (!checkAccessRights())
    {
      return false;
    }
    try
    {
      getSetGeneralNetworkOptionNative(createIPFromString(primaryDNS),
                                       PRI_DNS, true);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Set the proxy port on the TINI system.
   *
   * @param    proxyPort the proxy port.
   * @return              if the set succeeded or not
   *
   * @see                 #getProxyPort()
   */
  public static boolean setProxyPort(int proxyPort)
  {
    if (!checkAccessRights())
    {
      return false;
    }
    byte[] scratchPad = new byte[4];
    try
    {
      // Stored as a 4-byte int, matching the ArrayUtils.getInt read in getProxyPort.
      ArrayUtils.setInt(scratchPad, 0, proxyPort);
      getSetGeneralNetworkOptionNative(scratchPad,
                                       PROXY_PORT, true);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Set the proxy server as a String.
   *
   * @param    proxyServer    the proxy server
   * @return                  if the set succeeded or not
   *
   * @see      #getProxyServer()
   */
  public static boolean setProxyServer(String proxyServer)
  {
    if (!checkAccessRights())
    {
      return false;
    }
    if ((proxyServer == null) || (proxyServer.length() == 0))
    {
      proxyServer = "0.0.0.0";
    }
    try
    {
      getSetGeneralNetworkOptionNative(InetAddress.getByName(proxyServer).
        getAddress(), PROXY_SERVER, true);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Set the DNS server IP as a String.
   *
   * @param    secondDNS    the Secondary dns server
   * @return    if the set succeeded or not
   *
   * @see         #getSecondaryDNS()
   * @see         #setPrimaryDNS(String)
   */
  public static boolean setSecondaryDNS(String secondDNS)
  {
    if (!checkAccessRights())
    {
      return false;
    }
    try
    {
      getSetGeneralNetworkOptionNative(createIPFromString(secondDNS),
                                       SEC_DNS, true);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Set the subnet mask for the default interface as a String.
   *
   * @param    subnetMask   the subnet mask
   * @return    if the set succeeded or not
   *
   * @see         #getSubnetMask()
   * @see         #getSubnetMask(String)
   * @see         #getSubnetMask(String, byte[])
   * @see         #getSubnetMask(byte[])
   * @see         #setSubnetMask(byte[])
   * @see         #setSubnetMask(String, byte[])
   * @see         #setSubnetMask(String, String)
   */
  public static boolean setSubnetMask(String subnetMask)
  {
    return setNetworkOption(null, createIPFromString(subnetMask), SUBNET_MASK);
  }

  /**
   * Set the subnet mask for the interface given the name as a String.
   *
   * @param       interfaceName the name of the interface as an EO name.
   * @param       subnetMask   the subnet mask
   * @return      if the set succeeded or not
   *
   * @see         #getSubnetMask()
   * @see         #getSubnetMask(String)
   * @see         #getSubnetMask(String, byte[])
   * @see         #getSubnetMask(byte[])
   * @see         #setSubnetMask(String)
   * @see         #setSubnetMask(byte[])
   * @see         #setSubnetMask(String, byte[])
   */
  public static boolean setSubnetMask(String interfaceName, String subnetMask)
  {
    return setNetworkOption(interfaceName.getBytes(),
                            createIPFromString(subnetMask), SUBNET_MASK);
  }

  /**
   * Set the subnet mask for the interface given the name as a byte array.
   *
   * @param       interfaceName the name of the interface as an EO name.
   * @param       subnetMask   the subnet mask
   * @return      if the set succeeded or not
   *
   * @see         #getSubnetMask()
   * @see         #getSubnetMask(String)
   * @see         #getSubnetMask(String, byte[])
   * @see         #getSubnetMask(byte[])
   * @see         #setSubnetMask(String)
   * @see         #setSubnetMask(byte[])
   * @see         #setSubnetMask(String, String)
   */
  public static boolean setSubnetMask(String interfaceName, byte[] subnetMask)
  {
    return setNetworkOption(interfaceName.getBytes(), subnetMask, SUBNET_MASK);
  }

  /**
   * Set the subnet mask for the current interface as a byte array.
   *
   * @param       subnetMask   the subnet mask
   * @return      if the set succeeded or not
   *
   * @see         #getSubnetMask()
   * @see         #getSubnetMask(String)
   * @see         #getSubnetMask(String, byte[])
   * @see         #getSubnetMask(byte[])
   * @see         #setSubnetMask(String)
   * @see         #setSubnetMask(String, String)
   * @see         #setSubnetMask(String, byte[])
   */
  public static boolean setSubnetMask(byte[] subnetMask)
  {
    return setNetworkOption(null, subnetMask, SUBNET_MASK);
  }

  /** Update the TININet Settings.  This rereads the hostname and
   * domain name from the TINI network file.
   */
  public static void update()
  {
    // Forces a re-read, so edits made to the file outside this class are picked up.
    initialize(true);
  }

  /**
   * Write the data to the "dataFile".
   *
   * @return  if it succeeded or not
   */
  private static boolean writeDataFile()
  {
    try
    {
      // /etc is created if missing. Its permissions for other users are set only when it is
      // created here.
      DSFile etc = new DSFile("/etc");
      if (!etc.exists())
      {
        etc.mkdir();
        etc.setOtherPermissions(5);
      }
      synchronized (lock)
      {
        DSFile tininet = new DSFile(TININET_FILE);
        // FileOutputStream truncates the file, so it always ends up holding just the two lines
        // below, and any other lines it had are dropped.
        FileOutputStream tininetStream = new FileOutputStream(tininet);
        PrintStream tininetOut = new PrintStream(new BufferedOutputStream(
          tininetStream));
        // These lines must keep the exact prefixes that initialize matches with startsWith, or the
        // values are not read back.
        tininetOut.println(HOSTNAME + hostname);
        tininetOut.println(DOMAINNAME + domainname);
        // PrintStream does not throw on write errors; it only records them. So failures while
        // printing or closing still return true, and only a failure to open the file reaches the
        // catch below.
        tininetOut.close();
        // Permissions are applied again after every rewrite of the file.
        tininet.setOtherPermissions(4);
      }
      return true;
    }
    catch (IOException e)
    {
      return false;
    }
  }
}
