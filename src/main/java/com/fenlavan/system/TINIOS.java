package com.fenlavan.system;

import com.fenlavan.onewire.utils.Address;
import com.fenlavan.shell.DefaultTINIShell;
import com.fenlavan.shell.TINIShell;
import com.fenlavan.shell.server.SystemInputStream;
import com.fenlavan.shell.server.SystemPrintStream;

import java.util.Hashtable;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.comm.UnsupportedCommOperationException;

/** 
 * Provides an interface to TINIOS provided services.
 */
public class TINIOS
{
   /** Bitmask for boot state subsystem initialization. */
   public static final int NETWORK_CONFIGURATION_RESTORED = 0x01;

   /** Bitmask for boot state subsystem initialization. */
   public static final int MASTER_ERASE_OCCURRED = 0x02;

   /** Bitmask for boot state subsystem initialization. */
   public static final int HEAP_CLEAR_OCCURRED = 0x04;

   /** Bitmask for boot state subsystem initialization. */
   public static final int FS_MODIFICATION_OCCURRED = 0x08;

   /** Blast only the heap when reboot() is called. */
   public static final int BLAST_HEAP = 0;

   /** Blast everything when reboot() is called. */
   public static final int BLAST_ALL = 1;

   /**
    * These are command codes for tinios_DispatchNative. Each call passes a 4-byte buffer whose
    * layout depends on the command.
    */
   private static final int DISPATCH_EXTERNAL_GET_SERIAL_PORT_ENABLE = 0;
   private static final int DISPATCH_EXTERNAL_SET_SERIAL_PORT_ENABLE = 1;
   private static final int DISPATCH_EXTERNAL_GET_SERIAL_PORT_SEARCH_ENABLE = 2;
   private static final int DISPATCH_EXTERNAL_SET_SERIAL_PORT_SEARCH_ENABLE = 3;
   private static final int DISPATCH_EXTERNAL_GET_SERIAL_PORT_ADDRESS = 4;
   private static final int DISPATCH_EXTERNAL_SET_SERIAL_PORT_ADDRESS = 5;
   private static final int DISPATCH_IRDA_SET_CLOCK_PIN_STATE = 6;
   private static final int DISPATCH_SYSTEM_GET_SERIAL_NUMBER = 7;
   private static final int DISPATCH_SYSTEM_GET_HW_VERSION = 8;

   /**
    * These codes belong to tinios_LCDAddress and are numbered separately from the dispatch codes
    * above. Reusing 0 and 1 is intentional.
    */
   private static final int DISPATCH_GET_LCD_PORT_ADDRESS = 0;
   private static final int DISPATCH_SET_LCD_PORT_ADDRESS = 1;

   /**
    * These are created lazily: shell by verifyShell, and ids and name by verifyStatics.
    */
   private static TINIShell shell = null;
   private static int[] ids = null;
   private static byte[] name = null;

   private TINIOS()
   {
   }

   /*
    * Registers an action to perform next time a reset
    * is performed. The following actions are possible:
    * <ul><li>BLAST_HEAP - Erase the whole heap
    * <li>BLAST_ALL - Erase everything
    * </ul>
    *
    * @param <code>blastType</code> The blast-type to perform at reboot.
    */
   public static final void blastHeapOnReboot(int blastType)
   {
      wos_blastHeapOnRebootNative(blastType);
   } // blastHeapOnReboot


   /**
    * Disables powerfail recovery on the next reboot. That is,
    * on the next reboot, this TINI will not restart automatically
    * upon applying power to the reset pin.
    */
   public static final void disablePowerFailRecovery()
   {
      sys_disablePORNative();
   } // disablePowerFailRecovery

   private static native void enableSer1(boolean enable);

   /**
    * Turns on Serial 1 port.
    */
   public static final void enableSerialPort1()
   {
      enableSer1(true);
   } // enableSerialPort1


   /**
    * Turns on Serial 1 port.  If <code> enable </code> is true Serial 1
    * port will be enabled, otherwise Serial 1 port will be disabled.
    *
    * @param <code> enable </code> enables and disables the Serial1 port
    */
   public static final void enableSerialPort1(boolean enable)
   {
      enableSer1(enable);
   } // enableSerialPort1


   /**
    * Calls the current shell's execute method.
    *
    * @throws Exception On unexpected failure
    * @see TINIShell#execute
    */
   public static void execute(Object[] commandLine, SystemInputStream in, SystemPrintStream out, SystemPrintStream err, Hashtable env) throws Exception
   {
      // Every shell delegation calls verifyShell first, so a DefaultTINIShell exists before first
      // use.
      verifyShell();
      shell.execute(commandLine, in, out, err, env);
   }

   /**
    * feedWatchdog will reset the associated countdown to reset
    */
   public static void feedWatchdog()
   {
      watchdog_feedDogNative();
   } // feedWatchdog


   /**
    * Returns info about the state of the TINI upon reset.
    * The following bit patterns are possible:
    * <ul><li>0x00 - No reset occurred since last powerfail, or since reset of
    * the TimeKey NVRAM
    * <li>0x01 - Network configuration restored from network.img
    * <li>0x02 - Flash master erase occurred
    * <li>0x04 - Heap blast occurred
    * <li>0x08 - File System modifications occurred
    * </ul>
    *
    * @return The state of the TINI's reboot
    */
   public static native int getBootState();

   /**
    * This will return the current environment for the current shell.
    * It is not necessarily the current process's environment (system
    * environment).  Shells could have their own private variables.
    */
   public static Hashtable getCurrentEnvironment()
   {
      verifyShell();
      return shell.getCurrentEnvironment();
   }

   /**
    * Returns the current User's ID.
    */
   public static byte getCurrentUID()
   {
      verifyShell();
      return shell.getCurrentUID();
   }

   /**
    * Returns the current User's user name.
    */
   public static String getCurrentUserName()
   {
      verifyShell();
      return shell.getCurrentUserName();
   }

   /*
    * Gets the I/O address for an external serial port.
    *
    * @param <tt>portNum</tt> Serial port number to get address for.
    */
   public static int getExternalSerialPortAddress(int portNum)
   {
      // Only ports 2 and 3 are accepted. Any other number throws before native code is reached.
      if (portNum < 2 || portNum > 3)
      {
         throw new IllegalArgumentException("Invalid port number");
      }

      // Byte 0 carries the port number, and the other three bytes are left at zero.
      byte[] dispatchBuffer = new byte[4];
      dispatchBuffer[0] = (byte)(portNum & 0xFF);

      return tinios_DispatchNative(DISPATCH_EXTERNAL_GET_SERIAL_PORT_ADDRESS,
                                   dispatchBuffer);
   }

   /*
    * Gets the enabled state of an external serial port
    *
    * @param <tt>portNum</tt> Serial port number to get the enabled state for.
    */
   public static boolean getExternalSerialPortEnable(int portNum)
   {
      if (portNum < 2 || portNum > 3)
      {
         throw new IllegalArgumentException("Invalid port number");
      }

      byte[] dispatchBuffer = new byte[4];
      dispatchBuffer[0] = (byte)(portNum & 0xFF);

      return (tinios_DispatchNative(DISPATCH_EXTERNAL_GET_SERIAL_PORT_ENABLE,
                                    dispatchBuffer) != 0);
   }

   /*
    * Gets the enabled state of searching for Serial Ports by addresses.
    *
    */
   public static boolean getExternalSerialPortSearchEnable()
   {
      byte[] dispatchBuffer = new byte[4];

      // The native returns the stored flag, written as 1 or 0 by setExternalSerialPortSearchEnable.
      return (tinios_DispatchNative(DISPATCH_EXTERNAL_GET_SERIAL_PORT_SEARCH_ENABLE,
                                    dispatchBuffer) != 0);
   }

   /**
    * This method is used to obtain the amount of free RAM remaining
    * in the TINI heap.
    * @return number of free bytes of RAM
    */
   public static final int getFreeRAM()
   {
      return getFreeRAMNative();
   } // getFreeRAM


   private static final native int getFreeRAMNative();

   /**
    * Returns the value stored under <code>key</code> in the current shell's environment.
    */
   public static String getFromCurrentEnvironment(String key)
   {
      verifyShell();
      return shell.getFromCurrentEnvironment(key);
   }

   /**
    * Returns the address at which the LCD interface is located.
    */
   public static int getLCDAddress()
   {
      return tinios_LCDAddress(DISPATCH_GET_LCD_PORT_ADDRESS, 0);
   }

   /**
    * Returns the ID of the task's owner whose task id is passed in.
    *
    * @param <code>taskid</code> Task id to lookup.
    */
   public static int getOwnerIDByTaskID(int taskid)
   {
      return wos_getTaskOwnerNative(taskid);
   }

   /**
    * This method determines the state of the RTS/CTS flow
    * control for the specified serial port. The following
    * example is the code's representation of reading RTS/CTS
    * enable for the standard out port:<pre>
    *    boolean enable = getRTSCTSFlowControlEnable(0);</pre>
    *
    * @param portNum  port to determine state of RTS/CTS flow control
    *
    * @see #setRTSCTSFlowControlEnable(int, boolean)
    *
    * @return <tt>true</tt> if RTS/CTS Control is enabled;
    *      <tt>false</tt> otherwise.
    */
   public static native boolean getRTSCTSFlowControlEnable(int portNum);

   /**
    * Get the SHA-1 hash of the NV RAM recovery path
    *
    * @param hash buffer of length 20 to return the hash
    */
   public static native boolean getRecoveryHash(byte[] hash);

   /**
    * Returns whether or not serial ports should print boot messages.
    */
   public static final boolean getSerialBootMessagesState()
   {
      // A clear serial bit means boot messages are on, as setSerialBootMessagesState writes it.
      return (sys_getDebugMessageStateNative() & SERIAL_DEBUG_MESSAGE_MASK) == 0;
   } // getSerialBootMessagesState


   private static final native void getSetTimeZoneNative(boolean set, byte[] zone);

   /**
    * This will return the default TINIShell.
    */
   public static TINIShell getShell()
   {
      verifyShell();
      return shell;
   }

   /**
    * Just a shortcut to: <code>getShell().getName()</code>.
    */
   public static String getShellName()
   {
      verifyShell();
      return shell.getName();
   }

   /**
    * Just a shortcut to: <code>getShell().getVersion()</code>.
    */
   public static String getShellVersion()
   {
      verifyShell();
      return shell.getVersion();
   }

   private static native boolean getSlushConsoleOutputNative();

   /**
    * This will return the LIVE, private system environment of the shell.
    * If you want a shell's specific environment, then use the shell's
    * getSystemEnvironment method.
    */
   public static Hashtable getSystemEnvironment()
   {
      verifyShell();
      return shell.getSystemEnvironment();
   }

   /**
    * Returns the hardware version of the TINI.
    *
    * @return string representation of the TINI hardware version; <tt>null</tt> for error.
    */
   public static String getTINIHWVersion()
   {
      byte[] barr = new byte[255];
      // The return value is the number of bytes written into barr. Zero or a negative value yields
      // null.
      int retVal = tinios_DispatchNative(DISPATCH_SYSTEM_GET_HW_VERSION, barr);

      if (retVal > 0)
      {
         // The bytes are decoded with the platform default character set.
         return new String(barr, 0, retVal);
      }
      else
      {
         return null;
      }
   }

   /**
    * This method retrieves a <code>String</code> representation of the
    * firmware version of TINIOS.
    *
    * @return <code>String</code> representation of the firmware
    *         version of TINIOS.
    */
   public static String getTINIOSFirmwareVersion()
   {
      // The native byte array is decoded with the platform default character set.
      return new String(wos_getTINIOSFirmwareVersionNative());
   } // getTINIOSFirmwareVersion


   /**
    * This method retrieves a <code>String</code> representation of the
    * permanent serial number associated with the processor.
    *
    * @return String representation of the serial number.
    * @see com.fenlavan.onewire.utils.Address#toString
    */
   public static final String getTINISerialNumber()
   {
      // The 8 bytes filled here are formatted by Address.toString. The dispatch return value is
      // not checked.
      byte[] barr = new byte[8];
      tinios_DispatchNative(DISPATCH_SYSTEM_GET_SERIAL_NUMBER, barr);

      return Address.toString(barr);
   } // getTINISerialNumber


   /**
    * Get the TaskID of the current task.  A special case will be detected by
    * calling isCurrentTaskInit() to determine if it is the Init process or not.
    *
    * @see #isCurrentTaskInit
    * @see #lockInitProcesses()
    */
   public static int getTaskID()
   {
      return wos_getCurrentTaskIDNative();
   }

   /**
    * Returns a human readable String list of running tasks on the TINI.
    *
    */
   public static String[] getTaskTable()
   {
      // The shared ids and name scratch buffers are created on first use.
      verifyStatics();
      String[] retval;

      // Both shared buffers are locked in the order name, then ids. Any new method that holds both
      // must use the same order, or two threads can deadlock.
      synchronized(name)
      {
         synchronized(ids)
         {
            // This fills ids and returns how many entries are valid. Only that many entries are
            // used below.
            int numids = wos_getTaskIDsNative(ids);
            retval = new String[numids];

            for (int i = 0; i < numids; i++)
            {
               // This returns the byte length of the task's name in the shared name buffer.
               int namelength = wos_getTaskNameNative(ids[i], name);
               retval[i] = Integer.toString(ids[i]) + ": " +
                           new String(name, 0, namelength);
            }
         }
      }

      return retval;
   }

   /**
    * Returns a sequential list of running Task IDS on the TINI. The size of the array
    * returned indicates the number of running tasks.
    */
   public static int[] getTaskTableIDs()
   {
      verifyStatics();
      int[] retval;

      // Only ids is locked here, because name is not touched.
      synchronized(ids)
      {
         int numids = wos_getTaskIDsNative(ids);
         retval = new int[numids];

         System.arraycopy(ids, 0, retval, 0, numids);
      }

      return retval;
   }

   /**
    * Returns the time zone specified by the user, or the default
    * time zone's ID if none is stored.
    */
   public static String getTimeZone()
   {
      String tempstr;
      // The stored zone is 3 bytes. All three being zero means nothing is stored, so the JVM
      // default zone's ID is used instead.
      byte[] temp = new byte[3];
      getSetTimeZoneNative(false, temp);

      if ((temp[0] == 0) && (temp[1] == 0) && (temp[2] == 0))
      {
         tempstr = java.util.TimeZone.getDefault().getID();
      }
      else
      {
         // A zone shorter than 3 bytes (such as "5", stored for "+5") is padded with zeros, which
         // are not part of it.
         int length = 0;
         while (length < temp.length && temp[length] != 0)
            length++;
         tempstr = new String(temp, 0, length);
      }

      // Reading the zone also rewrites the user.timezone system property.
      Properties props = System.getProperties();
      props.put("user.timezone", tempstr);
      System.setProperties(props);

      return tempstr;
   }

   /**
    * This will return the corresponding UID for the name passed in.
    */
   public static int getUIDByUserName(String username)
   {
      verifyShell();
      return shell.getUIDByUserName(username);
   }

   /**
    * Returns the user name for the passed in user ID.
    */
   public static String getUserNameByUID(byte uid)
   {
      verifyShell();
      return shell.getUserNameByUID(uid);
   }

   /**
    * Returns if the user is an admin or not given its UID.
    */
   public static boolean isAdmin(byte uid)
   {
      verifyShell();
      return shell.isAdmin(uid);
   }

   /**
    * Returns if the slush console is outputing text.
    *
    * @see #setConsoleOutputEnabled
    */
   public static boolean isConsoleOutputEnabled()
   {
      return getSlushConsoleOutputNative();
   }

   /**
    * Determines if Slush is associated with the init process or not.  It will
    * return true if this console instance is the init instance.
    */
   public static boolean isCurrentTaskInit()
   {
      return wos_isCurrentTaskInitNative();
   }

   /**
    * Returns if the current user is an admin or not.
    */
   public static boolean isCurrentUserAdmin()
   {
      verifyShell();
      return shell.isCurrentUserAdmin();
   }

   /**
    * Returns true if the Task referenced by the manager task id is running.
    *
    */
   public static boolean isTaskRunning(int taskid)
   {
      return wos_isTaskRunningNative(taskid);
   }

   /**
    * Attempts to kill a task specified by the task id.  This
    * is the manager task id NOT the slush instance ID.
    */
   public static void killTask(int taskID)
   {
      wos_killTaskNative(taskID);
   }

   /**
    * If the current user is an admin, this makes that user the owner
    * of the init processes.
    * <p>
    * <PRE>TINIOS.lockInitProcesses()</PRE>
    */
   public static void lockInitProcesses()
   {
      verifyShell();
      if (shell.isCurrentUserAdmin())
      {
	  // Task owners are changed only for an admin. Non-admin callers return without any error.
	  wos_setTaskOwnerNative(1, shell.getCurrentUID());
	  wos_setTaskOwnerNative(2, shell.getCurrentUID());
      }
   }

   /**
    * This will return the corresponding UID for the associated username
    * and password passed in.
    */
   public static int login(String userName, String password)
   {
      verifyShell();
      return shell.login(userName, password);
   }

   /**
    * The process context corresponding to the info argument is logged
    * out of the shell.
    */
   public static void logout(Object info)
   {
      verifyShell();
      shell.logout(info);
   }

   /**
    * Calling this method will reboot the TINI.
    *
    */
   public static final void reboot()
   {
      rebootNative();
   } // reboot


   private static final native int rebootNative();

   /**
    * This allows an admin to enable or disable slush's console output.
    *
    * @see #isConsoleOutputEnabled
    */
   public static void setConsoleOutputEnabled(boolean set)
   {
      verifyShell();
      // A non-admin caller is silently ignored; no exception is thrown.
      if (shell.isCurrentUserAdmin())
      {
         setSlushConsoleOutputNative(set);
      }
   }

   /**
    * Sets whether or not bit-banged debug messages are printed.
    * Turning them on clears the bitbang debug bit of the debug message
    * state, turning them off sets it.
    */
   public static final void setDebugMessagesState(boolean on)
   {
      /* modify the bitbang bit */
      byte state = sys_getDebugMessageStateNative();

      // The bit has inverted sense: clearing it turns bitbang messages on, and setting it turns
      // them off. All other bits of the state byte are kept.
      if (on)
         state = (byte)(state & ~(BITBANG_DEBUG_MESSAGE_MASK));
      else
         state = (byte)(state | (BITBANG_DEBUG_MESSAGE_MASK));

      /* now place the value */
      sys_setDebugMessageStateNative(state);
   } // setDebugMessagesState


   /*
    * Sets the I/O address for an external serial port
    *
    * @param <tt>portNum</tt> serial port number to set address for
    * @param <tt>address</tt> new address
    */
   public static void setExternalSerialPortAddress(int portNum,
      int address)
   {
      if (portNum < 2 || portNum > 3)
      {
         throw new IllegalArgumentException("Invalid port number");
      }

      byte[] dispatchBuffer = new byte[4];
      dispatchBuffer[0] = (byte)(portNum & 0xFF);
      // The address is sent low byte first in bytes 1 to 3, and bits above 23 are dropped. For
      // example, 0x012345 is sent as 0x45, 0x23, 0x01.
      dispatchBuffer[1] = (byte)(address & 0xFF);
      dispatchBuffer[2] = (byte)((address >>> 8) & 0xFF);
      dispatchBuffer[3] = (byte)((address >>> 16) & 0xFF);

      tinios_DispatchNative(DISPATCH_EXTERNAL_SET_SERIAL_PORT_ADDRESS,
                            dispatchBuffer);
   }

   /*
    * Sets the enabled state of an external serial port
    *
    * @param <tt>portNum</tt> serial port number
    * @param <tt>enable</tt> new enabled state
    */
   public static void setExternalSerialPortEnable(int portNum, boolean enable)
   {
      if (portNum < 2 || portNum > 3)
      {
         throw new IllegalArgumentException("Invalid port number");
      }

      byte[] dispatchBuffer = new byte[4];
      dispatchBuffer[0] = (byte)(portNum & 0xFF);
      // Byte 1 carries the new state, 1 for enabled and 0 for disabled.
      dispatchBuffer[1] = (byte)(enable ? 1 : 0);

      tinios_DispatchNative(DISPATCH_EXTERNAL_SET_SERIAL_PORT_ENABLE,
                            dispatchBuffer);
   }

   /*
    * Sets the enabled state of searching for Serial Ports by addresses.
    *
    */
   public static void setExternalSerialPortSearchEnable(boolean enable)
   {
      byte[] dispatchBuffer = new byte[4];
      dispatchBuffer[0] = (byte)(enable ? 1 : 0);

      tinios_DispatchNative(DISPATCH_EXTERNAL_SET_SERIAL_PORT_SEARCH_ENABLE,
                            dispatchBuffer);
   }

   /*
    * Sets the state of the IrDA clock pin.
    *
    * @param <tt>on</tt> new state
    */
   public static void setIrDAClockPinState(boolean on)
   {
      byte[] dispatchBuffer = new byte[4];
      dispatchBuffer[0] = (byte)(on ? 1 : 0);
      dispatchBuffer[1] = (byte)0;
      dispatchBuffer[2] = (byte)0;
      dispatchBuffer[3] = (byte)0;

      tinios_DispatchNative(DISPATCH_IRDA_SET_CLOCK_PIN_STATE, dispatchBuffer);
   }

   /**
    * Sets the address at which the LCD interface is located.
    */
   public static void setLCDAddress(int address)
   {
      tinios_LCDAddress(DISPATCH_SET_LCD_PORT_ADDRESS, address);
   }

   /**
    * This method is used to set the state of RTS/CTS
    * flow control on a serial port.
    *
    * @param portNum  port to enable RTS/CTS flow control
    * @param enable   a <tt>boolean</tt> which set the state of
    *                 CTS/RTS flow control for the specified port.
    *
    * @see #getRTSCTSFlowControlEnable
    */
   public static native boolean setRTSCTSFlowControlEnable(int portNum,
                                                           boolean enable)
      throws UnsupportedCommOperationException;

   /**
    * Set the SHA-1 hash of the NV RAM recovery path
    *
    * @param hash buffer of length 20
    */
   public static native void setRecoveryHash(byte[] hash);

   /**
    * Sets whether or not a serial port should print boot messages.
    * Turning them on clears the serial debug bit of the debug message
    * state, turning them off sets it.
    */
   public static final void setSerialBootMessagesState(boolean on)
   {
      /* modify the Serial bit */
      byte state = sys_getDebugMessageStateNative();

      // Clearing the serial bit turns boot messages on, and setting it turns them off. The other
      // bits are preserved.
      if (on)
         state = (byte)(state & ~(SERIAL_DEBUG_MESSAGE_MASK));
      else
         state = (byte)(state | (SERIAL_DEBUG_MESSAGE_MASK));

      /* now place the value */
      sys_setDebugMessageStateNative(state);
   } // setSerialBootMessagesState


   /**
    * This can only be successfully called by an admin.
    * This will replace the current shell with the new one.
    * Sets to null are ignored.
    */
   public static void setShell(TINIShell newShell)
      throws SecurityException
   {
      // isCurrentUserAdmin creates the default shell if none exists yet, so this check never meets
      // a null shell. A null newShell is ignored rather than rejected.
      if (!isCurrentUserAdmin())
      {
         throw new SecurityException("Permission denied.");
      }

      if (newShell != null)
      {
         shell = newShell;
      }
   }

   private static native void setSlushConsoleOutputNative(boolean enable);

   /**
    * This method will set the time zone for the system. A zone starting
    * with "+" or "-" is taken as an offset in hours from GMT, anything
    * else as a time zone ID (e.g. "EDT" for Eastern Daylight Time).
    *
    * @param <tt>zone</tt> valid <tt>short</tt> time zone for TINI,
    *            i.e. "EDT" (for Eastern Daylight Time)
    */
   public static void setTimeZone(String zone) throws IllegalArgumentException
   {
      TimeZone newTZ;
      if (zone.startsWith("+") || zone.startsWith("-"))
      {
         // GMT offset timezone
         if (zone.startsWith("+"))
         {
            // The '+' is stripped because Integer parsing on older Java platforms rejects it. '-'
            // is kept so the offset comes out negative. The stripped form is what gets stored
            // below.
            zone = zone.substring(1);
         }

         // The offset is in hours converted to milliseconds. For example, "-5" gives -5 * 3600 *
         // 1000 = -18000000 ms. Non-numeric text throws NumberFormatException.
         newTZ = new SimpleTimeZone(((new Integer(zone)).intValue()) * 3600 * 1000, zone);
      }
      else
      {
         newTZ = TimeZone.getTimeZone(zone);
      }

      if (newTZ == null)
      {
         throw new IllegalArgumentException("Invalid Timezone.");
      }

      // The JVM default, the user.timezone property and the native store are all updated.
      // getTimeZone reads back only three bytes from the native store.
      TimeZone.setDefault(newTZ);

      Properties props = System.getProperties();
      props.put("user.timezone", zone);
      System.setProperties(props);

      // getBytes uses the platform default character set.
      getSetTimeZoneNative(true, zone.getBytes());
   }

   /**
    * Sets the watchdog timeout in milliseconds.
    */
   public static void setWatchdogTimeout(int mstimeout)
   {
      watchdog_setTimeoutNative(mstimeout);
   } // setWatchdogTimeout

   private static native void sleepNative(int ms);

   /**
    * Suspends this process completely for ms milliseconds.
    *
    */
   public static final void sleepProcess(int ms)
   {
      sleepNative(ms);
   } // sleepProcess

   private static final native void sys_disablePORNative();

   private static final native byte sys_getDebugMessageStateNative();

   private static final native void sys_setDebugMessageStateNative(byte state);

   private static native int tinios_DispatchNative(int command, byte[] buffer);

   private static native int tinios_LCDAddress(int command, int address);

   /**
    * Returns the number of milliseconds the TINI has been up.
    */
   public static final native long uptimeMillis();

   /**
    * The method is synchronized so that concurrent first callers create only one DefaultTINIShell.
    */
   private static synchronized void verifyShell()
   {
      if (shell == null)
         shell = new DefaultTINIShell();
   }

   /**
    * It allocates room for 16 task IDs and a 256-byte task name. The method is synchronized so
    * that concurrent first callers get the same buffers and so lock the same objects.
    */
   private static synchronized void verifyStatics()
   {
      if (ids == null)
         ids = new int[16];
      if (name == null)
         name = new byte[256];
   }

   private static final native void watchdog_feedDogNative();

   private static final native void watchdog_setTimeoutNative(int mstim);

   private static final native void wos_blastHeapOnRebootNative(int blastType);

   private static native int wos_getCurrentTaskIDNative();

   private static final native byte[] wos_getTINIOSFirmwareVersionNative();

   private static native int wos_getTaskIDsNative(int[] taskIds);

   private static native int wos_getTaskNameNative(int taskid, byte[] taskName);

   private static native int wos_getTaskOwnerNative(int taskid);

   private static native int wos_getTaskStateNative(int taskid);

   private static final native boolean wos_isCurrentTaskInitNative();

   private static native boolean wos_isTaskRunningNative(int taskid);

   private static native int wos_killTaskNative(int taskID);

   private static native void wos_setTaskOwnerNative(int taskid, int uid);

   /**
    * These are bits of the native debug message state byte. A set bit turns that message source
    * off.
    */
   static final byte SERIAL_DEBUG_MESSAGE_MASK = 0x01;
   static final byte BITBANG_DEBUG_MESSAGE_MASK = 0x02;
}
