package java.io;

/**
 *  This class implements threadsafe pipation to PipedWriter objects.
 */

public class PipedReader extends Reader
{
    protected static final int PIPE_SIZE = 1024;
    /**
     * Ring buffer of 1024 chars; in == -1 means empty and in == out means full.
     */
    protected char buffer[];

    protected int in; // this is the index at which the next byte will be written to
    protected int out; // this is the index at which the next byte will be read from
	PipedWriter outPipe;
	boolean connected;

	/** default constructor
	 *  creates a disconnected PipedReader object
	 * @see #connect
	 */
	public PipedReader()
	{
		buffer = new char[PIPE_SIZE];
		in = -1;
	}

	/** constructor - connects up the PipedReader and the PipedWriter
	 *    @param src  Source PipedWriter object.
	 */
	public PipedReader(PipedWriter src) throws IOException
	{
		if (src.connected)
			throw new IOException("Already Connected");

		buffer = new char[PIPE_SIZE];
		in = -1;
		connected = true;
		src.connected = true;
		outPipe = src;
		src.inPipe = this;
	}

	/** close stream */
    public void close() throws IOException {
	  // Marking the buffer empty discards any chars not yet read. A writer waiting on a full pipe
	  // is woken to see the closed end.
	  synchronized (lock) {
		in = -1;
		connected = false;
		notifyAll();
	  }
	}

	/** connect to a PipedWriter
	 */
	public void connect(PipedWriter src) throws IOException
	{
	  synchronized (lock) {
		if (connected || src.connected)
			throw new IOException("Already Connected");
		connected = true;
		src.connected = true;
		outPipe = src;
		src.inPipe = this;
	  }
	}
	/** notifies waiting reader that data is available
	 */
    void doNotifyAll() 
	{
	  synchronized (lock) {
		notifyAll();
	  }
	}
	
	/** read characters from stream
	 */
	public int read(char[] cbuf, int off, int len) throws IOException {
	  synchronized (lock) {
		if (len > 0) {
		  // Exclusive end index; e.g. off 3 and len 5 stop before 8.
		  int last = off + len; // End point
		  int i = off;      
		  while (i < last) { // Read the characters
			// Blocks for each char until last is reached, so the read returns early only at end of
			// stream.
			int ch = readChar(); 
			if (ch != -1) {
			  cbuf[i++] = (char)ch;   
			} else {
			  if (i == off) { // if we ran out of chars immediately, return EOF
				return -1;         
			  } else {
				break;  // otherwise, return characters above
			  }
			}       
		  }   
		  return i - off;    /** Number really read **/
		}
		return 0;
	  }
	}

	/** reads one char from stream
	 *  blocks if there are no chars available, and waits on a notify()
	 */
	private int readChar() throws IOException {
	  synchronized (lock) {
		// Waits while empty; a closed writer gives end of stream only after buffered chars are
		// drained.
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
			wait();
		  }
		  catch (java.lang.InterruptedException ie)
		  {
		  }
		}

		// Masked to 0 to 65535 so a char never reads as -1.
		int ret = buffer[out] & 0xffff;
		out = (out + 1) % PIPE_SIZE;
		// Taking the last char marks the buffer empty again.
		if (out == in)
		{
		  // set to unused state
		  in = -1;
		}
		notifyAll();
		return ret;
	  }
	}

	/** puts a char on the stream
	*/
	void receive(int b) throws IOException
	{
	  synchronized (lock) {
		// a full buffer is dictated by in being equal to out; a closed reader takes no more chars
		while (in == out || !connected)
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
		buffer[in] = (char)b;
		in = (in + 1) % PIPE_SIZE;
		notifyAll();
	  }
	}
}
