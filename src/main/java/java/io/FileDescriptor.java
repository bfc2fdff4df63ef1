package java.io;

/**
 * Handle of an open file, or one of the special descriptors for the
 * standard output and error streams.
 */
public final class FileDescriptor
{
  /** the standard output stream */
  public static final FileDescriptor out = new FileDescriptor(1);

  /** the standard error stream */
  public static final FileDescriptor err = new FileDescriptor(2);

  /** the file system's handle; null for the special descriptors */
  byte[] fd;

  /** 1 for the standard output, 2 for the standard error, 0 for a file */
  int specialType;

  /** a descriptor that is not yet attached to a file */
  public FileDescriptor()
  {
  }

  /** a descriptor for an open file's handle */
  FileDescriptor(byte[] fd)
  {
	this.fd = fd;
  }

  private FileDescriptor(int specialType)
  {
	this.specialType = specialType;
  }

}
