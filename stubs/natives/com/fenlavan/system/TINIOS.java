/*
 * Stand-in for the board: the OS services of the firmware. It keeps what a plain board keeps: the
 * boot state and the requests for the next reboot, the watchdog, the serial-port and LCD set-up per
 * port, the message switches, the task table (this program, and tasks a test starts), the stored
 * time zone and the recovery hash. Free RAM and uptime are this VM's, the firmware and hardware
 * versions are the VM's and the machine's, the serial number is made from the machine's id.
 * Natives of com.fenlavan.system.TINIOS route here.
 */
package natives.com.fenlavan.system;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeMap;

import javax.comm.UnsupportedCommOperationException;

public class TINIOS
{
    /** Boot state bits, as com.fenlavan.system.TINIOS names them. */
    private static final int MASTER_ERASE_OCCURRED = 0x02;
    private static final int HEAP_CLEAR_OCCURRED = 0x04;

    /** Serial ports 0 to 3: 0 and 1 on the board, 2 and 3 external. */
    private static final int PORTS = 4;
    private static final int ADMIN_UID = 0x80;

    private static int bootState;
    private static int blastRequest = -1;
    private static boolean powerFailRecovery = true;

    private static int watchdogTimeout;
    private static long watchdogDeadline;

    private static boolean serial1Enabled;
    private static final boolean[] rtsCts = new boolean[PORTS];
    private static final boolean[] externalEnabled = new boolean[PORTS];
    private static final int[] externalAddress = new int[PORTS];
    private static boolean externalSearch;
    private static boolean irdaClockPin;
    private static int lcdAddress;

    private static byte debugMessageState;
    private static boolean consoleOutput = true;

    private static final byte[] timeZone = new byte[3];
    private static byte[] recoveryHash;

    /** The task table: id to task. Task 1 is this program, the first task the board started. */
    private static final TreeMap<Integer, Task> tasks = new TreeMap<>();
    private static final int THIS_TASK = 1;
    private static final int INIT_TASK = 1;

    private static final class Task
    {
        final String name;
        int owner;

        Task(String name, int owner)
        {
            this.name = name;
            this.owner = owner;
        }
    }

    static
    {
        String command = System.getProperty("sun.java.command", "java").trim();
        int end = command.indexOf(' ');
        tasks.put(THIS_TASK, new Task(end < 0 ? command : command.substring(0, end), ADMIN_UID));
    }

    // boot state and reboot

    public static synchronized int getBootState()
    {
        return bootState;
    }

    public static synchronized void wos_blastHeapOnRebootNative(int blastType)
    {
        blastRequest = blastType;
    }

    public static synchronized void sys_disablePORNative()
    {
        powerFailRecovery = false;
    }

    /**
     * The board restarts (this VM goes on, and so does its uptime): what was requested for this
     * reboot happens, and the requests are spent.
     */
    public static synchronized int rebootNative()
    {
        bootState = 0;
        if (blastRequest == 0)
            bootState = HEAP_CLEAR_OCCURRED;
        else if (blastRequest == 1)
            bootState = HEAP_CLEAR_OCCURRED | MASTER_ERASE_OCCURRED;
        blastRequest = -1;
        powerFailRecovery = true;
        watchdogTimeout = 0;
        watchdogDeadline = 0;
        return 0;
    }

    /** Stand-in access: false once power-fail recovery was disabled for the next reboot. */
    public static synchronized boolean powerFailRecovery()
    {
        return powerFailRecovery;
    }

    // watchdog

    public static synchronized void watchdog_setTimeoutNative(int ms)
    {
        watchdogTimeout = ms;
        watchdog_feedDogNative();
    }

    public static synchronized void watchdog_feedDogNative()
    {
        watchdogDeadline = watchdogTimeout > 0 ? System.currentTimeMillis() + watchdogTimeout : 0;
    }

    /** Stand-in access: the time (ms since the epoch) the watchdog resets the board unless fed; 0 if off. */
    public static synchronized long watchdogDeadline()
    {
        return watchdogDeadline;
    }

    // system facts

    public static int getFreeRAMNative()
    {
        return (int) Math.min(Runtime.getRuntime().freeMemory(), Integer.MAX_VALUE);
    }

    public static long uptimeMillis()
    {
        return java.lang.management.ManagementFactory.getRuntimeMXBean().getUptime();
    }

    public static byte[] wos_getTINIOSFirmwareVersionNative()
    {
        return System.getProperty("java.vm.version").getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Stand-in access: the board's 8-byte serial number, family code first and CRC last. */
    public static byte[] serialNumber()
    {
        byte[] id = new byte[8];
        try
        {
            String hex = new String(Files.readAllBytes(Paths.get("/etc/machine-id")), StandardCharsets.ISO_8859_1).trim();
            for (int i = 0; i < 7 && 2 * i + 2 <= hex.length(); i++)
                id[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        catch (IOException | NumberFormatException e)
        {
            // no machine id: the serial number is all zeros but for its CRC
        }
        int crc = 0;
        for (int i = 0; i < 7; i++)
        {
            crc ^= id[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++)
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
        }
        id[7] = (byte) crc;
        return id;
    }

    // serial ports, IrDA and LCD

    public static synchronized void enableSer1(boolean enable)
    {
        serial1Enabled = enable;
    }

    /** Stand-in access: whether serial port 1 is on. */
    public static synchronized boolean serial1Enabled()
    {
        return serial1Enabled;
    }

    public static synchronized boolean getRTSCTSFlowControlEnable(int portNum)
    {
        return portNum >= 0 && portNum < PORTS && rtsCts[portNum];
    }

    public static synchronized boolean setRTSCTSFlowControlEnable(int portNum, boolean enable)
            throws UnsupportedCommOperationException
    {
        if (portNum < 0 || portNum >= PORTS)
            throw new UnsupportedCommOperationException("No serial port " + portNum);
        rtsCts[portNum] = enable;
        return true;
    }

    /**
     * Commands 0-6: external serial ports 2 and 3 (enable, address search, I/O address) and the
     * IrDA clock pin; 7: the serial number (8 bytes); 8: the hardware version text. Returns the
     * value asked for, or the number of bytes filled in; -1 for an unknown command or port.
     */
    public static synchronized int tinios_DispatchNative(int command, byte[] buffer)
    {
        int port = buffer.length > 0 ? buffer[0] & 0xFF : -1;
        boolean external = port == 2 || port == 3;
        switch (command)
        {
        case 0:
            return external ? (externalEnabled[port] ? 1 : 0) : -1;
        case 1:
            if (!external)
                return -1;
            externalEnabled[port] = buffer[1] != 0;
            return 0;
        case 2:
            return externalSearch ? 1 : 0;
        case 3:
            externalSearch = buffer[0] != 0;
            return 0;
        case 4:
            return external ? externalAddress[port] : -1;
        case 5:
            if (!external)
                return -1;
            externalAddress[port] = (buffer[1] & 0xFF) | (buffer[2] & 0xFF) << 8 | (buffer[3] & 0xFF) << 16;
            return 0;
        case 6:
            irdaClockPin = buffer[0] != 0;
            return 0;
        case 7:
            System.arraycopy(serialNumber(), 0, buffer, 0, Math.min(8, buffer.length));
            return 8;
        case 8:
            byte[] text = System.getProperty("os.arch").getBytes(StandardCharsets.ISO_8859_1);
            int n = Math.min(text.length, buffer.length);
            System.arraycopy(text, 0, buffer, 0, n);
            return n;
        default:
            return -1;
        }
    }

    /** Stand-in access: the state of the IrDA clock pin. */
    public static synchronized boolean irdaClockPin()
    {
        return irdaClockPin;
    }

    /** Command 0 reads the LCD address, 1 sets it. */
    public static synchronized int tinios_LCDAddress(int command, int address)
    {
        if (command == 1)
            lcdAddress = address;
        return lcdAddress;
    }

    // message switches

    public static synchronized byte sys_getDebugMessageStateNative()
    {
        return debugMessageState;
    }

    public static synchronized void sys_setDebugMessageStateNative(byte state)
    {
        debugMessageState = state;
    }

    public static synchronized boolean getSlushConsoleOutputNative()
    {
        return consoleOutput;
    }

    public static synchronized void setSlushConsoleOutputNative(boolean enable)
    {
        consoleOutput = enable;
    }

    // tasks

    public static int wos_getCurrentTaskIDNative()
    {
        return THIS_TASK;
    }

    public static boolean wos_isCurrentTaskInitNative()
    {
        return THIS_TASK == INIT_TASK;
    }

    public static synchronized int wos_getTaskIDsNative(int[] ids)
    {
        int n = 0;
        for (Integer id : tasks.keySet())
        {
            if (n == ids.length)
                break;
            ids[n++] = id;
        }
        return n;
    }

    public static synchronized int wos_getTaskNameNative(int taskid, byte[] name)
    {
        Task task = tasks.get(taskid);
        if (task == null)
            return 0;
        byte[] text = task.name.getBytes(StandardCharsets.ISO_8859_1);
        int n = Math.min(text.length, name.length);
        System.arraycopy(text, 0, name, 0, n);
        return n;
    }

    public static synchronized int wos_getTaskOwnerNative(int taskid)
    {
        Task task = tasks.get(taskid);
        return task == null ? -1 : task.owner;
    }

    public static synchronized void wos_setTaskOwnerNative(int taskid, int uid)
    {
        Task task = tasks.get(taskid);
        if (task != null)
            task.owner = uid & 0xFF;
    }

    public static synchronized boolean wos_isTaskRunningNative(int taskid)
    {
        return tasks.containsKey(taskid);
    }

    /** Ends a task: 0, or -1 if there is no such task or it is this program, which cannot end here. */
    public static synchronized int wos_killTaskNative(int taskID)
    {
        if (taskID == THIS_TASK || tasks.remove(taskID) == null)
            return -1;
        return 0;
    }

    /** Stand-in access: another program starts on the board; its task id (the lowest free one). */
    public static synchronized int startTask(String name, int owner)
    {
        int id = THIS_TASK;
        while (tasks.containsKey(id))
            id++;
        tasks.put(id, new Task(name, owner & 0xFF));
        return id;
    }

    /** This program is suspended: here, the calling thread sleeps (an interrupt ends it early). */
    public static void sleepNative(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    // time zone and recovery hash

    /** Set stores the first 3 bytes of the zone, zero padded; get fills 3 bytes (zeros if none). */
    public static synchronized void getSetTimeZoneNative(boolean set, byte[] zone)
    {
        if (set)
        {
            java.util.Arrays.fill(timeZone, (byte) 0);
            System.arraycopy(zone, 0, timeZone, 0, Math.min(zone.length, 3));
        }
        else
            System.arraycopy(timeZone, 0, zone, 0, Math.min(zone.length, 3));
    }

    /** Fills in the stored 20-byte hash: false if none was stored. */
    public static synchronized boolean getRecoveryHash(byte[] hash)
    {
        if (recoveryHash == null)
            return false;
        System.arraycopy(recoveryHash, 0, hash, 0, Math.min(hash.length, recoveryHash.length));
        return true;
    }

    public static synchronized void setRecoveryHash(byte[] hash)
    {
        recoveryHash = java.util.Arrays.copyOf(hash, 20);
    }
}
