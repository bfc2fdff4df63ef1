/*
 * Sets up two controllers with the same filters, sends three frames from one and checks which the
 * other receives, then checks the error reasons once one side is closed.
 */
package com.fenlavan.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Two CAN controllers on the stand-in's one bus. */
public class CanBusTest
{
    private static CanBus controller(byte port) throws CanBusException
    {
        CanBus c = new CanBus(port);
        c.setBaudRatePrescaler(4);
        c.setTSEG1(13);
        c.setTSEG2(2);
        // Center 1 matches 11-bit IDs under mask 0x7F0: 0x125 & 0x7F0 is 0x120 and matches, while
        // 0x135 gives 0x130 and does not.
        c.set11BitMessageCenterArbitrationID(1, 0x120);
        c.set11BitGlobalIDMask(0x7F0);
        c.setMessageCenterMessageIDMaskEnable(1, true);
        c.setMessageCenterRXMode(1);
        c.enableMessageCenter(1);
        // Center 2 takes only the 29-bit ID 0x1ABCDEF.
        c.set29BitMessageCenterArbitrationID(2, 0x1ABCDEF);
        c.setMessageCenterRXMode(2);
        c.enableMessageCenter(2);
        c.enableController();
        return c;
    }

    @Test
    public void framesBetweenTwoControllers() throws Exception
    {
        CanBus c0 = controller(CanBus.CANBUS0);
        CanBus c1 = controller(CanBus.CANBUS1);
        try
        {
            CanFrame f = new CanFrame();
            assertFalse(c1.receivePoll(f));
            c0.sendDataFrame(0x125, false, new byte[] { 1, 2, 3 });
            c0.sendDataFrame(0x135, false, new byte[] { 9 });
            c0.sendRemoteFrameRequest(0x1ABCDEF, true, new byte[] { 7, 8 });
            // Of the three frames sent, the 0x135 one fits no center, so two are expected.
            assertEquals(2, c1.receiveFramesAvailable());
            c1.receive(f);
            assertEquals(0x125, f.ID);
            assertFalse(f.extendedID || f.remoteFrameRequest);
            assertEquals(1, f.messageCenter);
            assertEquals(3, f.length);
            // data can be longer than length, so only the first length bytes are compared.
            assertArrayEquals(new byte[] { 1, 2, 3 }, java.util.Arrays.copyOf(f.data, 3));
            assertTrue(c1.receivePoll(f));
            assertEquals(0x1ABCDEF, f.ID);
            assertTrue(f.extendedID && f.remoteFrameRequest);
            assertEquals(2, f.messageCenter);
            assertArrayEquals(new byte[] { 7, 8 }, java.util.Arrays.copyOf(f.data, f.length));
            assertFalse(c1.receivePoll(f));

            c1.close();
            // After c1 closes, sending from c0 is expected to fail with reason 3 and sending from
            // the closed c1 with reason 9.
            expectReason(3, c0);
            expectReason(9, c1);
        }
        finally
        {
            c0.close();
            c1.close();
        }
    }

    private static void expectReason(int reason, CanBus c)
    {
        // Passes only if the send throws CanBusException carrying the given reason.
        try
        {
            c.sendDataFrame(0x125, false, new byte[0]);
            fail();
        }
        catch (CanBusException e)
        {
            assertEquals(reason, e.getReason());
        }
    }
}
