/*
 * Stand-in for the board: the firmware's PPP interfaces, without the PPP protocol itself. There are
 * four interface slots, one a serial port. Each keeps its options (ACCM, MRU, restart period in ms,
 * retry limits and idle timeout as numbers; authentication, default route, passive, proxy ARP, dial
 * on demand and XON/XOFF escaping as flags; local and remote address, user name and password as
 * bytes; the user name and password are the peer ID and password read back), the serial port it runs
 * over, its link state and its event queue. Up brings the link up when its serial port is active (a
 * port an application has open, activated), and fails with a timeout otherwise; open starts a raw
 * link; close closes a link that is not down; down takes it down. Each posts its event (type in the
 * low byte, error in bits 16-23) while event polling is on; stopping the event thread, or freeing
 * the slot, posts 0xff. Transmitters 0 and 1 are eth0's and the loopback's; slot n transmits through
 * 2 + n. Natives of com.fenlavan.tininet.ppp.PPP route here.
 */
package natives.com.fenlavan.tininet.ppp;

import java.util.LinkedList;

import natives.com.fenlavan.comm.TINISerialPort;

public class PPP
{
    /** Option codes, as the PPP class numbers them. */
    private static final int ACCM = 0, AUTHENTICATE = 1, MRU = 4, PASSWORD = 6, USERNAME = 7, RESTART_PERIOD = 10,
            MAX_CONFIG = 11, MAX_TERMINATE = 12, MAX_FAIL = 13;
    /** The options kept as bytes (local address, password, user name, remote address) and as flags. */
    private static final int BYTES = 1 << 3 | 1 << 6 | 1 << 7 | 1 << 9,
            FLAGS = 1 << 1 | 1 << 2 | 1 << 5 | 1 << 8 | 1 << 14 | 1 << 16;

    /** PPPEvent types and errors. */
    private static final int UP = 1, CLOSED = 2, STOPPED = 4, STARTING = 5, NONE = 0, TIME = 3, END = 0xff;

    private static final Slot[] slots = new Slot[4];
    private static boolean polling;

    private static final class Slot
    {
        final int[] numbers = new int[17];
        final byte[][] bytes = new byte[17][];
        int port = -1, state = STOPPED;
        boolean portActive;
        final LinkedList<Integer> events = new LinkedList<>();

        Slot()
        {
            numbers[ACCM] = 0xFFFFFFFF;
            numbers[MRU] = 1500;
            numbers[RESTART_PERIOD] = 3000;
            numbers[MAX_CONFIG] = 10;
            numbers[MAX_TERMINATE] = 2;
            numbers[MAX_FAIL] = 5;
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = new byte[(i == 3 || i == 9) ? 4 : 0];
        }
    }

    private static Slot slot(byte index)
    {
        if (index < 0 || index >= slots.length || slots[index] == null)
            throw new IllegalArgumentException("No PPP interface " + index);
        return slots[index];
    }

    /** Queues an event of the slot: while polling is on, or always for the end of the thread. */
    private static void post(Slot s, int event, int error)
    {
        if (polling || event == END)
        {
            s.events.add(event | error << 16);
            PPP.class.notifyAll();
        }
    }

    /** Posts a change of the link state. */
    private static void link(Slot s, int state, int error)
    {
        s.state = state;
        post(s, state, error);
    }

    public static synchronized byte PPPInitNative()
    {
        for (byte i = 0; i < slots.length; i++)
            if (slots[i] == null)
            {
                slots[i] = new Slot();
                return i;
            }
        throw new IllegalStateException("No free PPP interface");
    }

    public static synchronized void FreeInterfaceNative(byte index)
    {
        post(slot(index), END, NONE);
        slots[index] = null;
    }

    /** The next event of the slot, waiting for one; 0xff once the slot is gone. */
    public static synchronized int PPPWaitForEventNative(byte index)
    {
        Slot s = slots[index];
        if (s == null)
            return END;
        while (s.events.isEmpty())
        {
            try
            {
                PPP.class.wait();
            }
            catch (InterruptedException e)
            {
                return END;
            }
        }
        return s.events.removeFirst();
    }

    public static synchronized void PPPIOPollNative(boolean activate)
    {
        polling = activate;
    }

    public static synchronized void stopPPPThreadNative(byte index)
    {
        post(slot(index), END, NONE);
    }

    /** Sets a flag from booleanValue, an address or name from addressValue, a number from integerValue. */
    public static synchronized void setPPPOptionNative(byte option, boolean booleanValue, int integerValue,
            byte[] addressValue, byte index)
    {
        Slot s = slot(index);
        if ((BYTES & 1 << option) != 0)
            s.bytes[option] = addressValue.clone();
        else if ((FLAGS & 1 << option) != 0)
            s.numbers[option] = booleanValue ? 1 : 0;
        else
            s.numbers[option] = integerValue;
    }

    /** A number or flag (1 or 0) as the result; bytes go into data as far as it holds them, their count the result. */
    public static synchronized int getPPPOptionNative(byte option, byte[] data, byte index)
    {
        Slot s = slot(index);
        if ((BYTES & 1 << option) == 0)
            return s.numbers[option];
        byte[] value = s.bytes[option];
        if (data != null)
            System.arraycopy(value, 0, data, 0, Math.min(value.length, data.length));
        return value.length;
    }

    public static synchronized void PPPAuthenticateNative(boolean auth, byte index)
    {
        slot(index).numbers[AUTHENTICATE] = auth ? 1 : 0;
    }

    /** The peer ID (0) or password (1) into buffer, if not null, as far as it holds them; their length. */
    public static synchronized int getPeerIDPasswordNative(int which, byte[] buffer, byte index)
    {
        byte[] value = slot(index).bytes[which == 0 ? USERNAME : PASSWORD];
        if (buffer != null)
            System.arraycopy(value, 0, buffer, 0, Math.min(value.length, buffer.length));
        return value.length;
    }

    public static synchronized void setPortNumberNative(int port, byte index)
    {
        slot(index).port = port;
    }

    /** Activates or deactivates the slot's serial port; only an open one of serial0 to serial3 becomes active. */
    public static synchronized void PPPPortControlNative(boolean activate, byte index)
    {
        Slot s = slot(index);
        s.portActive = activate && s.port >= 0 && s.port <= 3 && TINISerialPort.getOwned(s.port) == 1;
    }

    public static synchronized void PPPUpNative(byte index)
    {
        Slot s = slot(index);
        link(s, STARTING, NONE);
        if (s.portActive)
            link(s, UP, NONE);
        else
            link(s, STOPPED, TIME);
    }

    public static synchronized void PPPOpenNative(byte index)
    {
        link(slot(index), STARTING, NONE);
    }

    public static synchronized void PPPCloseNative(byte index)
    {
        Slot s = slot(index);
        if (s.state != STOPPED && s.state != CLOSED)
            link(s, CLOSED, NONE);
    }

    public static synchronized void PPPDownNative(byte index)
    {
        link(slot(index), STOPPED, NONE);
    }

    public static synchronized int getTransmitter(byte index)
    {
        slot(index);
        return 2 + index;
    }
}
