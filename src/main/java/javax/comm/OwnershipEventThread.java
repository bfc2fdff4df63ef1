package javax.comm;

/**
 * Thread to handle all comm ownership events for TINI.
 */
class OwnershipEventThread extends Thread {
    CommPortIdentifier portId;

    int                eventType;

    Thread             ownershipThread;

    int                portNumber;

    // /////////////////////////////////////////////////
    // IOCTL definitions
    // /////////////////////////////////////////////////

    static final int   CPI_DIOC_REGISTER_LISTENER   = 0x00;
    static final int   CPI_DIOC_UNREGISTER_LISTENER = 0x01;
    static final int   CPI_DIOC_FIRE_EVENT          = 0x02;
    static final int   CPI_DIOC_GET_EVENT           = 0x03;
    static final int   CPI_DIOC_WAIT_FOR_EVENT      = 0x04;
    static final int   CPI_DIOC_SET_OWNER_NAME      = 0x05;
    static final int   CPI_DIOC_GET_OWNER_NAME      = 0x06;

    /**
     * Allows access to system device I/O control functions.
     * 
     * @param function the id of the requested function
     * @param buf incoming arguments packaged into a buffer
     * @param retbuf on return, buffer will contain results of function call
     * @return the function's result, such as the number of bytes returned in
     *         the buffer or the event type
     */
    static native int CommPortIdentifier_DeviceIOControl(int function,
            byte[] buf, byte[] retbuf);

    // Tell the system that might be listening that we've now fired an event

    static void propagateEvent(int eventType, int portNumber) {
        // Payload is the port number then the event type, each cut to one byte, so -1 is sent as
        // 0xFF.
        CommPortIdentifier_DeviceIOControl(CPI_DIOC_FIRE_EVENT, new byte[] {
                (byte) portNumber, (byte) eventType }, null);
    }

    OwnershipEventThread(CommPortIdentifier ownPort) {
        portId     = ownPort;
        portNumber = portId.getPortNumber();
    }

    public void run() {
        ownershipThread = Thread.currentThread();

        // Register with the system

        OwnershipEventThread.CommPortIdentifier_DeviceIOControl(
                CPI_DIOC_REGISTER_LISTENER, new byte[] { (byte) portNumber },
                null);

        // do-while: the thread waits for at least one event even if the listener list is already
        // empty.
        do {

            // Wait for the next event on this port

            eventType = OwnershipEventThread.CommPortIdentifier_DeviceIOControl(
                    CPI_DIOC_WAIT_FOR_EVENT, new byte[] { (byte) portNumber },
                    null);

            // Negative results are not passed to listeners.
            if (eventType > -1) portId.notifyOwnershipListeners(eventType);
            
            // Now notify all threads which waited to propagate an event (if there
            // are any)

            synchronized (this) {
                // Wakes any triggerEvent caller waiting on this thread.
                notifyAll();
            }

        } while (!portId.portOwnershipList.isEmpty());

        // Unregister with the system once no listeners are left

        OwnershipEventThread.CommPortIdentifier_DeviceIOControl(
                CPI_DIOC_UNREGISTER_LISTENER, new byte[] { (byte) portNumber },
                null);

        // Cleared so the next addPortOwnershipListener starts a fresh thread. The loop above ends
        // when this port's list is empty.
        portId.ownershipEventThread = null;
    }

    void triggerEvent(int event) {

        // Grab the lock on this thread

        synchronized (this) {
            // The event is fired while this monitor is held. The thread's notifyAll needs the
            // monitor, so it cannot come before wait releases it.
            OwnershipEventThread.propagateEvent(event, portNumber);

            // Wait up to half a second for the listening thread to handle the
            // event and call notifyAll().

            try {
                // Returns after 500 ms even if the event has not been handled.
                wait(500);
            } catch (InterruptedException ex) {
				// We assume it was interrupted here
            }
        }
    }
}
