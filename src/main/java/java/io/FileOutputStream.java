package java.io;

/**
 *  This class implements output file streams.
 */
public class FileOutputStream extends OutputStream
{
	/**
	 * One-byte scratch array for write(int); it is locked while in use so concurrent single-byte
	 * writes do not overwrite each other's byte.
	 */
	private byte[] buffer = new byte[1];
	private byte fd[];
	/**
	 * Set only for a descriptor with no native handle, and then fd stays null; writes go to
	 * System.out or System.err only, and close and finalize do nothing for such a stream.
	 */
	private FileDescriptor specialFD;
	private File associatedFile;

	/**
	 * Constructor - open a file for writing.
	 * @param file Name of file to open.
	 * @exception IOException When open fails.
	 */
	public FileOutputStream(File file) throws IOException
	{
		associatedFile = file;
		// Opens without append, so an existing file is overwritten from the start.
		fd = file.openWritingFD(false);
	}

	/**
	 * Constructor - open a file for writing.
	 * @param descr FileDescriptor to associate the
	 *    output stream with.
	 */
	public FileOutputStream(FileDescriptor descr)
	{  
		if (descr == null) throw new NullPointerException();
		// A descriptor with no native handle is a special one such as standard output or error, so
		// it is kept whole instead of its handle being copied.
		if (descr.fd == null)
		{
			specialFD = descr;
		}
		else
		{
			this.fd = descr.fd;
		}
	}

	/**
	 * Constructor - open a file for writing.
	 * @param fileName Name of file to open.
	 * @exception IOException When open fails.
	 */
	public FileOutputStream(String fileName) throws IOException
	{
		associatedFile = new File(fileName);
		fd = associatedFile.openWritingFD(false);
	}

	/**
	 * Constructor - open a file for writing.
	 * @param fileName Name of file to open.
	 * @param append Should the file append rather than overwrite.
	 * @exception IOException When open fails.
	 */
	public FileOutputStream(String fileName, boolean append)
		throws IOException
	{
		associatedFile = new File(fileName);
		fd = associatedFile.openWritingFD(append);
	}
	/**
	 * Close the stream.
	 * @exception IOException When close fails.
	 */

	public void close() throws IOException
	{
		if (specialFD == null)
		{
			File.closeNative(fd);
			fd = null;
		}
	}

	/**
	 * Does the same as close, so a stream dropped without close still releases its native handle;
	 * a special descriptor is never closed.
	 */
	protected void finalize() throws IOException
	{
		if (specialFD == null)
		{
			File.closeNative(fd);
			fd = null;
		}
	}

	/**
	 *  Get the FileDescriptor of the stream.
	 *  @return The FileDescriptor associated with the stream.
	 */
	public final FileDescriptor getFD() throws IOException
	{
		if (specialFD != null)
		{
			return specialFD;
		}
		else
		{
			// Each call wraps the current handle in a new descriptor.
			return new FileDescriptor(fd);
		}
	}

	/**
	 * Write a single byte to the file.
	 * @param b The byte to be written to the file.
	 * @exception IOException When write fails.
	 */
	public void write(int b) throws IOException
	{
		if (specialFD != null)
		{
			// special type 1 is standard output, 2 is standard error
			if (specialFD.specialType == 1)
			{
				System.out.write(b);
			}
			else if (specialFD.specialType == 2)
			{
				System.err.write(b);
			}
			else
				throw new SecurityException();
			return;
		}
		
		synchronized (buffer)
		{
			buffer[0] = (byte)b;
			File.writeBytesNative(fd, buffer, 0, 1);
		}
	}

	/**
	 * Write a byte array to the file.
	 * @param buffer The byte array to write to the file.
	 * @exception IOException When write fails.
	 */
	public void write(byte[] buffer) throws IOException
	{
		if (specialFD != null)
		{
			// Types 1 and 2 go to System.out and System.err; any other special type is refused
			// with SecurityException.
			if (specialFD.specialType == 1)
			{
				System.out.write(buffer);
			}
			else if (specialFD.specialType == 2)
			{
				System.err.write(buffer);
			}
			else
				throw new SecurityException();
			return;
		}

		// An empty array makes no native call.
		if (buffer.length != 0)
			File.writeBytesNative(fd, buffer, 0, buffer.length);
	}

	/**
	 * Write a byte array to the file.
	 * @param buffer The byte array to write to the file.
	 * @param offset The offset within the array to start from.
	 * @param length The number of bytes to write (starting from the offset.
	 * @exception IOException When write fails.
	 */
	public void write(byte[] buffer, int offset, int length) 
		throws IOException
	{
		if (specialFD != null)
		{
			if (specialFD.specialType == 1)
			{
				System.out.write(buffer, offset, length);
			}
			else if (specialFD.specialType == 2)
			{
				System.err.write(buffer, offset, length);
			}
			else
				throw new SecurityException();
			return;
		}
		
		// Bounds are checked before the native write so a bad offset or length fails here.
		File.checkBounds(buffer, offset, length);
	  
		if (length > 0)
			File.writeBytesNative(fd, buffer, offset, length);
	}
}
