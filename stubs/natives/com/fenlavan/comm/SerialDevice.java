/*
 * Stand-in for the board: the four serial ports' UARTs with their receive and transmit buffers,
 * line settings, flow control, modem lines, break, line events and ownership flag. The natives of
 * NativeComm, TINISerialPort, TININativeThread and CommPortIdentifier work on these. The far end of
 * each line (what a test, an example or a stand-in peer such as a modem would be) is reached through
 * the methods marked "far end".
 */
package natives.com.fenlavan.comm;

public class SerialDevice
{
    /** javax.comm serial event types, and the notify-mask bit that enables each (index = type). */
    static final int DATA_AVAILABLE = 1, OUTPUT_BUFFER_EMPTY = 2, CTS = 3, DSR = 4, RI = 5, CD = 6,
            OE = 7, PE = 8, FE = 9, BI = 10;
    private static final int[] NOTIFY_BIT = { 0, 128, 64, 2, 4, 16, 1, 32, 8, 128, 128 };

    /** javax.comm flow-control bits. */
    static final int RTSCTS_IN = 1, RTSCTS_OUT = 2, XONXOFF_IN = 4, XONXOFF_OUT = 8;
    private static final byte XON = 0x11, XOFF = 0x13;

    private static final SerialDevice[] ports = { new SerialDevice(), new SerialDevice(),
            new SerialDevice(), new SerialDevice() };

    /** A byte ring buffer. */
    static final class Ring
    {
        private byte[] buf;
        private int head, count;

        Ring(int capacity)
        {
            buf = new byte[capacity];
        }

        int size()
        {
            return count;
        }

        int capacity()
        {
            return buf.length;
        }

        boolean put(byte b)
        {
            if (count == buf.length)
                return false;
            buf[(head + count++) % buf.length] = b;
            return true;
        }

        byte take()
        {
            byte b = buf[head];
            head = (head + 1) % buf.length;
            count--;
            return b;
        }

        /** A new capacity; what is buffered is kept as far as it fits. */
        void resize(int capacity)
        {
            Ring r = new Ring(capacity);
            while (count > 0 && r.put(take()))
                ;
            buf = r.buf;
            head = 0;
            count = r.count;
        }
    }

    private final Ring received = new Ring(1024);
    private final Ring transmit = new Ring(1024);
    private final int[] events = new int[64];
    private int eventHead, eventCount, waiting, releases, stopRequests;

    /** The line settings as the natives set them: the data/stop/parity word, divisor, speed index. */
    int bits = 0x03, divisor = 2, speedIndex = 9, flowControl, fifoTrigger = 1, notifyMask;
    private boolean dtr = true, rts = true, cts = true, dsr = true, ri, cd;
    private boolean xoffReceived, xoffSent;
    private int lastBreak;
    boolean owned;
    private String ownerName;

    /** The port with the given number, 0 to 3. */
    public static SerialDevice port(int number)
    {
        return ports[number];
    }

    /** The ownership flag; releasing the port forgets its owner's name and its line events. */
    synchronized void setOwned(boolean value)
    {
        owned = value;
        if (!value)
        {
            ownerName = null;
            notifyMask = 0;
            eventCount = 0;
        }
    }

    /** The owner's name as the ownership natives keep it ("" if none). */
    public static String ownerName(int port)
    {
        synchronized (ports[port])
        {
            return (ports[port].ownerName == null) ? "" : ports[port].ownerName;
        }
    }

    public static void setOwnerName(int port, String name)
    {
        synchronized (ports[port])
        {
            ports[port].ownerName = name;
        }
    }

    // ---------------------------------------------------------------- the board's side

    /**
     * Reads into b: waits for all len bytes, for at most timeout ms when timed, else until they
     * came; stops early when the handle is closed. Returns the count, -1 if it was closed before any
     * byte came.
     */
    synchronized int read(int handle, byte[] b, int off, int len, int timeout, boolean timed)
    {
        long end = System.currentTimeMillis() + timeout;
        int n = 0;
        while (true)
        {
            while (n < len && received.size() > 0)
                b[off + n++] = received.take();
            if (xoffSent && received.size() <= received.capacity() / 2)
                xoffSent = !transmit.put(XON);
            notifyAll();
            if (n == len)
                return n;
            if (!NativeComm.io_isHandleOpen(handle))
                return (n > 0) ? n : -1;
            long left = end - System.currentTimeMillis();
            if (timed && left <= 0)
                return n;
            waitFor(timed ? left : 0);
        }
    }

    /** Queues len bytes of b for sending, waiting while the transmit buffer is full. */
    synchronized int write(int handle, byte[] b, int off, int len)
    {
        int n = 0;
        while (n < len)
        {
            if (!NativeComm.io_isHandleOpen(handle))
                return (n > 0) ? n : -1;
            if (transmit.put(b[off + n]))
                n++;
            else
                waitFor(0);
        }
        notifyAll();
        return n;
    }

    synchronized int available()
    {
        return received.size();
    }

    synchronized int inputBufferSize()
    {
        return received.capacity();
    }

    synchronized void setInputBufferSize(int size)
    {
        received.resize(size);
    }

    synchronized void setDTR(boolean on)
    {
        dtr = on;
        notifyAll();
    }

    synchronized void setRTS(boolean on)
    {
        rts = on;
        notifyAll();
    }

    synchronized boolean getDTR()
    {
        return dtr;
    }

    synchronized boolean getRTS()
    {
        return rts;
    }

    synchronized boolean line(int type)
    {
        return (type == CTS) ? cts : (type == DSR) ? dsr : (type == RI) ? ri : cd;
    }

    synchronized void setFlowControl(int mode)
    {
        flowControl = mode;
        notifyAll();
    }

    /** Holds the line in break for millis ms; the far end sees it. */
    void sendBreak(int millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
        }
        synchronized (this)
        {
            lastBreak = millis;
        }
    }

    /** Enables or disables notification for the event types whose bits are in mask. */
    synchronized void enableNotify(boolean enable, int mask)
    {
        notifyMask = enable ? (notifyMask | mask) : (notifyMask & ~mask);
    }

    /**
     * The next line event: type in the low byte, old value in bits 8-15, new value in bits 16-23.
     * Waits for one; returns 0 when released by stopEvents.
     */
    synchronized int waitEvent()
    {
        int release = releases;
        waiting++;
        while (eventCount == 0 && stopRequests == 0 && release == releases)
            waitFor(0);
        waiting--;
        if (release != releases)
            return 0;
        if (stopRequests > 0)
        {
            stopRequests--;
            return 0;
        }
        int e = events[eventHead];
        eventHead = (eventHead + 1) % events.length;
        eventCount--;
        return e;
    }

    /**
     * Releases the threads waiting in waitEvent, or if none is waiting the next one to wait, and
     * drops queued events.
     */
    synchronized void stopEvents()
    {
        if (waiting > 0)
            releases++;
        else
            stopRequests++;
        eventCount = 0;
        notifyAll();
    }

    private void post(int type, boolean oldValue, boolean newValue)
    {
        if ((notifyMask & NOTIFY_BIT[type]) == 0 || eventCount == events.length)
            return;
        events[(eventHead + eventCount++) % events.length] =
                type | (oldValue ? 0x100 : 0) | (newValue ? 0x10000 : 0);
        notifyAll();
    }

    private void waitFor(long millis)
    {
        try
        {
            wait(millis);
        }
        catch (InterruptedException e)
        {
        }
    }

    /** Whether the line lets the port's transmit buffer out to the far end now. */
    private boolean transmitting()
    {
        return !(((flowControl & RTSCTS_OUT) != 0 && !cts) || ((flowControl & XONXOFF_OUT) != 0 && xoffReceived));
    }

    // ---------------------------------------------------------------- far end

    /** Far end: sends bytes to the port. What does not fit its receive buffer is lost (overrun). */
    public synchronized void send(byte[] data)
    {
        for (int i = 0; i < data.length; i++)
            receive(data[i], 0);
    }

    /** Far end: sends one byte that arrives with a parity (PE) or framing (FE) error. */
    public synchronized void sendWithError(int value, int errorEvent)
    {
        receive((byte) value, errorEvent);
    }

    private void receive(byte b, int errorEvent)
    {
        if ((flowControl & XONXOFF_OUT) != 0 && (b == XON || b == XOFF))
        {
            xoffReceived = (b == XOFF);
            notifyAll();
            return;
        }
        if (!received.put(b))
        {
            post(OE, false, true);
            return;
        }
        if (errorEvent != 0)
            post(errorEvent, false, true);
        if ((flowControl & XONXOFF_IN) != 0 && !xoffSent && received.size() == received.capacity())
            xoffSent = transmit.put(XOFF);
        if (received.size() == fifoTrigger)
            post(DATA_AVAILABLE, false, true);
        notifyAll();
    }

    /**
     * Far end: takes what the port has sent and the line let through, waiting up to timeout ms for
     * the first byte. Returns the count, 0 if none came.
     */
    public synchronized int read(byte[] b, int off, int len, int timeout)
    {
        long end = System.currentTimeMillis() + timeout;
        while (transmit.size() == 0 || !transmitting())
        {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                return 0;
            waitFor(left);
        }
        int n = 0;
        while (n < len && transmit.size() > 0)
            b[off + n++] = transmit.take();
        if (transmit.size() == 0)
            post(OUTPUT_BUFFER_EMPTY, false, true);
        notifyAll();
        return n;
    }

    /** Far end: everything the port has sent that the line lets through now, as ISO-8859-1 text. */
    public synchronized String sent()
    {
        byte[] b = new byte[transmit.size()];
        return new String(b, 0, read(b, 0, b.length, 0), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** Far end: sets CTS, DSR, RI or CD (SerialPortEvent numbers 3-6) as the port sees it. */
    public synchronized void setLine(int type, boolean on)
    {
        boolean old = line(type);
        if (type == CTS)
            cts = on;
        else if (type == DSR)
            dsr = on;
        else if (type == RI)
            ri = on;
        else
            cd = on;
        if (old != on)
            post(type, old, on);
        notifyAll();
    }

    /** Far end: the port's DTR. */
    public synchronized boolean dtr()
    {
        return dtr;
    }

    /** Far end: the port's RTS; with RTS/CTS input flow control it drops while the buffer is full. */
    public synchronized boolean rts()
    {
        return rts && !((flowControl & RTSCTS_IN) != 0 && received.size() == received.capacity());
    }

    /** Far end: sends a break to the port. */
    public synchronized void sendBreak()
    {
        post(BI, false, true);
    }

    /** Far end: the length in ms of the last break the port sent, 0 if none; then forgotten. */
    public synchronized int takeBreak()
    {
        int b = lastBreak;
        lastBreak = 0;
        return b;
    }
}
