package java.io;

/**
 *  This class represents the sending side of a pipe.
 */

public class PipedOutputStream extends OutputStream 
{
  boolean connected;
  PipedInputStream inPipe;
  
  /** constructor, a new object is not connected to an PipedInputStream
   *               connect using the connect method
   */
    public PipedOutputStream()
    {
	}

    /** constructor with connection to peer
     *    @param snk  The receiving object.
     */
	
    public PipedOutputStream(PipedInputStream snk) throws java.io.IOException
    {
		// A reader already tied to a writer is refused.
		if (snk.connected)
			throw new IOException("Already Connected");
		connected = true;
		snk.connected = true;
		inPipe = snk;
		snk.outPipe = this;
	}

    /** closes the pipe
     */
  public void close() throws IOException {
	  // Clears this object's connected flag through the reader and wakes its waiters; the reader
	  // sees end of stream after draining.
	  inPipe.closePipe(false);
	}
	
    /** connect to PipedInputStream
     *    @param snk  The receiving object.
     */
	public void connect(PipedInputStream snk) throws IOException
	{
		if (!connected && !snk.connected)
		{
			connected = true;
			snk.connected = true;
			inPipe = snk;
			snk.outPipe = this;
		}
		else
		{
			throw new IOException("Already Connected");
		}
	}

	/** flush pipe
	 */
    public synchronized void flush() throws IOException {
	  // Only wakes the reader; written bytes are already in its buffer.
	  inPipe.doNotifyAll();  
	}
  
	/** write single byte to pipe
     */	
	  public void write(int b) throws IOException {
		if (connected)
		{
			// Write to object that represents the input of the pipe.
			inPipe.receive(b);
		}
		else
		{
			throw new IOException("Stream Closed");
		}
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		// Each byte goes through write(int), so a full pipe blocks partway through the array.
		super.write(b, off, len);
	}
}
