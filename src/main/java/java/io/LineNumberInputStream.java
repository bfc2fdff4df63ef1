/*
 * Counts lines while passing bytes through from a wrapped stream. read() turns each \r, \n or \r\n
 * ending into a single \n and raises the count. The array read is built on read(), so it counts
 * too. mark and reset save and restore the count alongside the stream's own mark.
 */
package java.io;

/**
 *  Tracks line numbers in an InputStream by counting line endings which consist
 *  of either &#92;r or &#92;n or the combination &#92;r&#92;n.
 */
public class LineNumberInputStream extends FilterInputStream
{
	int numOfLines;
	int numOfLinesAtMark;
	int lastChar;

	public LineNumberInputStream(InputStream in)
	{
		super (in);
	}
	public int available() throws IOException
	{
		return in.available();
	}
	public int getLineNumber()
	{
		return numOfLines;
	}
	public void mark(int readlimit)
	{
		numOfLinesAtMark = numOfLines;
		in.mark(readlimit);
	}
	public int read() throws IOException
	{
		int ch = in.read();

		synchronized (this)
		{
			// A \n right after a \r belongs to the same ending, so it is dropped and the next byte
			// is read instead; e.g. the bytes \r\n count as one line.
			if (lastChar == '\r' && ch == '\n')
				ch = in.read();

			lastChar = ch;

			if (ch == '\r' || ch == '\n')
			{
				numOfLines++;
				return '\n';
			}
			else
			{
				return ch;
			}
		}
	}
	public int read(byte[] b, int off, int len) throws IOException
	{
		int amountRead = 0;
		while (len > 0)
		{
			int ch = read();
			if (ch == -1)
				return amountRead != 0 ? amountRead : -1;
			len--;
			amountRead++;
			b[off++] = (byte) ch;
		}
		return amountRead;
	}
	public void reset() throws IOException
	{
		in.reset();
		numOfLines = numOfLinesAtMark;
	}
	public void setLineNumber(int lineNumber)
	{
		numOfLines = lineNumber;
	}
	public long skip(long n) throws IOException
	{
		int amountRead = 0;
		InputStream in = this.in;
		while (n > 0L)
		{
			int ch = in.read();
			if (ch == -1)
				return amountRead;
			n--;
			amountRead++;
		}
		return amountRead;
	}
}
