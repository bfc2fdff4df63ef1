package javax.comm;

import com.fenlavan.comm.TINICommDriver;

import java.io.FileDescriptor;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents a port device. Each port device is registered with the
 * Comm API (by the driver) via the addPortName call. Ports are represented by
 * two values:
 * <ul>
 * <li>String: port name
 * <li>int: one of the two static PORT types
 * </ul>
 * Get a list of CommPortIdentifier's by calling <code>getPortIdentifiers()</code>.
 * For serial, the name of the device would be <code>serial1</code>.
 * <p>
 * This class also manages the ownership and control of access to a port. Call
 * open on a CommPortIdentifier, obtained for example through
 * getPortIdentifier(), to own the port and get a CommPort for it.
 * <p>
 * Use <code>addPortOwnershipListener()</code> to add a listener that is told
 * when the port becomes owned, becomes unowned, or when someone else requests
 * ownership of it.
 * <p>
 * Use <code>getName()</code> to get the name of this specific
 * CommPortIdentifer, such as <code>serial1</code>.
 *
 * @see CommPortOwnershipListener
 */
public class CommPortIdentifier {

    /** Port device is parallel port */
    public static final int PORT_PARALLEL = 2;

    /** Port device is serial port */
    public static final int PORT_SERIAL = 1;

    /**
     * Guards portIdentifierList.
     */
    static Object portIdLock = new Object();

    /**
     * Created lazily by the first addPortOwnershipListener call.
     */
    static Object ownershipLock;

    static {
        // Any failure while loading or starting the driver is swallowed. portIdentifierList then
        // stays null, and every getPortIdentifier lookup throws NoSuchPortException.
        try {
            CommDriver driver = new TINICommDriver();
            driver.initialize();
        } catch (Throwable e) {
            // No driver available; no ports get registered
        }
    }

    // Vector containing list of ports
    static Vector portIdentifierList;

    // This port's registered ownership listeners
    Vector portOwnershipList;

    // The port's name
    String name;

    // After we start listening, go ahead and create it.
    OwnershipEventThread ownershipEventThread;

    /**
     * This is a cached value that open() refreshes. isCurrentlyOwned() asks the native layer
     * instead.
     */
    boolean owned;

    String owner;

    // Tells what type of port we're describing

    private int portType;

    /**
     * Set while listeners run, so internalClosePort called from a listener fires no further event.
     */
    private boolean maskOwnershipEvents;

    private CommPort port;

    private CommDriver driver;

    /**
     * Used only by this identifier's event thread. It is reused and only ever grown.
     */
    private CommPortOwnershipListener[] ownershipSnapshot;

    CommPortIdentifier(String name, CommPort port, int portType,
            CommDriver driver) {
        this.name = name;
        this.port = port;
        this.portType = portType;
        this.driver = driver;
    }

    /**
     * This adds a CommPort to the vector.
     */
    private static void addPort(CommPort port, int portType) {
        // Identifiers made here keep the given port and no driver.
        CommPortIdentifier cpi =
                new CommPortIdentifier(port.getName(), port, portType, null);

        synchronized (portIdLock) {
            if (portIdentifierList == null)
                portIdentifierList = new Vector(5);

            if (!portIdentifierList.contains(cpi))
                portIdentifierList.addElement(cpi);
        }
    }

    /**
     * This adds a name. This should be called by the driver to place
     * CommPortIdentifiers into the vector. Only serial ports named
     * <code>serial</code> followed by a single digit are accepted.
     * 
     * @param portName the new name to add
     * @param portType the type of port to add
     * @param driver the driver that opens the port
     */

    public static void addPortName(String portName, int portType,
            CommDriver driver) {
        CommPortIdentifier portId;

        // Only PORT_SERIAL is accepted. PORT_PARALLEL and any other type are rejected.
        switch (portType) {
        case PORT_SERIAL:
            // The name must be "serial" plus exactly one character, because getPortNumber turns
            // that last character into the port number.
            if (portName.length() != 7)
                throw
                        new IllegalArgumentException("Invalid port name");
            if (!portName.substring(0, 6).equals("serial"))
                throw
                        new IllegalArgumentException("Invalid port name");
            portId =
                    new CommPortIdentifier(portName, null, portType,
                            driver);

            synchronized (portIdLock) {
                if (portIdentifierList == null)
                    portIdentifierList = new Vector(5);
                // This class does not define equals, so contains compares by identity. A freshly
                // built identifier is therefore always added, even if its name is already listed.
                if (!portIdentifierList.contains(portId))
                    portIdentifierList.addElement(portId);
            }
            break;

        default:
            throw new IllegalArgumentException("Invalid port type");
        }
    }

    /**
     * This allows any program to add a listener for port ownership events.
     * The first listener starts the thread that delivers the events.
     *
     * @param listener The listener to be added
     *
     * @see CommPortOwnershipListener
     */
    public void addPortOwnershipListener(CommPortOwnershipListener listener) {
        // The lock and the list are created lazily, outside any lock.
        if (ownershipLock == null)
            ownershipLock = new Object();

        if (portOwnershipList == null)
            portOwnershipList = new Vector(10);

        // Do not allow the same Object to be listening twice

        if (portOwnershipList.contains(listener))
            return;

        // Add ownership listening object

        synchronized (ownershipLock) {
            // Added under ownershipLock, the same lock notifyOwnershipListeners holds while
            // copying the list.
            portOwnershipList.addElement(listener);
        }

        // Start our port ownership listening thread

        if (ownershipEventThread == null) {
            // One event thread per identifier. It is a daemon so it does not keep the VM alive.
            // yield gives it a chance to register with the system before this returns.
            ownershipEventThread = new OwnershipEventThread(this);
            ownershipEventThread.setDaemon(true);
            ownershipEventThread.start();
            Thread.yield();
        }
    }

    /**
     * A locally recorded owner name wins. Otherwise the name is read back from the system.
     */
    public String getCurrentOwner() {
        if (!isCurrentlyOwned()) { return "Port currently not owned"; }

        if (owner != null) { return owner; }

        return getOwnerFromSystem();
    }

    /**
     * This returns the name of the port represented by this
     * CommPortIdentifier. For example, for serial devices, this may be
     * "serial1".
     * 
     * @return the name of the port this device represents
     */
    public String getName() { return name; }

    static native int getOwned(int portNumber);

    private String getOwnerFromSystem() {
        // At most 256 bytes of owner name. The native call returns how many were filled.
        byte[] nameBuffer = new byte[256];
        int    nameLength =
                OwnershipEventThread.CommPortIdentifier_DeviceIOControl(
                        OwnershipEventThread.CPI_DIOC_GET_OWNER_NAME,
                        new byte[] {(byte) getPortNumber()}, nameBuffer);

        return new String(nameBuffer, 0, nameLength);
    }

    /**
     * This returns a CommPortIdentifier object, given a string somebody hands
     * us. The string is a name of the port, such as seen by getName() in this
     * class.
     * 
     * @param portName the name of the port we want
     * @return the CommPortIdentifier of this port
     * 
     * @exception NoSuchPortException If there is no port defined
     */
    public static CommPortIdentifier getPortIdentifier(String portName)
            throws NoSuchPortException {
        // Linear search by name, and the first match wins.
        if (portIdentifierList != null) {
            synchronized (portIdLock) {
                CommPortIdentifier portId = null;
                int                size   = portIdentifierList.size();

                for (int i = 0; i < size; i++) {
                    portId =
                            (CommPortIdentifier) portIdentifierList
                                    .elementAt(i);
                    if (portId.name.equals(portName)) { return portId; }
                }
            }
        }

        throw new NoSuchPortException();
    }

    /**
     * This returns a CommPortIdentifier object, given a CommPort somebody hands
     * us. The object corresponds to the CommPort, if it indeed exist and is
     * enumerated.
     * 
     * @param port the port we want the identifier of
     * @return the CommPortIdentifier of this port
     * 
     * @exception NoSuchPortException If there is no port defined
     */
    public static CommPortIdentifier getPortIdentifier(CommPort port)
            throws NoSuchPortException {
        if (portIdentifierList != null) {
            synchronized (portIdLock) {
                CommPortIdentifier portId = null;
                int                size   = portIdentifierList.size();

                for (int i = 0; i < size; i++) {
                    portId =
                            (CommPortIdentifier) portIdentifierList
                                    .elementAt(i);
                    // Matches by identity. Identifiers registered by addPortName hold no port
                    // until open() sets one.
                    if (portId.port == port) { return portId; }
                }
            }
        }

        // A null port makes this throw NullPointerException instead.
        throw new NoSuchPortException(port.toString());
    }

    /**
     * The Enumeration object returned from this call iterates over
     * CommPortIdentifier objects representing available ports.
     * <p>
     * For example, the following code fragment uses this function to list out
     * the ports present:
     * 
     * <PRE>
     * Enumeration portList = CommPortIdentifier.getPortIdentifiers();
     * while (portList.hasMoreElements()) {
     *     CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
     *     System.out.println(portId.getName());
     * }
     * </PRE>
     *
     * @return An enumeration of the ports present on the platform
     */
    public static Enumeration getPortIdentifiers() {
        return new CommPortEnumerator();
    }

    // The port number is the last digit of the name
    int getPortNumber() {
        // "serial1" gives '1' - '0' = 1.
        return name.charAt(name.length() - 1) - '0';
    }

    /**
     * This tells you what type of port we describe.
     * 
     * @return the port type (PORT_SERIAL or PORT_PARALLEL)
     */
    public int getPortType() { return portType; }

    // This cuts most things but the name, then reports the port as unowned
    synchronized void internalClosePort() {
        // Event 2 reports the port as unowned.
        owned = false;
        owner = null;
        port  = null;
        if (!maskOwnershipEvents) {
            if (ownershipEventThread != null) {
                // With a thread, triggerEvent waits up to 500 ms for it to handle the event.
                // Without one, the event is fired without waiting.
                ownershipEventThread.triggerEvent(CommPortOwnershipListener.PORT_UNOWNED);
            } else {
                OwnershipEventThread.propagateEvent(CommPortOwnershipListener.PORT_UNOWNED,
                        getPortNumber());
            }
        }
    }

    /**
     * Returns a boolean telling us if this port is open or not.
     *
     * @return 'true' if this port is in use, 'false' if it's not
     */
    public boolean isCurrentlyOwned() {
        return getOwned(getPortNumber()) != 0;
    }

    /**
     * This method notifies all port ownership listeners of an event. The
     * listeners are copied under the lock and called outside it.
     *
     * @param eventType The event to send to all ownership listeners.
     */
    void notifyOwnershipListeners(int eventType) {
        // Negative types such as -1 only wake the event thread and are never delivered.
        if (eventType < 0) return;

        int listenerCount = 0;

        // The event thread, the caller shown here, is started only after addPortOwnershipListener
        // has created ownershipLock.
        synchronized (ownershipLock) {
            if (portOwnershipList == null) return;

            listenerCount = portOwnershipList.size();

            // The snapshot may be longer than listenerCount and hold stale entries. The loop below
            // stops at listenerCount.
            if ((ownershipSnapshot == null)
                    || (ownershipSnapshot.length < listenerCount))
                ownershipSnapshot =
                        new CommPortOwnershipListener[listenerCount];

            portOwnershipList.copyInto(ownershipSnapshot);
        }

        // Listeners run outside the lock, so they may add or remove listeners. Such changes take
        // effect from the next event.
        maskOwnershipEvents = true;

        for (int i = 0; i < listenerCount; i++)
            ownershipSnapshot[i].ownershipChange(eventType);

        maskOwnershipEvents = false;
    }

    /**
     * Opening a port from a FileDescriptor is not supported.
     *
     * @exception UnsupportedCommOperationException always
     */
    public CommPort open(FileDescriptor fdesc)
            throws UnsupportedCommOperationException {
        throw new UnsupportedCommOperationException();
    }

    /**
     * This opens the port and hands you back a CommPort for you to get/set your
     * port parameters on. If the port is owned, the owner is told that
     * ownership is requested and is given timeout milliseconds to release it.
     * 
     * @param appname The name of the app wanting to open up the port
     * @param timeout How many milliseconds to wait for the port to be released
     * 
     * @exception PortInUseException if this port is in use
     */
    public synchronized CommPort open(String appname, int timeout)
            throws PortInUseException {
        // Ownership is re-read from the native layer, not taken from the cached field.
        owned = isCurrentlyOwned();

        if (owned) {
            // Ask the current owner to release the port
            if (ownershipEventThread != null) {
                // Event 3 asks the current owner to release the port.
                ownershipEventThread.triggerEvent(
                        CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED);
            } else {
                OwnershipEventThread.propagateEvent(
                        CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED,
                        getPortNumber());
            }

            try {
                // Waits on this identifier, so its lock is free for the owner to close the port.
                // Nothing notifies it: it waits the full timeout, and a timeout of 0 does not wait.
                // An interrupt ends the wait early, and ownership is still rechecked. A negative
                // timeout makes wait throw IllegalArgumentException, which is not caught here.
                if (timeout != 0) wait(timeout);
            } catch (java.lang.InterruptedException ex) {
                // Interrupted in wait
            }

            owned = isCurrentlyOwned();

            if (owned) { throw new PortInUseException(getCurrentOwner()); }
        }

        // A null result means the driver could not supply the port.
        port = driver.getCommPort(name, portType);

        if (port == null) { throw new PortInUseException(getCurrentOwner()); }

        owned = true;
        owner = appname;

        // Records the owner name natively so getOwnerFromSystem can read it back. appname must not
        // be null.
        OwnershipEventThread.CommPortIdentifier_DeviceIOControl(
                OwnershipEventThread.CPI_DIOC_SET_OWNER_NAME,
                new byte[] {(byte) getPortNumber()}, owner.getBytes());

        // Report the port as owned
        if (ownershipEventThread != null) {
            // Event 1 reports the port as owned.
            ownershipEventThread.triggerEvent(CommPortOwnershipListener.PORT_OWNED);
        } else {
            OwnershipEventThread.propagateEvent(CommPortOwnershipListener.PORT_OWNED,
                    getPortNumber());
        }

        return port;
    }

    /**
     * This removes an object as a port listener.
     * 
     * @param listener the listener to remove
     *
     * @see CommPortOwnershipListener
     */
    public void removePortOwnershipListener(CommPortOwnershipListener listener) {
        if (portOwnershipList != null) {
            synchronized (ownershipLock) {
                // Matching is by the listener's equals.
                portOwnershipList.removeElement(listener);
            }
        }

        // Give a chance to stop the ownership listening thread

        if (ownershipEventThread != null) {
            // Event -1 is not delivered. It wakes the thread so its loop checks whether any
            // listeners remain.
            ownershipEventThread.triggerEvent(-1);
        }
    }

    private static native int
            wos_getTaskNameFromPhysicalTaskId(int id, byte[] buf);

}
