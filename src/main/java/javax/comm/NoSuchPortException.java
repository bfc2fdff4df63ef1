package javax.comm;

/**
 * Thrown when no port of the given name or object is registered.
 */
public class NoSuchPortException extends Exception
{
    public NoSuchPortException()
    {
        super();
    }

    public NoSuchPortException(String message)
    {
        super(message);
    }
}
