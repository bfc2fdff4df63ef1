/*
 * Exercises serial0 as a javax.comm SerialPort, which is opened by name as owner "test" before
 * each test and closed afterwards so ownership is released between tests. The natives SerialDevice
 * for port 0 acts as the far end of the line: it sends bytes and breaks, sets modem lines and
 * reports what the port sent. The tests cover transfer in both directions, receive threshold and
 * timeout, line parameters, flow control, modem-line events, replacing the listener, breaks and
 * the input buffer size.
 */
package com.fenlavan.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import natives.com.fenlavan.comm.SerialDevice;

/** serial0 opened through javax.comm, with the stand-in's far end of the line. */
public class TINISerialPortTest
{
    private final SerialDevice far = SerialDevice.port(0);
    private SerialPort port;
    private InputStream in;
    private OutputStream out;

    @Before
    public void open() throws Exception
    {
        // The cast holds only if the identifier for serial0 hands out a SerialPort.
        port = (SerialPort) CommPortIdentifier.getPortIdentifier("serial0").open("test", 0);
        in = port.getInputStream();
        out = port.getOutputStream();
    }

    @After
    public void close()
    {
        // Closing makes the identifier forget its owner, so the next test's open does not find the
        // port owned.
        port.close();
    }

    /** Sends data from the far end after a delay. */
    private void sendLater(final String data)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    // The delay lets the reader block first, so the read has to wait for the data.
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                }
                far.send(data.getBytes());
            }
        }.start();
    }

    private static String read(InputStream in, int len) throws Exception
    {
        byte[] b = new byte[len];
        int n = in.read(b, 0, len);
        // An end-of-stream result of -1 becomes an empty string instead of a negative length.
        return new String(b, 0, Math.max(n, 0));
    }

    @Test(timeout = 5000)
    public void bytesBothWays() throws Exception
    {
        out.write("hello\r\n".getBytes());
        assertEquals("hello\r\n", far.sent());
        far.send("hi".getBytes());
        // Both bytes wait unread; the single-byte read takes 'h', and the array read gets only the
        // remaining 'i' though it asks for 8.
        assertEquals(2, in.available());
        assertEquals('h', in.read());
        assertEquals("i", read(in, 8));
    }

    @Test(timeout = 5000)
    public void thresholdAndTimeout() throws Exception
    {
        // With a threshold of 3 and no timeout, "ab" alone is not enough, so the read blocks until
        // "c" arrives about 100 ms later.
        port.enableReceiveThreshold(3);
        assertTrue(port.isReceiveThresholdEnabled());
        assertFalse(port.isReceiveTimeoutEnabled());
        far.send("ab".getBytes());
        sendLater("c");
        assertEquals("abc", read(in, 8));

        // Only one byte arrives now, so with the 100 ms timeout the read returns "d" after the
        // timeout runs out; the check allows 10 ms of slack.
        port.enableReceiveTimeout(100);
        assertTrue(port.isReceiveTimeoutEnabled());
        far.send("d".getBytes());
        long start = System.currentTimeMillis();
        assertEquals("d", read(in, 8));
        assertTrue(System.currentTimeMillis() - start >= 90);

        try
        {
            // A negative threshold is refused, and the assertion after shows the threshold stays
            // at 3.
            port.enableReceiveThreshold(-1);
            fail();
        }
        catch (UnsupportedCommOperationException expected)
        {
        }
        assertEquals(3, port.getReceiveThreshold());
        // Disabling the threshold leaves the timeout enabled.
        port.disableReceiveThreshold();
        assertFalse(port.isReceiveThresholdEnabled());
        assertTrue(port.isReceiveTimeoutEnabled());
    }

    @Test(timeout = 5000)
    public void readsWithoutThresholdOrTimeout() throws Exception
    {
        // With neither a threshold nor a timeout, a read returns the bytes already waiting and
        // blocks only while none are there.
        port.disableReceiveThreshold();
        far.send("abc".getBytes());
        assertEquals("abc", read(in, 16));
        sendLater("xyz");
        assertEquals("xyz", read(in, 16));

        sendLater("q");
        assertEquals('q', in.read());
        new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(100);
                    // Closing the stream from another thread has to wake the read that is blocked
                    // below.
                    in.close();
                }
                catch (Exception e)
                {
                }
            }
        }.start();
        assertEquals("a read ended by a closed stream gives no byte", -1, in.read());
    }

    @Test
    public void lineParameters() throws Exception
    {
        port.setSerialPortParams(9600, SerialPort.DATABITS_7, SerialPort.STOPBITS_1, SerialPort.PARITY_EVEN);
        assertEquals(9600, port.getBaudRate());
        assertEquals(SerialPort.DATABITS_7, port.getDataBits());
        assertEquals(SerialPort.STOPBITS_1, port.getStopBits());
        assertEquals(SerialPort.PARITY_EVEN, port.getParity());
        try
        {
            // Five data bits are refused, and the earlier seven data bits stay in force.
            port.setSerialPortParams(9600, SerialPort.DATABITS_5, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            fail();
        }
        catch (UnsupportedCommOperationException expected)
        {
        }
        assertEquals(SerialPort.DATABITS_7, port.getDataBits());
        // Ends with 115200 baud, 8 data bits, one stop bit and no parity.
        port.setSerialPortParams(115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
    }

    @Test(timeout = 5000)
    public void flowControlHoldsOutput() throws Exception
    {
        port.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_OUT);
        assertEquals(SerialPort.FLOWCONTROL_RTSCTS_OUT, port.getFlowControlMode());
        try
        {
            // Under outgoing RTS/CTS flow control a low CTS at the far end holds the byte back,
            // and raising CTS lets it through; the finally block turns flow control off even when
            // an assertion fails.
            far.setLine(SerialPortEvent.CTS, false);
            out.write('x');
            assertEquals("", far.sent());
            far.setLine(SerialPortEvent.CTS, true);
            assertEquals("x", far.sent());
        }
        finally
        {
            port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
        }
    }

    /** Collects serial events. */
    static class Events implements SerialPortEventListener
    {
        /**
         * Events arrive on another thread, and the blocking queue hands them to the test; next
         * returns null after two seconds without an event, so a missing event fails at the first
         * call on it.
         */
        final LinkedBlockingQueue<SerialPortEvent> queue = new LinkedBlockingQueue<SerialPortEvent>();

        public void serialEvent(SerialPortEvent ev)
        {
            queue.add(ev);
        }

        SerialPortEvent next() throws InterruptedException
        {
            return queue.poll(2, TimeUnit.SECONDS);
        }
    }

    @Test(timeout = 10000)
    public void modemLinesAndTheirEvents() throws Exception
    {
        // DTR and RTS set here show at the far end, and CD raised at the far end shows at the port
        // together with CTS.
        port.setDTR(false);
        port.setRTS(true);
        assertFalse(far.dtr());
        assertTrue(far.rts() && port.isRTS());
        far.setLine(SerialPortEvent.CD, true);
        assertTrue(port.isCD() && port.isCTS());

        Events events = new Events();
        port.addEventListener(events);
        port.notifyOnCTS(true);
        port.notifyOnDSR(true);
        port.notifyOnRingIndicator(true);
        port.notifyOnCarrierDetect(true);
        int[] lines = { SerialPortEvent.CTS, SerialPortEvent.DSR, SerialPortEvent.RI, SerialPortEvent.CD };
        // These are the line values before the loop. Each pass flips one line, expects an event
        // carrying the old value, the new value and the port as source, then flips the line back
        // and expects a second event of the same type.
        boolean[] before = { true, true, false, true };
        for (int i = 0; i < lines.length; i++)
        {
            far.setLine(lines[i], !before[i]);
            SerialPortEvent e = events.next();
            assertEquals(lines[i], e.getEventType());
            assertEquals(before[i], e.getOldValue());
            assertEquals(!before[i], e.getNewValue());
            assertEquals(port, e.getSource());
            far.setLine(lines[i], before[i]);
            assertEquals(lines[i], events.next().getEventType());
        }
        // Lowers CD again, since it was raised at the start of the test.
        far.setLine(SerialPortEvent.CD, false);
    }

    @Test(timeout = 10000)
    public void listenerRemovedAndAddedAgainAndBreak() throws Exception
    {
        Events first = new Events();
        port.addEventListener(first);
        port.notifyOnDataAvailable(true);
        far.send("a".getBytes());
        assertEquals(SerialPortEvent.DATA_AVAILABLE, first.next().getEventType());
        // Reading the byte keeps it from staying in the input.
        in.read();

        // After the first listener is removed and a second one is added, the break from the far
        // end must reach only the second.
        port.removeEventListener();
        Events second = new Events();
        port.addEventListener(second);
        port.notifyOnBreakInterrupt(true);
        far.sendBreak();
        assertEquals(SerialPortEvent.BI, second.next().getEventType());
        assertTrue(first.queue.isEmpty());

        port.sendBreak(20);
        // The far end reports the length of the break it saw.
        assertEquals(20, far.takeBreak());
    }

    @Test(timeout = 5000)
    public void bufferSizes() throws Exception
    {
        port.setInputBufferSize(16);
        try
        {
            assertEquals(16, port.getInputBufferSize());
            assertEquals(1024, port.getOutputBufferSize());
            far.send(new byte[20]);
            // Twenty bytes sent into a 16-byte input buffer leave only 16 available.
            assertEquals("the rest overran the buffer", 16, in.available());
            in.read(new byte[16], 0, 16);
        }
        finally
        {
            // Sets the input buffer back to 1024, the size the output buffer reports, so later
            // tests do not start with 16 bytes.
            port.setInputBufferSize(1024);
        }
    }
}
