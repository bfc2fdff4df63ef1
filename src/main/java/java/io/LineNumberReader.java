package java.io;

/**
 *  This class serves to track line numbers in a Reader by counting line endings that conist
 *  of either &#92;r or &#92;n or the combination &#92;r&#92;n.
 */
public class LineNumberReader extends BufferedReader
{
	int numOfLines;
	int numOfLinesAtMark;
	int lastChar;
	private char[] skipBuffer;

	public LineNumberReader(Reader in)
	{
		super (in);
	}
	public LineNumberReader(Reader in, int sz)
	{
		super (in, sz);
	}
	public int getLineNumber()
	{
		return numOfLines;
	}
	public void mark(int readAheadLimit) throws IOException
	{
		synchronized (lock)
		{
			super.mark(readAheadLimit);

			numOfLinesAtMark = numOfLines;
		}
	}
	public int read() throws IOException
	{
		synchronized (lock) 	{
			int ch = super.read();

			// The \n after a \r is dropped, so \r\n counts one line and returns a single \n.
			if (lastChar == '\r' && ch == '\n')
				ch = super.read();

			lastChar = ch;

			if (ch == '\r' || ch == '\n')
			{
				numOfLines++;
				return '\n';
			} else
			{
				return ch;
			}
		}
	}
  public int read(char[] cbuf, int off, int len) throws IOException 
  {
    synchronized (lock) {
      // Unlike read(), endings are counted here but not translated; \r and \r\n stay in cbuf as
      // read.
      int numRead = super.read(cbuf, off, len);
      // At end of stream numRead is -1, so end is off - 1 and the loop does nothing.
      int end = off + numRead;
      int last = lastChar;
      int lines = numOfLines;
      
      for (int i=off; i<end; i++)
      {
        int ch = cbuf[i];

	      // the \n of a \r\n pair was already counted with the \r
	      if (last == '\r' && ch == '\n')
	      {
		    last = ch;
		    continue;
	      }
        last = ch;
        if (ch == '\r' || ch == '\n')
        {
          lines++;
        }
      }
      lastChar = last;
      numOfLines = lines;
      return (numRead);
    }
  }
	public String readLine() throws IOException
	{
		synchronized (lock)
		{
			// A pending \r (the last char read, or the end of the last line) lets
			// BufferedReader.readLine drop the \n that follows it.
			lastR = (lastChar == '\r');
			String str = super.readLine();

			// Each returned line counts one. A line whose \r was the last buffered char leaves its
			// \n pending, and lastChar keeps that so the next read drops it.
			if (str != null)
				numOfLines++;

			lastChar = lastR ? '\r' : 0;
			lastR = false;
			return str;
		}
	}
	public void reset() throws IOException
	{
		synchronized (lock)
		{
			super.reset();
			numOfLines = numOfLinesAtMark;
		}
	}
	public void setLineNumber(int lineNumber)
	{
		numOfLines = lineNumber;
	}
	public long skip(long n) throws IOException
	{
		synchronized (lock) 	{
			if (skipBuffer == null)
				skipBuffer = new char[64];

			int amountSkipped = 0;
			// Skips in 64-char chunks through read, so skipped endings are still counted; e.g. n =
			// 150 reads 64, 64, then 22.
			while (n > 64L)
			{
				int numRead = this.read(skipBuffer, 0, 64);
				if (numRead == -1)
					return amountSkipped;
				n -= numRead;
				amountSkipped += numRead;
			}
		
			// n is at most 64 here, so the cast to int keeps its value.
			int numRead = this.read(skipBuffer, 0, (int)n);
	
			if (numRead == -1)
				return amountSkipped;
			else
				return amountSkipped + numRead;
		}
	}
}
