package java.io;

/**
 *  This class represents the sending side of a pipe.
 */

public class PipedWriter extends Writer
{
	boolean connected;
	PipedReader inPipe;
  
	/** constructor, a new object is not connected to an PipedReader
	 *               connect using the connect method
	 */
    public PipedWriter() {
	}

    /** constructor with connection to peer
     *    @param sink  The receiving object.
     */
	
    public PipedWriter(PipedReader sink) throws java.io.IOException {
		if (sink.connected)
			throw new IOException("Already Connected");
		connected = true;
		sink.connected = true;
		inPipe = sink;
		sink.outPipe = this;
	}

    /** closes the pipe
     */
	public void close() throws IOException {
	  synchronized (lock) {
		// The reader sees end of stream once it has drained its buffer; a reader waiting on an
		// empty pipe is woken to see it.
		connected = false;
		if (inPipe != null)
			inPipe.doNotifyAll();
	  }
	}
	
    /** connect to PipedReader
     *    @param sink  The receiving object.
     */
	public void connect(PipedReader sink) throws IOException
	{
	  synchronized (lock) {
		// Refused if either end is already connected.
		if (connected || sink.connected)
		  throw new IOException("Already Connected");

		connected = true;
		sink.connected = true;
		inPipe = sink;
		sink.outPipe = this;
	  }
	}

	/** flush pipe
	 */
	public void flush() throws IOException {
	  synchronized (lock) {
		// Only wakes the reader; written chars are already in its buffer.
		inPipe.doNotifyAll();  
	  }
	}
  
	/** write characters to stream
     */	
	public void write(char cbuf[], int off, int len) throws IOException
	{
	  synchronized (lock) {
		// Chars are sent one at a time, each waiting for space; the lock is held throughout so two
		// writers' chars do not interleave.
		for (int i = 0; i < len; i++) {
		  writeChar(cbuf[off + i]);
		}
	  }
	}
	
	/** write a character to pipe
     */	
	private void writeChar(int b) throws IOException
	{
		// Writing after close throws instead of dropping the char.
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
}
