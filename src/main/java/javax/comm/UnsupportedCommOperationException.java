package javax.comm;

/**
 * Thrown when a port does not support an operation or a parameter value.
 */
public class UnsupportedCommOperationException extends Exception
{
    public UnsupportedCommOperationException()
    {
        super();
    }

    public UnsupportedCommOperationException(String message)
    {
        super(message);
    }
}
