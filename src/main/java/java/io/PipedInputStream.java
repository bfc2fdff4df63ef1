package java.io;

/**
 *  This class implements threadsafe pipation to PipedOutputStream objects.
 */

public class PipedInputStream extends InputStream
{
    protected static final int PIPE_SIZE = 1024;
    /**
     * Ring buffer of 1024 bytes; in == -1 means empty and in == out means full.
     */
    protected byte buffer[];

    protected int in; // this is the index at which the next byte will be written to
    protected int out; // this is the index at which the next byte will be read from
	PipedOutputStream outPipe;
	boolean connected;

	static final String ALREADY_CONNECTED = "Already Connected";

	/** default constructor
	 *  creates a disconnected PipedInputStream object
	 * @see #connect
	 */
	public PipedInputStream()
	{
		buffer = new byte[PIPE_SIZE];
		in = -1;
	}

	/** constructor - connects up the PipedInputStream and the PipedOutputStream
	 *    @param src  Source PipedOutputStream object.
	 */
	public PipedInputStream(PipedOutputStream src) throws IOException
	{
		if (src.connected)
			throw new IOException(ALREADY_CONNECTED);

		buffer = new byte[PIPE_SIZE];
		in = -1;
		connected = true;
		src.connected = true;
		outPipe = src;
		src.inPipe = this;
	}

	/** returns the amount of available bytes in the stream */
	public synchronized int available() throws IOException
	{
		// Counts across the wrap: e.g. out 1000 and in 24 give 1024 - 1000 + 24 = 48. An empty
		// pipe reports 0 while connected and -1 once closed.
		return (connected) ? 
			(in == -1) ? 0 : (out > in) ? PIPE_SIZE - out + in : in - out :
			(in == -1) ? -1: (out > in) ? PIPE_SIZE - out + in : in - out;
	}
  
    /** close stream */
    public void close() throws IOException {
        closePipe(true);
	}

	/** marks one end of the pipe closed
	 *  and wakes up waiting threads
	 */
    synchronized void closePipe(boolean inputStream)
	{
		if (inputStream)
			connected = false;
		else
			outPipe.connected = false;
		// Wakes threads blocked in read or receive so they see the closed end.
		notifyAll();
	}

	/** connect to a PipedOutputStream
	 */
	public void connect(PipedOutputStream src) throws IOException
	{
		if (!connected && !src.connected)
		{
			connected = true;
			src.connected = true;
			outPipe = src;
			src.inPipe = this;
		}
		else
			throw new IOException(ALREADY_CONNECTED);
	}
	/** notifies waiting reader that data is available
	 */
    synchronized void doNotifyAll() 
	{
		notifyAll();
	}
	
	/** reads one byte from stream
	 *  blocks if there are no bytes available, and waits on a notify()
	 */
	public synchronized int read() throws IOException
	{
		// Waits while empty; a closed reader end throws, and a closed writer end gives end of
		// stream only once the buffer is drained.
		while (in < 0)
		{
			if (!connected)
			{
				throw new IOException("Stream Closed");
			}
			else if (!outPipe.connected)
			{
				return -1;
			}
			try
			{
				// An interrupt is ignored and the wait resumes.
				wait();
			}
			catch (java.lang.InterruptedException ie)
			{
			}
		}

		// Masked to 0 to 255 so a data byte never reads as -1.
		int ret = buffer[out] & 0xff;
		out = (out + 1) % PIPE_SIZE;
		// Taking the last byte marks the buffer empty again.
		if (out == in)
		{
			// set to unused state
			in = -1;
		}
		// Wakes a writer waiting for space.
		notifyAll();
		return ret;
	}

	public synchronized int read(byte[] b, int off, int len) throws IOException
	{
		return super.read(b, off, len);
	}

	/** puts a byte on the stream
	 */
	protected synchronized void receive(int b) throws IOException
	{
		// a full buffer is dictated by in being equal to out
		while (in == out)
		{
			if (!connected)
			{
				// sink closed
				throw new IOException("Stream Closed");
			}
			try
			{
				wait();
			}
			catch (java.lang.InterruptedException ie)
			{
			}
		}

		// set state to used if it wasn't
		if (in == -1)
		{
			in = out;
		}
		// After the store in advances with wrap; reaching out means full, and the next receive
		// waits.
		buffer[in] = (byte)b;
		in = (in + 1) % PIPE_SIZE;
		notifyAll();
	}
}
