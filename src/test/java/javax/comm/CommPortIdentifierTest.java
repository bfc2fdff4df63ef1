/*
 * Checks the serial port registry: listing and looking up names, and opening and closing ports
 * while ownership listeners record what they hear. Before opening, each listener test polls
 * OwnershipEventThread.listeners for the port until it is nonzero, and the ten-second test timeout
 * bounds that wait. One test shows that an owner who closes on PORT_OWNERSHIP_REQUESTED lets a
 * waiting open succeed. Each test that adds listeners removes them in finally, so later tests on
 * the same port start without them.
 */
package javax.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Enumeration;

import org.junit.Test;

import com.fenlavan.comm.TINISerialPort;

/** Listing, looking up, opening and closing serial ports with their ownership, on the stand-in. */
public class CommPortIdentifierTest
{
    @Test
    public void listAndLookUp() throws Exception
    {
        StringBuilder names = new StringBuilder();
        for (Enumeration e = CommPortIdentifier.getPortIdentifiers(); e.hasMoreElements();)
            names.append(((CommPortIdentifier) e.nextElement()).getName()).append(' ');
        // The trailing space comes from appending one after every name, serial3 included.
        assertEquals("serial0 serial1 serial2 serial3 ", names.toString());
        CommPortIdentifier id = CommPortIdentifier.getPortIdentifier("serial1");
        assertEquals("serial1", id.getName());
        assertEquals(CommPortIdentifier.PORT_SERIAL, id.getPortType());
        try
        {
            CommPortIdentifier.getPortIdentifier("serial9");
            fail();
        }
        catch (NoSuchPortException expected)
        {
        }
    }

    @Test(timeout = 10000)
    public void ownershipFromOpenToClose() throws Exception
    {
        final StringBuilder heard = new StringBuilder();
        CommPortOwnershipListener listener = new CommPortOwnershipListener()
        {
            public void ownershipChange(int type)
            {
                // heard is appended from the thread that delivers events and read by the test
                // thread, so both sides lock it.
                synchronized (heard)
                {
                    heard.append(type);
                }
            }
        };
        CommPortIdentifier id = CommPortIdentifier.getPortIdentifier("serial0");
        id.addPortOwnershipListener(listener);
        while (natives.javax.comm.OwnershipEventThread.listeners(0) == 0)
            Thread.sleep(5);
        try
        {
            CommPort port = id.open("A", 100);
            assertTrue(port instanceof SerialPort);
            assertTrue(id.isCurrentlyOwned());
            try
            {
                // A holds the port and does not give it up, so B gives up after 20 ms and the
                // exception names A as the current owner.
                id.open("B", 20);
                fail();
            }
            catch (PortInUseException e)
            {
                assertEquals("A", e.currentOwner);
            }
            port.close();
            assertFalse(id.isCurrentlyOwned());
            synchronized (heard)
            {
                // The expected sequence is PORT_OWNED when A opens, PORT_OWNERSHIP_REQUESTED when
                // B tries, and PORT_UNOWNED when A closes.
                assertEquals("" + CommPortOwnershipListener.PORT_OWNED + CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED
                        + CommPortOwnershipListener.PORT_UNOWNED, heard.toString());
            }
            // The port is unowned again, so an open with a zero timeout succeeds at once.
            id.open("C", 0).close();
        }
        finally
        {
            id.removePortOwnershipListener(listener);
        }
    }

    /** A listener that records the events it hears. */
    static class Heard implements CommPortOwnershipListener
    {
        /**
         * StringBuffer locks each append, so unlike heard it needs no explicit lock.
         */
        final StringBuffer events = new StringBuffer();

        public void ownershipChange(int type)
        {
            events.append(type);
        }
    }

    @Test(timeout = 10000)
    public void listenersHearOnlyThePortsTheyListenTo() throws Exception
    {
        Heard both = new Heard(), only0 = new Heard();
        CommPortIdentifier id0 = CommPortIdentifier.getPortIdentifier("serial0");
        CommPortIdentifier id1 = CommPortIdentifier.getPortIdentifier("serial1");
        id0.addPortOwnershipListener(both);
        id0.addPortOwnershipListener(only0);
        id1.addPortOwnershipListener(both);
        while (natives.javax.comm.OwnershipEventThread.listeners(0) == 0
                || natives.javax.comm.OwnershipEventThread.listeners(1) == 0)
            Thread.sleep(5);
        try
        {
            id1.open("A", 0).close();
            // One open and close on serial1 gives both the two events of an uncontested open, and
            // gives only0 nothing because it listens only to serial0.
            assertEquals("12", both.events.toString());
            assertEquals("", only0.events.toString());
            id0.open("B", 0).close();
            // Events from serial0 now follow the serial1 ones in both, and only0 hears just these.
            assertEquals("1212", both.events.toString());
            assertEquals("12", only0.events.toString());
        }
        finally
        {
            id0.removePortOwnershipListener(both);
            id0.removePortOwnershipListener(only0);
            id1.removePortOwnershipListener(both);
        }
    }

    @Test(timeout = 10000)
    public void ownerThatClosesWhenAskedHandsThePortOver() throws Exception
    {
        // A one-element array lets the listener reach the port that is opened after the listener
        // is made.
        final CommPort[] logger = new CommPort[1];
        CommPortOwnershipListener listener = new CommPortOwnershipListener()
        {
            public void ownershipChange(int type)
            {
                // Closing on the request frees the port, so the pending open by uploader can take
                // it within its 400 ms.
                if (type == CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED)
                    logger[0].close();
            }
        };
        CommPortIdentifier id = CommPortIdentifier.getPortIdentifier("serial0");
        id.addPortOwnershipListener(listener);
        while (natives.javax.comm.OwnershipEventThread.listeners(0) == 0)
            Thread.sleep(5);
        try
        {
            // logger[0] must be set before uploader asks for the port, or the listener would close
            // a null port.
            logger[0] = id.open("logger", 100);
            CommPort port = id.open("uploader", 400);
            assertEquals("uploader", id.getCurrentOwner());
            port.close();
        }
        finally
        {
            id.removePortOwnershipListener(listener);
        }
    }

    @Test
    public void closingAPortOpenedDirectly() throws Exception
    {
        // Constructing the port directly, without open, is enough to mark serial1 owned, and
        // closing it clears that.
        TINISerialPort port = new TINISerialPort("serial1");
        CommPortIdentifier id = CommPortIdentifier.getPortIdentifier("serial1");
        assertTrue(id.isCurrentlyOwned());
        port.close();
        assertFalse(id.isCurrentlyOwned());
    }
}
