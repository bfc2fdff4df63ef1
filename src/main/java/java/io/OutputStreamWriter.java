/*
 * Encodes characters to bytes through a CharToByteConverter and gathers them in a 512-byte
 * flushBuffer before passing them to the wrapped stream. Every write path ends in write(char[],
 * int, int), which converts up to 512 chars at a time into convbuf. It then copies the bytes into
 * flushBuffer, handing that buffer to the stream whenever it fills. flush() sends the partial
 * buffer and flushes the stream; close() does this once and then drops the stream and both
 * buffers.
 */
package java.io;

import com.fenlavan.io.CharToByteConverter;

/**
 *  Convert streams of characters into streams of bytes using a
 *  a converter as in CharToByteConverter.
 */

public class OutputStreamWriter extends Writer
{
	private OutputStream out;
	private static final int defaultByteBufferSize = 512;
	private byte[] convbuf;
	private byte[] flushBuffer;
	private char[] charbuf = new char[1];
	private int currentIndex;
	private int flushIndex;
	private CharToByteConverter converter;
		
	public OutputStreamWriter(OutputStream out)
	{
		super(out);
		converter = CharToByteConverter.getDefaultConverter();
		this.out = out;
		flushBuffer = new byte[defaultByteBufferSize];
		// convbuf holds three bytes per char of a 512-char chunk, which is the largest output that
		// write allows the converter.
		convbuf = new byte[defaultByteBufferSize * 3];
	}

	public OutputStreamWriter(
		OutputStream out, String enc) 
			throws UnsupportedEncodingException
	{
		super(out);

		converter = CharToByteConverter.getConverter(enc);

		if (converter == null)
		{
			throw new UnsupportedEncodingException();
		}

		this.out = out;
		flushBuffer = new byte[defaultByteBufferSize];
		convbuf = new byte[defaultByteBufferSize * 3];
	}

	public void close() throws IOException
	{
		synchronized (lock)
		{
			if (out != null)
			{
				// Pending bytes are written before the stream is closed, which is closed even if
				// that fails; after this out is null.
				try
				{
					flush();
				}
				finally
				{
					out.close();
					out = null;
					convbuf = null;
					flushBuffer = null;
				}
			}
		}
	}
	
	public void flush() throws IOException
	{
		synchronized (lock)
		{
			out.write(flushBuffer, 0, flushIndex);
			flushIndex = 0;
			out.flush();
		}
	}
	
	public String getEncoding()
	{
		return converter.getName();
	}

	public void write(int c) throws IOException
	{
		synchronized (lock)
		{
			charbuf[0] = (char) c;
			write(charbuf, 0, 1);
		}
	}

	public void write(String str, int off, int len) throws IOException
	{
		char cbuf[] = new char[len];
			str.getChars(off, off + len, cbuf, 0);
			write(cbuf, 0, len);
	}

	public void write(char[] cbuf, int off, int len) throws IOException
	{
		int left = len;
		int bytesToSend = 0;
		synchronized (lock) 
		{
			while (left > 0)
			{
				// Chunks of at most 512 chars keep each conversion within convbuf; e.g. 1200 chars
				// convert as 512, 512 and 176.
				int thistime = left > defaultByteBufferSize ?
					defaultByteBufferSize : left;

				bytesToSend = converter.convert(cbuf, off, off + thistime, 
					convbuf, 0, thistime * 3);

				int bytesSent = 0;

				while (bytesToSend > 0)
				{
					// Copies as much as fits in flushBuffer, sends the buffer once it is full at
					// 512 bytes, and loops until all the converted bytes are placed.
					int available = defaultByteBufferSize - flushIndex;
					int toCopy = bytesToSend > available  ? available : bytesToSend;
					System.arraycopy(convbuf, bytesSent, flushBuffer, flushIndex, toCopy);
					flushIndex += toCopy;
					bytesToSend -= toCopy;
					bytesSent += toCopy;

					if (flushIndex == defaultByteBufferSize)
					{
						out.write(flushBuffer, 0, flushIndex);
						flushIndex = 0;
					}
				}
				left -= thistime;
				off += thistime;
			}
		}
	}
}
