/*
 * Adapts the javax.comm SerialPort API to four fixed ports named serial0 to serial3, and the last
 * digit of the name is the port number passed to every native call. Ports 0 and 1 set their speed
 * through SetSerBaud with a speed index. Ports 2 and 3 set their speed as a clock divisor through
 * SerExt_deviceIOControlNative, which takes a dispatch code and a byte array that starts with the
 * port number. Construction checks the name, claims the native ownership flag, and opens a
 * SerialInputStream and a SerialOutputStream; close releases both. A TININativeThread is started
 * once a listener and an enabled notification both exist, whichever of the two arrives second.
 */
package com.fenlavan.comm;

import com.fenlavan.system.TINIOS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import javax.comm.SerialPort;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * An implementation of the javax.comm.SerialPort interface for the TINIOS. Since
 * the SerialPort class is abstract, we extend it to implement the methods that
 * we want.
 * 
 */
@SuppressWarnings("javadoc")
public class TINISerialPort extends SerialPort {
    /**
     * Leaves every field at its default, so portState equals PORT_STATE_CLOSED and no name or
     * streams are set; only the String constructor opens a port.
     */
    private TINISerialPort() {
    }

    /**
     * Create this port.
     * 
     * @param name
     *            the name of the port
     * @throws IllegalArgumentException
     *             an illegal port was given
     * @throws IllegalStateException
     *             the port is disabled or its streams cannot be opened
     */
    public TINISerialPort(String name) {
        // Matching uses String.equals against the fixed list, so it is exact and case-sensitive,
        // and a null name throws NullPointerException here.
        String[] portNames = getPortNames();
        for (int i = 0; i < portNames.length; i++) {
            if (name.equals(portNames[i])) {
                this.name = name;
                // Takes the port number from the final character, so "serial2" gives '2' - '0' =
                // 2; this works only because every listed name ends in a single digit.
                portNum = portNames[i].charAt(portNames[i].length() - 1) - '0'; /* convert to int */
                // open() can throw IllegalStateException if an external port is disabled, the
                // port is already owned or its streams cannot be opened, so construction fails too.
                open();
                return;
            }
        }
        // Reached when nothing in the list matched, for example "serial4" or "COM1", so no port
        // state is touched.
        throw new IllegalArgumentException("port " + name
                + " is not a valid port name");
    }

    /**
     * Has no initialiser, so it is 0, the same as portState's default; a port object reads as
     * closed until open() stores PORT_STATE_OPEN.
     */
    int PORT_STATE_CLOSED;
    final int PORT_STATE_OPEN = 1;
    boolean isOpen = false;
    /**
     * Ranges over 0 to 3; values below 2 take the internal-port branches throughout the class, and
     * values above 1 take the external ones.
     */
    int portNum;

    int portState;

    /**
     * Holds at most one listener; addEventListener refuses a second until removeEventListener sets
     * this back to null.
     */
    SerialPortEventListener eventListener;

    /**
     * Created lazily by addEventListener or addNotification, and stopped and cleared only by
     * removeEventListener.
     */
    TININativeThread tiniNativeThread;

    /**
     * Created once by getInputStream and then reused; the threshold and timeout methods cast it to
     * SerialInputStream to forward their settings.
     */
    InputStream inputStream;

    OutputStream outputStream;

    static String[] PortNames;

    /**
     * Lazy cache for getPortNames, built on the first call and returned as the same array after
     * that.
     */
    private static String[] portNamesB;

    /**
     * Stored in receiveTimeout by the field initialiser and by disableReceiveTimeout.
     */
    static final int DEFAULT_SERIAL_READ_TIMEOUT = 1073741823;

    /**
     * Bit masks sent as the third byte of DEVICE_IO_DISPATCH_ENABLENOTIFY through addNotification;
     * the cast to byte turns 128 into (byte) -128, which keeps the bit pattern 0x80.
     */
    static final int NOTIFY_ON_CARRIER_DETECT = 1;

    static final int NOTIFY_ON_CTS = 2;

    static final int NOTIFY_ON_DSR = 4;

    static final int NOTIFY_ON_PARITY_ERROR = 8;

    static final int NOTIFY_ON_RI = 16;

    static final int NOTIFY_ON_OVERRUN_ERROR = 32;

    static final int NOTIFY_ON_OUTPUT_EMPTY = 64;

    static final int NOTIFY_ON_FRAMING_ERROR = 128;

    static final int NOTIFY_ON_BREAK_INTERRUPT = 128;

    static final int NOTIFY_ON_DATA_AVAILABLE = 128;

    // Speeds & constants
    // 300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200

    static final int SPEED_300 = 1;

    /**
     * Speed indexes run consecutively from 1, which is why setInternalBaudRate can pass iBaud - 1
     * to SetSerBaud; for example SPEED_9600 (6) is sent as 5.
     */
    static final int SPEED_600 = 2;

    static final int SPEED_1200 = 3;

    static final int SPEED_2400 = 4;

    static final int SPEED_4800 = 5;

    static final int SPEED_9600 = 6;

    static final int SPEED_19200 = 7;

    static final int SPEED_38400 = 8;

    static final int SPEED_57600 = 9;

    static final int SPEED_115200 = 10;

    /**
     * setInternalBaudRate accepts this index when converting, but both internal-port range checks
     * stop at SPEED_115200, so 230400 is rejected there.
     */
    private static final int SPEED_230400 = 11;

    int inputBufferSize = 1;

    /**
     * getOutputBufferSize returns this value as it is.
     */
    int outputBufferSize = 1024;

    /**
     * Speed index of an internal port. It changes only after SetSerBaud returns, and getBaudRate
     * maps it back, so an internal port that was never configured reports 115200.
     */
    int internalBaudRate = SPEED_115200;

    /**
     * These request flags keep the last enable value given to each notifyOn* method;
     * addEventListener ORs them to decide whether an event thread is needed yet.
     */
    boolean requestedNotifyOnDataAvailable;

    boolean requestedNotifyOnOutputEmpty;

    boolean requestedNotifyOnCTS;

    boolean requestedNotifyOnDSR;

    boolean requestedNotifyOnRingIndicator;

    boolean requestedNotifyOnCarrierDetect;

    boolean requestedNotifyOnOverrunError;

    boolean requestedNotifyOnParityError;

    boolean requestedNotifyOnFramingError;

    boolean requestedNotifyOnBreakInterrupt;

    /**
     * Mirror of the threshold last accepted by the input stream; getReceiveThreshold reads this
     * field rather than the stream.
     */
    private int threshold = 1;

    /**
     * Mirror of the timeout last accepted by the input stream, read back by getReceiveTimeout.
     */
    private int receiveTimeout = DEFAULT_SERIAL_READ_TIMEOUT;

    /**
     * Last mode given to setFlowControlMode; getFlowControlMode asks the native layer instead of
     * reading this.
     */
    private int flowControl = 0;

    // device IO control functions

    private static final int DEVICE_IO_DISPATCH_GETBAUDRATE = 0x00; /*-- Status Functions --*/

    /**
     * Dispatch codes are the command argument of SerExt_deviceIOControlNative; in every call in
     * this class the byte array begins with the port number, followed by any values.
     */
    private static final int DEVICE_IO_DISPATCH_SETBAUDRATE = 0x01; /*-- Control Functions --*/

    private static final int DEVICE_IO_DISPATCH_GETADDRESS = 0x02; /*-- Status Functions --*/

    private static final int DEVICE_IO_DISPATCH_SETADDRESS = 0x03; /*-- Control Functions --*/

    private static final int DEVICE_IO_DISPATCH_GETBUFFERSIZE = 0x04; /*-- Status Functions --*/

    private static final int DEVICE_IO_DISPATCH_SETBUFFERSIZE = 0x05; /*-- Control Functions --*/

    private static final int DEVICE_IO_DISPATCH_GETDTR = 0x06; /*-- Status Functions --*/

    private static final int DEVICE_IO_DISPATCH_SETDTR = 0x07; /*-- Control Functions --*/

    private static final int DEVICE_IO_DISPATCH_GETRTS = 0x08; /*-- Status Functions --*/

    private static final int DEVICE_IO_DISPATCH_SETRTS = 0x09; /*-- Control Functions --*/

    private static final int DEVICE_IO_DISPATCH_GETCTS = 0x0A; /*-- Status Functions --*/

    private static final int DEVICE_IO_DISPATCH_GETDSR = 0x0B; /*-- Status Functions --*/

    private static final int DEVICE_IO_DISPATCH_GETRI = 0x0C; /*-- Status Functions --*/

    private static final int DEVICE_IO_DISPATCH_GETCD = 0x0D; /*-- Status Functions --*/

    private static final int DEVICE_IO_DISPATCH_GETENABLED = 0x0E; /*-- Status Functions --*/

    private static final int DEVICE_IO_DISPATCH_SETENABLED = 0x0F; /*-- Control Functions --*/

    private static final int DEVICE_IO_DISPATCH_GETBITS = 0x10; /*-- Status Functions --*/

    private static final int DEVICE_IO_DISPATCH_SETBITS = 0x11; /*-- Control Functions --*/

    private static final int DEVICE_IO_DISPATCH_ENABLENOTIFY = 0x12; /*-- Control Functions --*/

    private static final int DEVICE_IO_DISPATCH_SETFIFOTRIGGER = 0x13; /*-- Control Functions --*/

    /**
     * Divisors for external ports satisfy baud = 230400 / divisor, so 9600 uses 24 and 300 uses
     * 768.
     */
    private static final int DIVISOR_230400 = 1;

    private static final int DIVISOR_115200 = 2;

    private static final int DIVISOR_57600 = 4;

    private static final int DIVISOR_38400 = 6;

    private static final int DIVISOR_19200 = 12;

    private static final int DIVISOR_9600 = 24;

    private static final int DIVISOR_4800 = 48;

    private static final int DIVISOR_2400 = 96;

    private static final int DIVISOR_1200 = 192;

    private static final int DIVISOR_600 = 384;

    private static final int DIVISOR_300 = 768;

    /**
     * Shared native entry for external-port status and control; status commands return the queried
     * value, and the control calls here ignore the result.
     */
    private static native int SerExt_deviceIOControlNative(int command,
            byte[] args);

    /**
     * Set the baud rate of an internal port; the second argument is the speed
     * index minus one.
     */
    private static native void SetSerBaud(int Port, int baudrateDivisor);

    /**
     * Only one listener is allowed per port. A second call throws until removeEventListener()
     * clears it.
     */
    public void addEventListener(SerialPortEventListener listener)
            throws TooManyListenersException {
        // A closed port cannot take a listener; IllegalStateException is unchecked, so it is not
        // declared.
        if (portState == PORT_STATE_CLOSED) {
            throw new java.lang.IllegalStateException("serial port is closed");
        }
        // Checked before anything is stored, so a refused second listener leaves the first one and
        // any running thread untouched.
        if (eventListener != null) {

            throw new TooManyListenersException();
        }
        // Stored before the thread check so the new TININativeThread is built for a port that
        // already has its listener.
        eventListener = listener;
        // If no notification has been requested yet, no thread starts here; a later notifyOn* call
        // with true starts it through addNotification.
        if (tiniNativeThread == null) {
            boolean needthread = false;
            needthread |= requestedNotifyOnOutputEmpty;
            needthread |= requestedNotifyOnDataAvailable;
            needthread |= requestedNotifyOnCTS;
            needthread |= requestedNotifyOnDSR;
            needthread |= requestedNotifyOnRingIndicator;
            needthread |= requestedNotifyOnCarrierDetect;
            needthread |= requestedNotifyOnOverrunError;
            needthread |= requestedNotifyOnParityError;
            needthread |= requestedNotifyOnFramingError;
            needthread |= requestedNotifyOnBreakInterrupt;
            if (needthread) {
                tiniNativeThread = new TININativeThread(this);
            }
        }
    }

    /**
     * Sends the port, a 1/0 enable flag and the mask in one native call. Disabling does not stop a
     * running thread; only removeEventListener does that.
     */
    private void addNotification(boolean enable, byte notification) {
        SerExt_deviceIOControlNative(
                TINISerialPort.DEVICE_IO_DISPATCH_ENABLENOTIFY, new byte[] {
                        (byte) (portNum & 0xFF), (byte) (enable ? 1 : 0),
                        notification });

        // This covers the listener-first order: with a listener already set, the first enabled
        // notification starts the event thread.
        if (enable && (eventListener != null) && (tiniNativeThread == null)) {
            tiniNativeThread = new TININativeThread(this);
        }
    }

    /**
     * Close the serial port and its in/out streams.
     */
    public void close() {
        // Repeated calls, and calls on a port that never opened, return here without touching
        // native state.
        if (portState != PORT_STATE_OPEN) {
            return; // already closed
        }

        // Stops the event thread before the streams are closed underneath it.
        removeEventListener();

        // Any exception is swallowed and skips the steps after it, so close itself never throws.
        try {
            super.close();
            portState = PORT_STATE_CLOSED;
            // Clears the native ownership flag, so isOwned reports false and a new TINISerialPort
            // can claim this port.
            setOwned(portNum, false);
            inputStream.close();

            outputStream.close();
        } catch (Exception e) {
        }
    }

    public void disableReceiveFraming() {

    }

    /**
     * DisableReceiveThreshold. Resets the threshold to 1.
     */
    public void disableReceiveThreshold() {
        // Creates the stream if needed; getInputStream throws IllegalStateException on a closed
        // port when no stream exists yet.
        try {
            if (inputStream == null) {
                inputStream = getInputStream();
            }
        } catch (IOException e) {
            // An IOException returns quietly and leaves the threshold field unchanged.
            return;
        }
        // The field is reset before the stream call, the opposite order from
        // enableReceiveThreshold.
        threshold = 1;
        ((SerialInputStream) inputStream).disableReceiveThreshold();

    }

    /**
     * DisableReceiveTimeout. Prevents the port from returning from read() after
     * a timeout has occured
     */
    public void disableReceiveTimeout() {
        if (portState == PORT_STATE_CLOSED) {
            throw new java.lang.IllegalStateException("serial port is closed");
        }
        // Recorded even when no stream exists, so getReceiveTimeout changes immediately.
        receiveTimeout = DEFAULT_SERIAL_READ_TIMEOUT;
        // Without a stream there is nothing to forward to, so only the field changes.
        if (inputStream == null) {
            return;
        }
        ((SerialInputStream) inputStream).disableReceiveTimeout();

    }

    public void enableReceiveFraming(int framingByte)
            throws javax.comm.UnsupportedCommOperationException {
        // Framing is never supported, consistent with getReceiveFramingByte returning -1 and
        // isReceiveFramingEnabled returning false.
        throw new javax.comm.UnsupportedCommOperationException();
    }

    /**
     * EnableReceiveThreshold. Allows for read() to return before requested
     * number of bytes is received
     * 
     * @param thresh
     *            the number of bytes after which to copyback and return from
     *            read
     * @throws UnsupportedCommOperationException
     *             the specified threashold could not be set
     */
    public void enableReceiveThreshold(int thresh)
            throws javax.comm.UnsupportedCommOperationException {
        // Creates the stream if it is missing; an IOException from that step is turned into an
        // unchecked IllegalStateException.
        try {
            if (inputStream == null) {
                inputStream = getInputStream();
            }
        } catch (IOException e) {
            throw new java.lang.IllegalStateException("Unable to get inputstream");
        }
        // The threshold is recorded only after the stream accepts it, so a rejected value leaves
        // getReceiveThreshold() unchanged.
        ((SerialInputStream) inputStream).enableReceiveThreshold(thresh);
        threshold = thresh;

    }

    /**
     * EnableReceiveTimeout. Allows read() to return after a timeout if no bytes
     * are received
     * 
     * @param rcvTimeout
     *            the time to wait before returning from read
     * @throws UnsupportedCommOperationException
     *             the specified timeout is not supported
     */
    public void enableReceiveTimeout(int rcvTimeout)
            throws javax.comm.UnsupportedCommOperationException {
        // Checks for a closed port first, so on a closed port the stream lookup below is never
        // attempted.
        if (portState == PORT_STATE_CLOSED) {
            throw new java.lang.IllegalStateException("serial port is closed");
        }
        // Any exception while getting the stream returns quietly, with neither the stream nor
        // receiveTimeout changed.
        try {
            if (inputStream == null) {
                inputStream = getInputStream();
            }
        } catch (Exception e) {
            return;
        }
        ((SerialInputStream) inputStream).enableReceiveTimeout(rcvTimeout);
        // Recorded only after the stream accepted the value, so a rejected timeout leaves
        // getReceiveTimeout as it was.
        receiveTimeout = rcvTimeout;

    }

    public int getBaudRate() {
        /* internal baud rates supported via SetSerBaud */
        int DeviceIOControlBaudrate, ExternalBaudrate;

        // Internal ports convert the stored speed index back to bps, for example SPEED_19200 (7)
        // gives 19200.
        if (portNum < 2) {
            switch (internalBaudRate) {
            case SPEED_300:
                return 300;
            case SPEED_600:
                return 600;
            case SPEED_1200:
                return 1200;
            case SPEED_2400:
                return 2400;
            case SPEED_4800:
                return 4800;
            case SPEED_9600:
                return 9600;
            case SPEED_19200:
                return 19200;
            case SPEED_38400:
                return 38400;
            case SPEED_57600:
                return 57600;
            case SPEED_115200:
                return 115200;
            }
        } else {
            // External ports read the live divisor from the device, so the result reflects the
            // hardware setting rather than a cached value.
            DeviceIOControlBaudrate = SerExt_deviceIOControlNative(
                    DEVICE_IO_DISPATCH_GETBAUDRATE, new byte[] { (byte) (portNum & 0xFF) });

            switch (DeviceIOControlBaudrate) {
            case DIVISOR_230400:
                ExternalBaudrate = 230400;
                break;
            case DIVISOR_115200:
                ExternalBaudrate = 115200;
                break;
            case DIVISOR_57600:
                ExternalBaudrate = 57600;
                break;
            case DIVISOR_38400:
                ExternalBaudrate = 38400;
                break;
            case DIVISOR_19200:
                ExternalBaudrate = 19200;
                break;
            case DIVISOR_9600:
                ExternalBaudrate = 9600;
                break;
            case DIVISOR_4800:
                ExternalBaudrate = 4800;
                break;
            case DIVISOR_2400:
                ExternalBaudrate = 2400;
                break;
            case DIVISOR_1200:
                ExternalBaudrate = 1200;
                break;
            case DIVISOR_600:
                ExternalBaudrate = 600;
                break;
            case DIVISOR_300:
                ExternalBaudrate = 300;
                break;
            default:
                // A divisor outside the table, such as 3, is reported as -1.
                ExternalBaudrate = -1;
            }
            return ExternalBaudrate;
        }
        // Reached only by an internal port whose stored index matches none of the ten cases.
        return -1;
    }

    public boolean getCD() {
        if (portState == PORT_STATE_CLOSED) {
            throw new java.lang.IllegalStateException("serial port is closed");
        }
        // A non-zero native result means carrier detect is asserted.
        return SerExt_deviceIOControlNative(DEVICE_IO_DISPATCH_GETCD,
                new byte[] { (byte) (portNum & 0xFF) }) != 0;
    }

    public boolean getCTS() {
        if (portState == PORT_STATE_CLOSED) {
            throw new java.lang.IllegalStateException("serial port is closed");
        }
        // A non-zero native result means CTS is asserted; unlike DSR, DTR and RI, this query goes
        // to the device for every port number.
        return SerExt_deviceIOControlNative(DEVICE_IO_DISPATCH_GETCTS,
                new byte[] { (byte) (portNum & 0xFF) }) != 0;
    }

    public boolean getDSR() {
        if (portState == PORT_STATE_CLOSED) {
            throw new java.lang.IllegalStateException("serial port is closed");
        }
        // Internal ports report false without calling the native layer.
        if (portNum > 1) {
            return SerExt_deviceIOControlNative(DEVICE_IO_DISPATCH_GETDSR,
                    new byte[] { (byte) (portNum & 0xFF) }) != 0;
        } else {
            return false;
        }
    }

    public boolean getDTR() {
        if (portState == PORT_STATE_CLOSED) {
            throw new java.lang.IllegalStateException("serial port is closed");
        }
        // DTR is read only on external ports; ports 0 and 1 answer false.
        if (portNum > 1) {
            return SerExt_deviceIOControlNative(DEVICE_IO_DISPATCH_GETDTR,
                    new byte[] { (byte) (portNum & 0xFF) }) != 0;
        } else {
            return false;
        }
    }

    /**
     * Get number of databits (no parity included)
     * 
     * @return The number of databits
     */
    public int getDataBits() {
        // No closed-port check here; the line-settings byte is read directly from the device.
        int retVal = 0;
        retVal = SerExt_deviceIOControlNative(DEVICE_IO_DISPATCH_GETBITS,
                new byte[] { (byte) (portNum & 0xFF) });
        // The low two bits hold the data-bit code written by setBitParameters: 0 to 3 map to 5 to
        // 8 bits, so 0x1B & 0x03 = 3 gives DATABITS_8.
        switch (retVal & 0x03) {
        case 0:
            return SerialPort.DATABITS_5;
        case 1:
            return SerialPort.DATABITS_6;
        case 2:
            return SerialPort.DATABITS_7;
        case 3:
            return SerialPort.DATABITS_8;
        default:
            return SerialPort.DATABITS_8;
        }
    }

    public int getFlowControlMode() {
        if (portState == PORT_STATE_CLOSED) {
            throw new java.lang.IllegalStateException("serial port is closed");
        }
        // Asks the native layer for the current mode instead of returning the flowControl field.
        return getFlowControlNative(portNum);
    }

    private static native int getFlowControlNative(int port);

    public int getInputBufferSize() {
        // Reads the size from the device on each call, with no closed-port check.
        return SerExt_deviceIOControlNative(DEVICE_IO_DISPATCH_GETBUFFERSIZE,
                new byte[] { (byte) (portNum & 0xFF) });
    }

    public InputStream getInputStream() throws IOException {
        // Throws only when no stream is needed on a closed port; after the check, the first call
        // creates the stream and later calls return the same object.
        if (portState == PORT_STATE_CLOSED) {
            throw new java.lang.IllegalStateException("serial port is closed");
        }
        if (inputStream == null) {
            inputStream = new SerialInputStream(this);
        }
        return inputStream;
    }

    public int getOutputBufferSize() {
        return outputBufferSize;
    }

    public OutputStream getOutputStream() throws IOException {
        // Created once and reused; this getter does no closed-port check.
        if (outputStream == null) {
            outputStream = new SerialOutputStream(this);
        }
        return outputStream;
    }

    static native int getOwned(int id);

    /**
     * Get parity type
     * 
     * @return The parity type
     */
    public int getParity() {
        int retVal = 0;
        int parity;
        retVal = SerExt_deviceIOControlNative(DEVICE_IO_DISPATCH_GETBITS,
                new byte[] { (byte) (portNum & 0xFF) });
        // Bit 0x08 is the parity-enable flag set by setBitParameters; when it is clear, the type
        // bits are not consulted.
        if ((retVal & 0x08) == 0) {
            return SerialPort.PARITY_NONE;
        } else {
            // Bits 4 and 5 select the parity type, so 0x18 gives (0x10 >>> 4) = 1, which is EVEN,
            // and 0x08 gives 0, which is ODD.
            parity = ((retVal & 0x30) >>> 4); // 0x28 mark 0x38 space
            switch (parity) {
            case 0:
                return SerialPort.PARITY_ODD;
            case 1:
                return SerialPort.PARITY_EVEN;
            case 2:
                return SerialPort.PARITY_MARK;
            case 3:
                return SerialPort.PARITY_SPACE;
            default:
                return SerialPort.PARITY_NONE;
            }
        }
    }

    static String[] getPortNames() {
        // Built on the first call only; each later call and each constructor lookup gets the same
        // four-entry array.
        if (portNamesB == null) {

            portNamesB = new String[4];

            portNamesB[0] = "serial0";
            portNamesB[1] = "serial1";
            portNamesB[2] = "serial2";
            portNamesB[3] = "serial3";

            // add further entries for further serial ports here
        }

        return portNamesB;
    }

    public boolean getRI() {
        if (portState == PORT_STATE_CLOSED) {
            throw new java.lang.IllegalStateException("serial port is closed");
        }
        // RI is read only on external ports; ports 0 and 1 answer false.
        if (portNum > 1) {
            return SerExt_deviceIOControlNative(DEVICE_IO_DISPATCH_GETRI,
                    new byte[] { (byte) (portNum & 0xFF) }) != 0;
        } else {
            return false;
        }
    }

    public boolean getRTS() {
        if (portState == PORT_STATE_CLOSED) {
            throw new java.lang.IllegalStateException("serial port is closed");
        }
        // Like getCTS, RTS is queried on every port number, not only the external ones.
        return SerExt_deviceIOControlNative(DEVICE_IO_DISPATCH_GETRTS,
                new byte[] { (byte) (portNum & 0xFF) }) != 0;
    }

    public int getReceiveFramingByte() {
        return -1;
    }

    /**
     * Return the number of bytes which will be enough to trigger read() to
     * copyback the data and return
     * 
     * @return threshold number of bytes.
     */
    public int getReceiveThreshold() {
        // Returns the mirrored field, which starts at 1 and follows the enable and disable
        // methods.
        return threshold;
    }

    /**
     * Return the receive timeout.
     * 
     * @return the receive timeout.
     */
    public int getReceiveTimeout() {
        // Returns the mirrored field, which starts at DEFAULT_SERIAL_READ_TIMEOUT.
        return receiveTimeout;
    }

    /**
     * Get number of stop bits
     * 
     * @return The number of stop bits
     */
    public int getStopBits() {
        int retVal = 0;
        retVal = SerExt_deviceIOControlNative(DEVICE_IO_DISPATCH_GETBITS,
                new byte[] { (byte) (portNum & 0xFF) });
        // Bit 0x04 is the stop-bit flag written by setBitParameters; when it is clear, there is
        // one stop bit.
        if ((retVal & 0x04) == 0) {
            return SerialPort.STOPBITS_1;
        } else {
            // When the flag is set, the data-bit code decides the result: code 0 (5 data bits)
            // reads as 1.5 stop bits, and any other code reads as 2, so 0x07 gives STOPBITS_2.
            switch (retVal & 0x03) {
                case 0:
                    return SerialPort.STOPBITS_1_5;
            }
            return SerialPort.STOPBITS_2;
        }
    }

    /**
     * The is* signal queries delegate to the matching get* methods and share their closed-port
     * checks.
     */
    public boolean isCD() {
        return getCD();
    }

    public boolean isCTS() {
        return getCTS();
    }

    public boolean isDSR() {
        return getDSR();
    }

    public boolean isDTR() {
        return getDTR();
    }

    /**
     * Resolves the name the same way as the constructor, then asks the native ownership flag, so
     * it works without a port object.
     */
    static boolean isOwned(String PortName) {
        String[] portNames = getPortNames();
        for (int i = 0; i < portNames.length; i++) {
            if (PortName.equals(portNames[i])) {
                int portNum = portNames[i].charAt(portNames[i].length() - 1) - '0';
                // A non-zero native flag means the port is claimed.
                return getOwned(portNum) != 0;
            }
        }
        throw new IllegalArgumentException("port " + PortName
                + " is not a valid port name");
    }

    public boolean isRI() {
        return getRI();
    }

    public boolean isRTS() {
        return getRTS();
    }

    public boolean isReceiveFramingEnabled() {
        return false;
    }

    public boolean isReceiveThresholdEnabled() {
        // Returns false without creating a stream, unlike the enable and disable methods.
        if (inputStream == null) {
            return false;
        }
        return ((SerialInputStream) inputStream).isReceiveThresholdEnabled();
    }

    public boolean isReceiveTimeoutEnabled() {
        if (inputStream == null) {
            return false;
        }
        return ((SerialInputStream) inputStream).isReceiveTimeoutEnabled();
    }

    public void notifyOnBreakInterrupt(boolean enable) {
        // Each notifyOn* method records its request flag before the native call, so
        // addEventListener sees the request even if the listener arrives later.
        requestedNotifyOnBreakInterrupt = enable;
        addNotification(enable, (byte) NOTIFY_ON_BREAK_INTERRUPT);
    }

    public void notifyOnCTS(boolean enable) {
        requestedNotifyOnCTS = enable;
        addNotification(enable, (byte) NOTIFY_ON_CTS);
    }

    public void notifyOnCarrierDetect(boolean enable) {
        requestedNotifyOnCarrierDetect = enable;
        addNotification(enable, (byte) NOTIFY_ON_CARRIER_DETECT);
    }

    public void notifyOnDSR(boolean enable) {
        requestedNotifyOnDSR = enable;
        addNotification(enable, (byte) NOTIFY_ON_DSR);
    }

    public void notifyOnDataAvailable(boolean enable) {
        requestedNotifyOnDataAvailable = enable;
        // Data-available requests also decide whether addEventListener starts the event thread.
        addNotification(enable, (byte) NOTIFY_ON_DATA_AVAILABLE);

    }

    public void notifyOnFramingError(boolean enable) {
        requestedNotifyOnFramingError = enable;
        addNotification(enable, (byte) NOTIFY_ON_FRAMING_ERROR);

    }

    public void notifyOnOutputEmpty(boolean enable) {
        requestedNotifyOnOutputEmpty = enable;
        addNotification(enable, (byte) NOTIFY_ON_OUTPUT_EMPTY);

    }

    public void notifyOnOverrunError(boolean enable) {
        requestedNotifyOnOverrunError = enable;
        addNotification(enable, (byte) NOTIFY_ON_OVERRUN_ERROR);

    }

    public void notifyOnParityError(boolean enable) {
        requestedNotifyOnParityError = enable;
        addNotification(enable, (byte) NOTIFY_ON_PARITY_ERROR);

    }

    public void notifyOnRingIndicator(boolean enable) {
        requestedNotifyOnRingIndicator = enable;
        addNotification(enable, (byte) NOTIFY_ON_RI);
    }

    private void open() {
        try {
            // External ports must be enabled at the OS level before they are claimed; internal
            // ports skip this check.
            if (portNum > 1 && !TINIOS.getExternalSerialPortEnable(portNum)) {
                throw new java.lang.IllegalStateException(
                        "serial port is disabled");
            }
            // Ownership is read from the native flag, so a port claimed by another object fails
            // here with IllegalStateException.
            if (isOwned(name)) {
                throw new java.lang.IllegalStateException(
                        "Port Owned by Unknown Application");
            } else {
                // The claim and the open state come before getInputStream, which throws on a
                // closed port.
                setOwned(portNum, true);
                portState = PORT_STATE_OPEN;
                // Each stream is fetched and opened in turn; an IOException from any of them jumps
                // to the catch that releases the port.
                inputStream = getInputStream();
                ((SerialInputStream) inputStream).open();
                outputStream = getOutputStream();
                ((SerialOutputStream) outputStream).open();
                ((SerialInputStream) inputStream).enableReceiveThreshold(1);

            }
        } catch (IOException e) {
            // A stream that cannot be opened releases the port again, and construction fails.
            close();
            // After close(), the caller sees IllegalStateException, which the constructor passes
            // on to whoever called it.
            throw new java.lang.IllegalStateException("Unable to open serial port streams");
        } catch (javax.comm.UnsupportedCommOperationException e) {
        }

    }

    /**
     * Stopping the thread and clearing the listener happen under the port lock.
     */
    public synchronized void removeEventListener() {
        // Does nothing to the thread when none exists; clearing both fields lets addEventListener
        // accept a new listener.
        if (tiniNativeThread != null) {
            tiniNativeThread.stopEventListener();
        }
        this.tiniNativeThread = null;
        eventListener = null;
    }

    public void sendBreak(int millis) {
        if (portState == PORT_STATE_CLOSED) {
            throw new java.lang.IllegalStateException("serial port is closed");
        }
        // The port number is passed as a byte, and the duration in milliseconds is passed on
        // unchanged.
        sendBreakNative((byte) (portNum & 0xFF), millis);
    }

    private static native void sendBreakNative(byte port, int millis);

    /**
     * Set the baud rate. Unsupported rates are silently ignored.
     * 
     * @param baudRate
     *            The speed in bps
     */
    public void setBaudRate(int baudRate) {
        // For internal ports, any failure from setInternalBaudRate is swallowed, so an unsupported
        // rate leaves the speed unchanged without an error.
        if (portNum < 2) {
            try {
                setInternalBaudRate(baudRate);
            } catch (Exception e) {
            }
        } else {
            // External rates missing from this switch fall through with no change; 9600 sends
            // setDivisor(24), that is the bytes {port, 24, 0}.
            switch (baudRate) {
            case 300:
                setDivisor(DIVISOR_300);
                break;
            case 600:
                setDivisor(DIVISOR_600);
                break;
            case 1200:
                setDivisor(DIVISOR_1200);
                break;
            case 2400:
                setDivisor(DIVISOR_2400);
                break;
            case 4800:
                setDivisor(DIVISOR_4800);
                break;
            case 9600:
                setDivisor(DIVISOR_9600);
                break;
            case 19200:
                setDivisor(DIVISOR_19200);
                break;
            case 38400:
                setDivisor(DIVISOR_38400);
                break;
            case 57600:
                setDivisor(DIVISOR_57600);
                break;
            case 115200:
                setDivisor(DIVISOR_115200);
                break;
            }
        }
    }

    /**
     * Set data bits, stop bits and parity. Internal ports (0 and 1) do not
     * support 5 or 6 data bits, 1.5 stop bits, 8 data bits with 2 stop bits,
     * mark or space parity, 7 N 1, 7 O 2 and 7 E 2.
     * 
     * @param dataBits
     *            The number of databits
     * @param stopBits
     *            The number of stopbits
     * @param parity
     *            The parity bit
     * @throws UnsupportedCommOperationException
     *             invalid parameter combination
     */
    public void setBitParameters(int dataBits, int stopBits, int parity)
            throws javax.comm.UnsupportedCommOperationException {
        if (portState == PORT_STATE_CLOSED) {
            throw new java.lang.IllegalStateException("serial port is closed");
        }
        // Layout of bitComp: bits 0-1 are the data-bit code, bit 2 means more than one stop bit,
        // bit 3 enables parity, and bits 4-5 give the parity type.
        int bitComp = 0x00;
        // For example, 7 data bits, 1 stop bit and even parity on port 2 builds 0x02 | 0x18 =
        // 0x1A, which getDataBits and getParity read back as 7 and EVEN.
        switch (dataBits) {
        case DATABITS_5:
            if (portNum < 2) {
                throw new javax.comm.UnsupportedCommOperationException(
                        "invalid dataBits");
            }
            break;
        case DATABITS_6:
            if (portNum < 2) {
                throw new javax.comm.UnsupportedCommOperationException(
                        "invalid dataBits");
            } else {
                bitComp |= 0x01;
            }
            break;
        case DATABITS_7:
            bitComp |= 0x02;
            break;
        case DATABITS_8:
            bitComp |= 0x03;
            break;
        default:
            throw new javax.comm.UnsupportedCommOperationException(
                    "invalid dataBits");
        }
        switch (stopBits) {
        case STOPBITS_1:
            // nothing to do
            break;

        // On external ports this falls through to the STOPBITS_2 case, so 1.5 stop bits uses the
        // same 0x04 bit; getStopBits tells them apart only by a data-bit code of 0.
        case STOPBITS_1_5:
            if (portNum < 2) {
                throw new javax.comm.UnsupportedCommOperationException(
                        "invalid stopBits");

            }
            // no break
        case STOPBITS_2:
            /* 8 data bits with 2 stop bits isn't supported if portNum < 2 */
            if (dataBits == DATABITS_8 && portNum < 2) {
                throw new javax.comm.UnsupportedCommOperationException(
                        "invalid stopBits");
            }
            bitComp |= 0x04; // set 2 stop bits
            break;
        default:
            throw new javax.comm.UnsupportedCommOperationException(
                    "invalid stopBits");
        }
        switch (parity) {
        case PARITY_NONE:

            // Internal ports reject 7 data bits with 1 stop bit and no parity; every other
            // no-parity combination leaves bitComp unchanged.
            if (dataBits == DATABITS_7 && stopBits == STOPBITS_1) {
                if (portNum < 2) {
                    throw new javax.comm.UnsupportedCommOperationException(
                            "7,1,NONE not supported");

                }
            }
            break;
        case PARITY_SPACE:
            if (portNum < 2) {
                throw new javax.comm.UnsupportedCommOperationException(
                        "invalid parity");

            } else {
                // 0x38 sets parity enable plus type code 3, which getParity reads back as SPACE.
                bitComp |= (0x38);
            }
            break;
        case PARITY_MARK:
            if (portNum < 2) {
                throw new javax.comm.UnsupportedCommOperationException(
                        "invalid parity");

            } else {
                // 0x28 sets parity enable plus type code 2, which getParity reads back as MARK.
                bitComp |= (0x28);
            }
            break;
        case PARITY_ODD:
            if (dataBits == DATABITS_7 && stopBits == STOPBITS_2) {
                if (portNum < 2) {
                    throw new javax.comm.UnsupportedCommOperationException(
                            "7,2,ODD not supported");

                }
            }
            // Odd parity is enable only, type code 0.
            bitComp |= 0x08;
            break;
        case PARITY_EVEN:
            if (dataBits == DATABITS_7 && stopBits == STOPBITS_2) {
                if (portNum < 2) {
                    throw new javax.comm.UnsupportedCommOperationException(
                            "7,2,EVEN not supported");

                }
            }
            // 0x18 is enable plus type code 1, which getParity reads back as EVEN.
            bitComp |= 0x18;
            break;
        default:
            throw new javax.comm.UnsupportedCommOperationException(
                    "invalid parity");
        }
        // Every check runs before this single native write, so a rejected combination leaves the
        // line settings untouched.
        SerExt_deviceIOControlNative(DEVICE_IO_DISPATCH_SETBITS, new byte[] {
                (byte) (portNum & 0xFF), (byte) (bitComp & 0xFF) });
    }

    /**
     * Assert or deassert the DTR signal
     * 
     * @param flag
     *            boolean value for DTR
     */
    public void setDTR(boolean flag) {
        if (portState == PORT_STATE_CLOSED) {
            throw new java.lang.IllegalStateException("serial port is closed");
        }
        // Sends 1 to assert or 0 to deassert, for internal and external ports alike.
        SerExt_deviceIOControlNative(DEVICE_IO_DISPATCH_SETDTR, new byte[] {
                (byte) (portNum & 0xFF), (byte) (flag ? 1 : 0) });
    }

    /**
     * No closed-port check. The divisor goes low byte first, so 768 is sent as 0x00, 0x03; values
     * above 65535 lose their high bits.
     */
    public void setDivisor(int divisor) {
        SerExt_deviceIOControlNative(DEVICE_IO_DISPATCH_SETBAUDRATE,
                new byte[] { (byte) (portNum & 0xFF), (byte) (divisor & 0xFF),
                        (byte) ((divisor >>> 8) & 0xFF) });
    }

    /**
     * Set the flow control mode. External ports reject modes above 4.
     * 
     * @param flowC
     *            control value. PORT_FLOWCONTROL_RTSCTS_IN or
     *            PORT_FLOWCONTROL_RTSCTS_OUT PORT_FLOWCONTROL_XONXOFF_IN or
     *            PORT_FLOWCONTROL_XONXOFF_OUT PORT_FLOWCONTROL_NONE to disable
     * @throws UnsupportedCommOperationException
     *             flow control setting failed
     */
    public void setFlowControlMode(int flowC)
            throws javax.comm.UnsupportedCommOperationException {
        if (portState == PORT_STATE_CLOSED) {
            throw new java.lang.IllegalStateException("serial port is closed");
        }
        // External ports accept modes up to 4; internal ports pass any value straight through.
        if (portNum > 1) {
            if (flowC > 4) {
                throw new javax.comm.UnsupportedCommOperationException(
                        "XONXOFF not supported");
            } else {
                // user enables flow control directly by setting mode
                flowControl = flowC;
                // The field is updated before the native call, so it holds the requested mode even
                // if the native layer does not apply it.
                setFlowControlNative(portNum, flowC);
            }
        } else {
            flowControl = flowC;
            setFlowControlNative(portNum, flowC);
        }
    }

    private static native void setFlowControlNative(int port, int flowControl);

    public void setInputBufferSize(int size) {
        // Sent as a 16-bit little-endian value, so 70000 becomes 70000 & 0xFFFF = 4464.
        SerExt_deviceIOControlNative(DEVICE_IO_DISPATCH_SETBUFFERSIZE,
                new byte[] { (byte) (portNum & 0xFF), (byte) (size & 0xFF),
                        (byte) ((size >>> 8) & 0xFF) });
    }

    /* convert actual baudrate to internal baudrate value */
    protected void setInternalBaudRate(int baudRate)
            throws javax.comm.UnsupportedCommOperationException {
        // Works in two stages: first bps is mapped to a speed index, then the index is checked
        // against the range this port number allows.
        int iBaud = SPEED_115200;
        switch (baudRate) {
        case 300:
            iBaud = SPEED_300;
            break;
        case 600:
            iBaud = SPEED_600;
            break;
        case 1200:
            iBaud = SPEED_1200;
            break;
        case 2400:
            iBaud = SPEED_2400;
            break;
        case 4800:
            iBaud = SPEED_4800;
            break;
        case 9600:
            iBaud = SPEED_9600;
            break;
        case 19200:
            iBaud = SPEED_19200;
            break;
        case 38400:
            iBaud = SPEED_38400;
            break;
        case 57600:
            iBaud = SPEED_57600;
            break;
        case 115200:
            iBaud = SPEED_115200;
            break;
        case 230400:
            iBaud = SPEED_230400;
            break;
        default:
            // Rates outside the table, such as 14400, fail here before any port check.
            throw new javax.comm.UnsupportedCommOperationException(
                    "unsupported baud rate");
        }

        switch (portNum) {
        case 0:
            // Port 0 accepts indexes SPEED_300 to SPEED_115200; 9600 calls SetSerBaud(0, 5), and
            // the index is stored only after that call returns.
            if (iBaud >= SPEED_300 && iBaud <= SPEED_115200) {
                SetSerBaud(0, iBaud - 1);
                internalBaudRate = iBaud;
                break;
            } else {
                throw new UnsupportedCommOperationException("Invalid baud rate");
            }

        case 1:
            // Port 1 starts at SPEED_4800, so 2400 (index 4) is rejected here even though port 0
            // accepts it.
            if (iBaud >= SPEED_4800 && iBaud <= SPEED_115200) {

                SetSerBaud(1, iBaud - 1);
                internalBaudRate = iBaud;
                break;
            } else {
                throw new UnsupportedCommOperationException("Invalid baud rate");
            }
        default:
            // External port numbers reach this only by a direct call, since setBaudRate and
            // setSerialPortParams send them through divisors instead.
            throw new UnsupportedCommOperationException();
        }
    }

    public void setOutputBufferSize(int size) {
    }

    /**
     * Native per-port ownership flag, set by open() and cleared by close(); getOwned and isOwned
     * read it.
     */
    static native void setOwned(int id, boolean value);

    /**
     * Assert or deassert the RTS signal
     * 
     * @param flag
     *            boolean value for RTS
     */
    public void setRTS(boolean flag) {
        if (portState == PORT_STATE_CLOSED) {
            throw new java.lang.IllegalStateException("serial port is closed");
        }
        // Sends 1 to assert or 0 to deassert, with the port number first.
        SerExt_deviceIOControlNative(DEVICE_IO_DISPATCH_SETRTS, new byte[] {
                (byte) (portNum & 0xFF), (byte) (flag ? 1 : 0) });
    }

    public void setRcvFifoTrigger(int trigger) {
        // Only the low byte of the trigger is sent, and there is no closed-port check.
        SerExt_deviceIOControlNative(DEVICE_IO_DISPATCH_SETFIFOTRIGGER,
                new byte[] { (byte) (portNum & 0xFF), (byte) (trigger & 0xFF) });
    }

    /**
     * Set baud rate, data bits, stop bits and parity. Internal ports (0 and 1)
     * set the baud rate directly; external ports via a divisor.
     * 
     * @param baudRate
     *            The speed in bps
     * @param dataBits
     *            The number of databits
     * @param stopBits
     *            The number of stopbits
     * @param parity
     *            The parity bit
     * @throws UnsupportedCommOperationException
     *             invalid parameter combination
     */
    public void setSerialPortParams(int baudRate, int dataBits, int stopBits,
            int parity) throws javax.comm.UnsupportedCommOperationException {
        if (portState == PORT_STATE_CLOSED) {
            throw new java.lang.IllegalStateException("serial port is closed");
        }

        // Internal ports report an unsupported rate by exception, which stops the call before any
        // bit settings change.
        if (portNum < 2) {
            setInternalBaudRate(baudRate);

        } else {
            // External ports ignore unsupported rates without an error, so the bit settings below
            // are still applied.
            setBaudRate(baudRate); /* just conversion to divisor */
        }

        // Runs after the speed is already written, so a rejected bit combination still leaves the
        // new baud rate in place.
        setBitParameters(dataBits, stopBits, parity);
    }

}
