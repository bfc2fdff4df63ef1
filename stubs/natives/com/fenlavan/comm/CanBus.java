/*
 * Stand-in for the board: the two CAN controllers on one bus. Each keeps its open and enable state,
 * bit timing, acceptance masks, 15 message centres, receive queue and error counters. A frame sent by
 * one controller is acknowledged if another open, enabled controller with the same bit timing drives
 * the bus, and goes into the receive queue of each such controller whose enabled receive message
 * centre accepts its ID under the masks. Natives of com.fenlavan.comm.CanBus route here.
 */
package natives.com.fenlavan.comm;

import java.util.ArrayDeque;

public class CanBus
{
    private static final int BUSOFF = -1, ALREADY_OPEN = -3, NOT_OWNER = -4, FORMAT = -8, NO_ACK = -9,
            DISABLED = -14;

    /** A message centre. */
    private static final class Centre
    {
        boolean enabled, transmit, extended, writeOver, idMask, mediaMask;
        int id;
    }

    /** A controller. */
    private static final class Controller
    {
        boolean open, enabled, transmit;
        int prescaler, jumpWidth, samples, tseg1, tseg2;
        int mask11, mask29, mask15, mediaMask, mediaArbitration;
        Centre[] centres;
        ArrayDeque<com.fenlavan.comm.CanFrame> received;
        int receiveLimit, transmitLimit, txErrors, rxErrors;

        void reset()
        {
            enabled = false;
            transmit = true;
            prescaler = jumpWidth = samples = tseg1 = tseg2 = 1;
            mask11 = mask29 = mask15 = -1;
            mediaMask = mediaArbitration = 0;
            centres = new Centre[16];
            for (int i = 1; i < 16; i++)
                centres[i] = new Centre();
            received = new ArrayDeque<>();
            receiveLimit = transmitLimit = 255;
            txErrors = rxErrors = 0;
        }

        int bitTime()
        {
            return prescaler * (1 + tseg1 + tseg2);
        }

        /** The number of the enabled receive message centre that accepts the frame, or 0. */
        int accepting(com.fenlavan.comm.CanFrame f)
        {
            for (int i = 1; i < 16; i++)
            {
                Centre c = centres[i];
                int mask = !f.extendedID ? mask11 : (i == 15) ? mask15 : mask29;
                int media = ((f.data[0] & 0xFF) << 8) | (f.data[1] & 0xFF);
                if (c.enabled && !c.transmit && c.extended == f.extendedID
                        && (c.idMask ? ((f.ID ^ c.id) & mask) == 0 : f.ID == c.id)
                        && (!c.mediaMask || (f.length >= 2 && ((media ^ mediaArbitration) & mediaMask) == 0)))
                    return i;
            }
            return 0;
        }
    }

    private static final Controller[] bus = { new Controller(), new Controller() };

    static
    {
        for (int i = 0; i < bus.length; i++)
            bus[i].reset();
    }

    public static synchronized int canNative(int port, int command, int messageCenter,
            byte[] param, com.fenlavan.comm.CanFrame frame)
    {
        if (port < 0 || port >= bus.length)
            return NOT_OWNER;
        Controller c = bus[port];
        if (command == 0)
        {
            if (c.open)
                return ALREADY_OPEN;
            c.reset();
            c.open = true;
            return 0;
        }
        if (!c.open)
            return (command == 1) ? NOT_OWNER : DISABLED;
        Centre mc = (messageCenter >= 1 && messageCenter <= 15) ? c.centres[messageCenter] : null;
        if (command >= 20 && command <= 27 && mc == null)
            return FORMAT;
        int p0 = (param == null) ? 0 : param[0] & 0xFF;
        int p16 = (param == null) ? 0 : (p0 << 8) | (param[1] & 0xFF);
        int p32 = (param == null) ? 0 : (p16 << 16) | ((param[2] & 0xFF) << 8) | (param[3] & 0xFF);
        switch (command)
        {
        case 1: c.open = c.enabled = false; c.received.clear(); break;
        case 2: c.enabled = true; break;
        case 3: case 17: c.enabled = false; break;
        case 4: c.reset(); break;
        case 5: c.prescaler = p0; break;
        case 6: c.jumpWidth = p0; break;
        case 7: c.samples = p0; break;
        case 8: c.tseg1 = p0; break;
        case 9: c.tseg2 = p0; break;
        case 10: c.mediaMask = p16; break;
        case 11: c.mediaArbitration = p16; break;
        case 12: c.mask11 = p32; break;
        case 13: c.mask29 = p32; break;
        case 14: c.mask15 = p32; break;
        case 15: return c.txErrors;
        case 16: return c.rxErrors;
        case 18: c.transmit = true; break;
        case 19: c.transmit = false; break;
        case 20: mc.enabled = true; break;
        case 21: mc.enabled = false; break;
        case 22: case 23: mc.id = p32; mc.extended = (command == 23); break;
        case 24: mc.writeOver = (p0 != 0); break;
        case 25: mc.transmit = (p0 == 1); break;
        case 26: mc.idMask = (p0 != 0); break;
        case 27: mc.mediaMask = (p0 != 0); break;
        case 29:
            while (c.enabled && c.received.isEmpty())
            {
                try
                {
                    CanBus.class.wait();
                }
                catch (InterruptedException e)
                {
                    return FORMAT;
                }
            }
            // fall through: take the frame that came
        case 30:
            if (!c.enabled)
                return DISABLED;
            if (c.received.isEmpty())
                return 0;
            copy(c.received.remove(), frame);
            return 1;
        case 31: return send(c, frame);
        case 32: c.receiveLimit = p0; break;
        case 33: param[0] = (byte) Math.min(c.received.size(), 255); break;
        case 34: c.transmitLimit = p0; break;
        default: return FORMAT;
        }
        CanBus.class.notifyAll();
        return 0;
    }

    private static int send(Controller from, com.fenlavan.comm.CanFrame frame)
    {
        if (from.txErrors > 255)
            return BUSOFF;
        if (!from.enabled || !from.transmit)
            return DISABLED;
        boolean acknowledged = false;
        for (int i = 0; i < bus.length; i++)
        {
            Controller to = bus[i];
            if (to == from || !to.open || !to.enabled || to.bitTime() != from.bitTime())
                continue;
            acknowledged |= to.transmit;
            int centre = to.accepting(frame);
            if (centre == 0)
                continue;
            if (to.received.size() >= to.receiveLimit)
            {
                if (!to.centres[centre].writeOver || to.received.isEmpty())
                    continue;
                to.received.remove();
            }
            com.fenlavan.comm.CanFrame copy = new com.fenlavan.comm.CanFrame();
            copy(frame, copy);
            copy.messageCenter = centre;
            to.received.add(copy);
        }
        if (!acknowledged)
        {
            from.txErrors += 8;
            return NO_ACK;
        }
        if (from.txErrors > 0)
            from.txErrors--;
        CanBus.class.notifyAll();
        return 0;
    }

    private static void copy(com.fenlavan.comm.CanFrame from, com.fenlavan.comm.CanFrame to)
    {
        to.ID = from.ID;
        to.extendedID = from.extendedID;
        to.remoteFrameRequest = from.remoteFrameRequest;
        to.length = from.length;
        to.messageCenter = from.messageCenter;
        System.arraycopy(from.data, 0, to.data, 0, 8);
    }
}
