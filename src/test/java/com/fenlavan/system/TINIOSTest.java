/*
 * Calls TINIOS's static services and checks each result, either through TINIOS's own getters or
 * through natives.com.fenlavan.system.TINIOS, which exposes the state held beneath them. The areas
 * covered are reboot flags, the watchdog, version and serial-number facts, serial-port and LCD
 * settings, the task table, user services drawn from the installed shell, the time zone and the
 * recovery hash. These settings are process-wide statics, so most tests set a value back before
 * ending, several in finally blocks, so that later tests see the settings as they were.
 */
package com.fenlavan.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Test;

import com.fenlavan.shell.DefaultTINIShell;
import com.fenlavan.shell.TINIShell;

/** TINIOS's services on the stand-in board, and the shell services through DefaultTINIShell. */
public class TINIOSTest
{
    @Test
    public void rebootDoesWhatWasRequested()
    {
        TINIOS.blastHeapOnReboot(TINIOS.BLAST_ALL);
        TINIOS.disablePowerFailRecovery();
        assertFalse(natives.com.fenlavan.system.TINIOS.powerFailRecovery());
        TINIOS.reboot();
        assertEquals(TINIOS.MASTER_ERASE_OCCURRED | TINIOS.HEAP_CLEAR_OCCURRED, TINIOS.getBootState());
        assertTrue(natives.com.fenlavan.system.TINIOS.powerFailRecovery());
        // The second reboot asks only for BLAST_HEAP and reports only HEAP_CLEAR_OCCURRED, so the
        // BLAST_ALL request was not kept past the first reboot.
        TINIOS.blastHeapOnReboot(TINIOS.BLAST_HEAP);
        TINIOS.reboot();
        assertEquals(TINIOS.HEAP_CLEAR_OCCURRED, TINIOS.getBootState());
    }

    @Test
    public void watchdogIsFedWithItsTimeout() throws Exception
    {
        TINIOS.setWatchdogTimeout(60000);
        // This is the deadline set by the timeout alone, before any feed.
        long first = natives.com.fenlavan.system.TINIOS.watchdogDeadline();
        Thread.sleep(20);
        TINIOS.feedWatchdog();
        // The time is taken after the feed, so the expected deadline is about fed + 60000,
        // allowing 1 s of slack.
        long fed = System.currentTimeMillis();
        assertTrue(natives.com.fenlavan.system.TINIOS.watchdogDeadline() > first);
        assertTrue(Math.abs(natives.com.fenlavan.system.TINIOS.watchdogDeadline() - (fed + 60000)) < 1000);
        // The timeout is put back to 0 so that the 60 s setting does not stay on the shared
        // statics.
        TINIOS.setWatchdogTimeout(0);
    }

    @Test
    public void systemFactsAndSerialNumber()
    {
        assertTrue(TINIOS.getFreeRAM() > 0);
        assertTrue(TINIOS.uptimeMillis() > 0);
        // The firmware and hardware versions are expected to be the JVM's java.vm.version and
        // os.arch properties.
        assertEquals(System.getProperty("java.vm.version"), TINIOS.getTINIOSFirmwareVersion());
        assertEquals(System.getProperty("os.arch"), TINIOS.getTINIHWVersion());
        // the 8 bytes, CRC first and family code last
        String text = TINIOS.getTINISerialNumber();
        byte[] id = natives.com.fenlavan.system.TINIOS.serialNumber();
        assertEquals(16, text.length());
        // The text holds the bytes in reverse order, two hex digits each: characters 0-1 are id[7]
        // and characters 14-15 are id[0], so 8 bytes give the 16 characters checked above.
        for (int i = 0; i < 8; i++)
            assertEquals(id[7 - i] & 0xFF, Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16));
    }

    @Test
    public void serialPortSetUpReadsBack() throws Exception
    {
        // With no argument the call enables port 1, and the boolean form with false disables it
        // again.
        TINIOS.enableSerialPort1();
        assertTrue(natives.com.fenlavan.system.TINIOS.serial1Enabled());
        TINIOS.enableSerialPort1(false);
        assertFalse(natives.com.fenlavan.system.TINIOS.serial1Enabled());
        TINIOS.setRTSCTSFlowControlEnable(1, true);
        assertTrue(TINIOS.getRTSCTSFlowControlEnable(1));
        // RTS/CTS is kept per port, so turning it on for port 1 leaves port 0 off.
        assertFalse(TINIOS.getRTSCTSFlowControlEnable(0));
        TINIOS.setRTSCTSFlowControlEnable(1, false);

        TINIOS.setExternalSerialPortEnable(3, true);
        TINIOS.setExternalSerialPortAddress(3, 0x012345);
        assertTrue(TINIOS.getExternalSerialPortEnable(3));
        // Enabling port 3 leaves port 2 off, so each external port has its own enable flag.
        assertFalse(TINIOS.getExternalSerialPortEnable(2));
        assertEquals(0x012345, TINIOS.getExternalSerialPortAddress(3));
        // Port 3's flag and address are put back to off and 0 so that other tests do not see this
        // setup.
        TINIOS.setExternalSerialPortEnable(3, false);
        TINIOS.setExternalSerialPortAddress(3, 0);
        assertFalse(TINIOS.getExternalSerialPortEnable(3));

        TINIOS.setExternalSerialPortSearchEnable(true);
        assertTrue(TINIOS.getExternalSerialPortSearchEnable());
        TINIOS.setExternalSerialPortSearchEnable(false);
        assertFalse(TINIOS.getExternalSerialPortSearchEnable());

        TINIOS.setIrDAClockPinState(true);
        assertTrue(natives.com.fenlavan.system.TINIOS.irdaClockPin());
        TINIOS.setIrDAClockPinState(false);

        try
        {
            // Port 1 is not an external port, so the getter must refuse it with
            // IllegalArgumentException rather than return a flag.
            TINIOS.getExternalSerialPortEnable(1);
            fail("port 1 is not external");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void lcdAddressAndMessageSwitches()
    {
        int lcd = TINIOS.getLCDAddress();
        TINIOS.setLCDAddress(0x380000);
        assertEquals(0x380000, TINIOS.getLCDAddress());
        TINIOS.setLCDAddress(lcd);

        // a set bit turns a message source off: bit 0 serial boot messages, bit 1 debug messages
        TINIOS.setSerialBootMessagesState(false);
        TINIOS.setDebugMessagesState(false);
        // Both sources off sets bits 0 and 1, which gives 3.
        assertEquals(3, natives.com.fenlavan.system.TINIOS.sys_getDebugMessageStateNative());
        assertFalse(TINIOS.getSerialBootMessagesState());
        TINIOS.setSerialBootMessagesState(true);
        // Turning serial boot messages back on clears bit 0, so 3 becomes 2.
        assertEquals(2, natives.com.fenlavan.system.TINIOS.sys_getDebugMessageStateNative());
        assertTrue(TINIOS.getSerialBootMessagesState());
        TINIOS.setDebugMessagesState(true);
        // Debug messages on clears bit 1 as well, which leaves 0.
        assertEquals(0, natives.com.fenlavan.system.TINIOS.sys_getDebugMessageStateNative());

        TINIOS.setConsoleOutputEnabled(false);
        assertFalse(TINIOS.isConsoleOutputEnabled());
        // Console output ends enabled, the state the other tests expect.
        TINIOS.setConsoleOutputEnabled(true);
        assertTrue(TINIOS.isConsoleOutputEnabled());
    }

    @Test
    public void taskTable()
    {
        int me = TINIOS.getTaskID();
        assertTrue(TINIOS.isCurrentTaskInit());
        // The native side adds a task named worker owned by 5 and returns its id.
        int other = natives.com.fenlavan.system.TINIOS.startTask("worker", 5);
        try
        {
            // Table entries read "id: name", and the first entry is the calling task's.
            assertTrue(Arrays.asList(TINIOS.getTaskTable()).contains(other + ": worker"));
            assertTrue(Arrays.asList(TINIOS.getTaskTable()).get(0).startsWith(me + ": "));
            // Only two tasks exist, listed in id order, so the worker gets id 2.
            assertArrayEquals(new int[] {me, other}, TINIOS.getTaskTableIDs());
            assertTrue(TINIOS.isTaskRunning(other));
            assertEquals(5, TINIOS.getOwnerIDByTaskID(other));
            // tasks 1 and 2 are the init tasks: the admin takes them over
            assertEquals(2, other);
            TINIOS.lockInitProcesses();
            assertEquals(0x80, TINIOS.getOwnerIDByTaskID(other));
        }
        finally
        {
            // The worker is killed in finally, so the table drops back to one task even when an
            // assertion fails.
            TINIOS.killTask(other);
        }
        assertFalse(TINIOS.isTaskRunning(other));
        assertEquals(1, TINIOS.getTaskTableIDs().length);
    }

    /** A shell whose current user can be switched; the rest is the default shell's. */
    private static class SwitchingShell extends DefaultTINIShell
    {
        /**
         * It starts as 0x80, root's uid, so the shell counts as an admin until a test changes this
         * field.
         */
        byte uid = (byte) 0x80;

        public byte getCurrentUID()
        {
            return uid;
        }
    }

    @Test
    public void shellServicesOfTheDefaultShell()
    {
        assertTrue(TINIOS.getShell() instanceof DefaultTINIShell);
        assertTrue(TINIOS.isCurrentUserAdmin());
        assertEquals((byte) 0x80, TINIOS.getCurrentUID());
        assertEquals("root", TINIOS.getCurrentUserName());
        assertEquals("root", TINIOS.getUserNameByUID((byte) 0x80));
        assertNull(TINIOS.getUserNameByUID((byte) 7));
        assertEquals(0x80, TINIOS.getUIDByUserName("root"));
        assertFalse(TINIOS.isAdmin((byte) 5));
        // The default shell maps the key "current directory" to the JVM's user.dir.
        assertEquals(System.getProperty("user.dir"), TINIOS.getFromCurrentEnvironment("current directory"));
        // For the default shell, the current and system environments are the same object.
        assertSame(TINIOS.getCurrentEnvironment(), TINIOS.getSystemEnvironment());
        // Root logs in with an empty password and gets 0x80. A wrong password or an unknown name
        // gives -1.
        assertEquals(0x80, TINIOS.login("root", ""));
        assertEquals(-1, TINIOS.login("root", "secret"));
        assertEquals(-1, TINIOS.login("guest", ""));
    }

    @Test
    public void onlyAnAdminSetsTheShell()
    {
        // The shell installed now is kept so the finally block can put it back.
        TINIShell original = TINIOS.getShell();
        SwitchingShell other = new SwitchingShell();
        TINIOS.setShell(other);
        try
        {
            assertSame(other, TINIOS.getShell());
            // A null shell is ignored, and the installed shell stays in place.
            TINIOS.setShell(null);
            assertSame(other, TINIOS.getShell());
            // Uid 5 is no admin, so from here setShell must throw SecurityException.
            other.uid = 5;
            assertFalse(TINIOS.isCurrentUserAdmin());
            try
            {
                TINIOS.setShell(original);
                fail("a user who is no admin set the shell");
            }
            catch (SecurityException expected)
            {
            }
        }
        finally
        {
            // Root is restored first, because otherwise the setShell call below would throw from
            // inside finally.
            other.uid = (byte) 0x80;
            TINIOS.setShell(original);
        }
        assertSame(original, TINIOS.getShell());
    }

    @Test
    public void timeZoneIsStored()
    {
        // The JVM default zone and the user.timezone property are saved, because setTimeZone
        // changes both.
        TimeZone zone = TimeZone.getDefault();
        String property = System.getProperty("user.timezone");
        try
        {
            // "+5" is stored as "5" and moves the default zone to a raw offset of 5 × 3600 × 1000
            // = 18,000,000 ms.
            TINIOS.setTimeZone("+5");
            assertEquals("5", TINIOS.getTimeZone());
            assertEquals(5 * 3600 * 1000, TimeZone.getDefault().getRawOffset());
            TINIOS.setTimeZone("EST");
            assertEquals("EST", TINIOS.getTimeZone());
            assertEquals("EST", System.getProperty("user.timezone"));
            try
            {
                TINIOS.setTimeZone("XYZ");
                fail("an unknown zone was taken");
            }
            catch (IllegalArgumentException expected)
            {
            }
            assertEquals("EST", TINIOS.getTimeZone());
        }
        finally
        {
            // The native time-zone call is given an empty array as part of undoing the stored
            // zone, before the JVM default is restored.
            natives.com.fenlavan.system.TINIOS.getSetTimeZoneNative(true, new byte[0]);
            TimeZone.setDefault(zone);
            // A property that was absent before is removed rather than set, so the JVM is left as
            // it was found.
            if (property == null)
                System.getProperties().remove("user.timezone");
            else
                System.setProperty("user.timezone", property);
        }
    }

    @Test
    public void recoveryHashIsKept()
    {
        byte[] hash = new byte[20];
        for (int i = 0; i < 20; i++)
            hash[i] = (byte) (i * 13);
        TINIOS.setRecoveryHash(hash);
        byte[] read = new byte[20];
        // The getter fills the caller's array and returns true when a hash is present.
        assertTrue(TINIOS.getRecoveryHash(read));
        assertArrayEquals(hash, read);
    }
}
