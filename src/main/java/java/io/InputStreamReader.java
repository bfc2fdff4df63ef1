package java.io;

import com.fenlavan.io.ByteToCharConverter;

/**
 *  Convert streams of bytes into streams of characters using a
 *  a converter as in ByteToCharConverter.
 */

public class InputStreamReader extends Reader
{
	private InputStream in;
	private static final int defaultByteBufferSize = 256;
	private byte[] convbuf;
	private ByteToCharConverter converter;
	/**
	 * One-char scratch array for read(); it is locked so concurrent single-char reads do not share
	 * it.
	 */
	private char[] cbuf = new char[1];

	public InputStreamReader(InputStream in)
	{
		converter = ByteToCharConverter.getDefaultConverter();
		this.in = in;
		convbuf = new byte[defaultByteBufferSize];
	}

	public InputStreamReader(InputStream in, String enc) throws UnsupportedEncodingException
	{
		converter = ByteToCharConverter.getConverter(enc);
		if (converter == null)
		{
			throw new UnsupportedEncodingException();
		}
		this.in = in;
		convbuf = new byte[defaultByteBufferSize];
	}

	public void close() throws IOException
	{
		synchronized (lock)
		{
			if (in != null)
			{
				in.close();
				in = null;
				convbuf = null;
			}
		}
	}

	public String getEncoding()
	{
		return converter.getName();
	}

	public int read() throws IOException
	{
		int ch;
		synchronized (cbuf)
		{
			ch = read(cbuf, 0, 1) == -1 ? -1 : (int) cbuf[0];
		}
		return ch;
	}

	public int read(char[] cbuf, int off, int len) throws IOException
	{
		if (in == null)
			throw new IOException();

		// Exclusive end index for the converter; e.g. off 4 and len 10 give 14.
		int endOff = off + len;
		int converted = 0;

		synchronized (lock)
		{
			// has the converter buffered bytes ?
			try
			{
				// Chars left over from an earlier partial conversion are drained first, so they
				// come before chars from newly read bytes.
				converted = converter.flush(cbuf, off, endOff);
			}
			catch (CharConversionException ex)
			{
				// can be ignored
			}

			while (len > converted)
			{
				int toGo = len - converted;

				// Each pass reads at most 256 bytes and never more bytes than chars still wanted.
				if (toGo > convbuf.length)
					toGo = convbuf.length;

				int bytesRead = in.read(convbuf, 0, toGo);

				if (bytesRead < 0)
					break;
	
				converted += converter.convert(convbuf, 0, bytesRead, 
					cbuf, off + converted, endOff);

				// A short read means no more input is ready, so return what was converted instead
				// of blocking again; with nothing converted yet (a short read can end inside a
				// multi-byte sequence) read on, as 0 chars would be taken for end of stream.
				if ((bytesRead < toGo) && (converted > 0))
					break;
			}
	
			// No converted chars is reported as end of stream.
			if (converted <= 0)
				return -1;
	
			return converted;
		}
	}
	public boolean ready() throws IOException
	{
		synchronized (lock)
		{
			return in.available() > 0;
		}
	}
}
