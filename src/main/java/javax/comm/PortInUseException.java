package javax.comm;

/**
 * Thrown when a port cannot be opened because another application owns it.
 */
public class PortInUseException extends Exception
{
    /** The application that owns the port. */
    public String currentOwner;

    public PortInUseException(String owner)
    {
        super(owner);
        currentOwner = owner;
    }
}
