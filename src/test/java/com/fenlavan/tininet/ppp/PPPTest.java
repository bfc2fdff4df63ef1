/*
 * Checks a PPP interface object through its life. Each test gets a fresh PPP from create. The
 * After method then stops its event thread, waits up to two seconds for it to end and frees the
 * interface wrapper, so every test must leave the object where those three calls can still run.
 * The tests cover option setters read back through getters, entering and removing an interface in
 * the TININet table, an up, close and down cycle over serial1 followed through the event queue,
 * and stopping the event thread alone.
 */
package com.fenlavan.tininet.ppp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fenlavan.tininet.TININet;

/** A PPP interface on the stand-in's PPP natives, over serial1. */
public class PPPTest
{
    private PPP ppp;
    /**
     * Filled by the listener in upOverSerial1ThenCloseAndDown and drained by await, which discards
     * any event whose type it is not waiting for.
     */
    private final LinkedBlockingQueue<PPPEvent> events = new LinkedBlockingQueue<>();

    @Before
    public void create()
    {
        ppp = new PPP();
    }

    @After
    public void free() throws InterruptedException
    {
        // The thread is asked to stop before join, and the wrapper is freed only after the join
        // has returned or timed out.
        ppp.stopPPPThread();
        ppp.join(2000);
        ppp.freeInterfaceWrapper();
    }

    @Test
    public void optionsSetAndReadBack() throws Exception
    {
        ppp.setACCM(0x000A0000);
        ppp.setAuthenticate(true);
        ppp.setLocalAddress(new byte[] {10, 0, 0, 1});
        ppp.setRemoteAddress(new byte[] {10, 0, 0, 2});
        ppp.setMaxConfig(4);
        // The asserts below expect getMaxConfig to stay 4 after this call, and getRestartPeriod to
        // stay 7 after setRestartPeriod(0).
        ppp.setMaxConfig(21);
        ppp.setMaxFailure(3);
        ppp.setMaxTerminate(2);
        ppp.setRestartPeriod(7);
        ppp.setRestartPeriod(0);
        ppp.setPassive(true);
        ppp.setXonXoffEscape(true);
        ppp.setUsername("board");
        ppp.setPassword("secret");
        assertEquals(0x000A0000, ppp.getACCM());
        assertTrue(ppp.getAuthenticate());
        assertArrayEquals(new byte[] {10, 0, 0, 1}, ppp.getLocalAddress());
        assertArrayEquals(new byte[] {10, 0, 0, 2}, ppp.getRemoteAddress());
        assertEquals(4, ppp.getMaxConfig());
        assertEquals(3, ppp.getMaxFailure());
        assertEquals(2, ppp.getMaxTerminate());
        assertEquals(7, ppp.getRestartPeriod());
        assertTrue(ppp.getPassive());
        assertTrue(ppp.getXonXoffEscape());
        // The values given to setUsername and setPassword come back through getPeerID and
        // getPeerPassword.
        assertEquals("board", ppp.getPeerID());
        assertEquals("secret", ppp.getPeerPassword());
        ppp.authenticate(false);
        assertFalse(ppp.getAuthenticate());
    }

    @Test
    public void addInterfaceAndRemoveInterface()
    {
        ppp.setLocalAddress(new byte[] {(byte) 192, (byte) 168, 5, 1});
        // Making ppp0 the default interface is what lets the no-argument getIPAddress below report
        // its address.
        ppp.setDefaultInterface(true);
        ppp.addInterface("ppp0");
        try
        {
            assertEquals("192.168.5.1", TININet.getIPAddress("ppp0"));
            // The test never sets a mask, so this is the one addInterface is expected to give.
            assertEquals("255.255.255.0", TININet.getSubnetMask("ppp0"));
            assertEquals("192.168.5.1", TININet.getIPAddress());
            byte[] info = new byte[27];
            // getInterfaceInfo fills the 27-byte record for index i and returns false past the
            // last entry. The match needs bytes 0 to 3 to spell ppp0 and byte 4 to be zero, so a
            // longer name that starts with ppp0 is not taken.
            for (int i = 0; TININet.getInterfaceInfo(i, info); i++)
                if (new String(info, 0, 4).equals("ppp0") && info[4] == 0)
                {
                    assertEquals(67, info[20]);
                    assertEquals(2, info[21]);
                    // Returning here still runs the finally block, so ppp0 is removed whether the
                    // test passes or fails.
                    return;
                }
            fail("ppp0 is not in the interface table");
        }
        finally
        {
            ppp.removeInterface("ppp0");
            assertEquals("", TININet.getIPAddress("ppp0"));
        }
    }

    /**
     * Each poll waits up to five seconds for the next event. The first event of the wanted type
     * must carry NONE as its last error. Earlier events of other types are dropped, and one poll
     * that times out fails the test.
     */
    private void await(int type) throws InterruptedException
    {
        for (PPPEvent e; (e = events.poll(5, TimeUnit.SECONDS)) != null;)
            if (e.getEventType() == type)
            {
                assertEquals(PPPEvent.NONE, e.getLastError());
                return;
            }
        throw new AssertionError("no event " + type);
    }

    @Test
    public void upOverSerial1ThenCloseAndDown() throws Exception
    {
        SerialPort port = (SerialPort) CommPortIdentifier.getPortIdentifier("serial1").open("ppp", 0);
        PPPEventListener listener = events::add;
        ppp.addEventListener(listener);
        try
        {
            // Each step waits for its event before the next call, so close runs only on a link
            // that is up and down only on one that is closed.
            ppp.up(port);
            await(PPPEvent.UP);
            ppp.close();
            await(PPPEvent.CLOSED);
            ppp.down();
            await(PPPEvent.STOPPED);
        }
        finally
        {
            // The listener is removed before the port is closed, and both happen even when an
            // await fails.
            ppp.removeEventListener(listener);
            port.close();
        }
    }

    @Test
    public void stoppingTheEventThread() throws Exception
    {
        // After still calls stopPPPThread and join again, this time on a thread that has already
        // ended.
        ppp.stopPPPThread();
        ppp.join(2000);
        assertFalse(ppp.isAlive());
    }
}
