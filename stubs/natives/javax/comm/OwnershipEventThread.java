/*
 * Stand-in for the board: the firmware's port ownership events and owner names. A thread registers
 * for a port's events, each event fired on the port is queued for every thread registered there, and
 * a waiting thread takes the next one. Natives of javax.comm.OwnershipEventThread route here.
 */
package natives.javax.comm;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import natives.com.fenlavan.comm.SerialDevice;

public class OwnershipEventThread
{
    private static final int REGISTER = 0, UNREGISTER = 1, FIRE = 2, WAIT = 4, SET_OWNER = 5,
            GET_OWNER = 6;

    /** Per port: each registered thread's queue of events not yet taken. */
    @SuppressWarnings("unchecked")
    private static final Map<Thread, ArrayDeque<Integer>>[] registered = new Map[4];

    static
    {
        for (int i = 0; i < registered.length; i++)
            registered[i] = new HashMap<>();
    }

    public static synchronized int CommPortIdentifier_DeviceIOControl(int function, byte[] buf,
            byte[] retbuf)
    {
        int port = buf[0];
        if (port < 0 || port >= registered.length)
            return -1;
        Map<Thread, ArrayDeque<Integer>> threads = registered[port];
        switch (function)
        {
        case REGISTER:
            threads.put(Thread.currentThread(), new ArrayDeque<Integer>());
            return 0;
        case UNREGISTER:
            threads.remove(Thread.currentThread());
            return 0;
        case FIRE:
            // the event travels as a signed byte, so the wake-up event -1 stays -1
            for (ArrayDeque<Integer> q : threads.values())
                q.add((int) buf[1]);
            OwnershipEventThread.class.notifyAll();
            return 0;
        case WAIT:
            ArrayDeque<Integer> q = threads.get(Thread.currentThread());
            if (q == null)
                return -1;
            while (q.isEmpty())
            {
                try
                {
                    OwnershipEventThread.class.wait();
                }
                catch (InterruptedException e)
                {
                    return -1;
                }
            }
            return q.remove();
        case SET_OWNER:
            SerialDevice.setOwnerName(port, new String(retbuf, java.nio.charset.StandardCharsets.ISO_8859_1));
            return 0;
        case GET_OWNER:
            byte[] name = SerialDevice.ownerName(port).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            int n = Math.min(name.length, retbuf.length);
            System.arraycopy(name, 0, retbuf, 0, n);
            return n;
        default:
            return -1;
        }
    }

    /** Stand-in access: how many threads are registered for the port's events. */
    public static synchronized int listeners(int port)
    {
        return registered[port].size();
    }
}
