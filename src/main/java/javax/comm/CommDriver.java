package javax.comm;

/**
 * A driver that registers its ports with CommPortIdentifier and supplies a
 * CommPort for a registered port when it is opened.
 */
public interface CommDriver
{
    /**
     * Returns the port with the given name and type, or null if the driver
     * cannot supply it.
     */
    CommPort getCommPort(String portName, int portType);

    /**
     * Registers the driver's ports with CommPortIdentifier.addPortName.
     */
    void initialize();
}
