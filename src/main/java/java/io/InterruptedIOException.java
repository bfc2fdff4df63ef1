package java.io;

/**
 *  This class is thrown in the special case of an IO
 *  operation being interrupted.
 */
public class InterruptedIOException extends IOException
{
	/**
	 *  The number of bytes transfered so far.
	 */
	public int bytesTransferred;

	/**
	 * Constructors leave bytesTransferred at 0.
	 */
	public InterruptedIOException() {}
	public InterruptedIOException(String desc) 
	{
		super(desc);
	}
}
