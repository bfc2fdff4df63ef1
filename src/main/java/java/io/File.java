package java.io;

import com.fenlavan.fs.DSFile;

/**
 * A file or directory name in the board's flash file system. The queries
 * and the file handle operations are done by the file system itself; a
 * relative name is resolved against the current directory as
 * DSFile.buildAbsolutePath resolves it.
 */
public class File
{
  /** the name as given */
  private String path;

  public File(String path)
  {
	if (path == null)
	  throw new NullPointerException();
	this.path = path;
  }

  public File(String parent, String name)
  {
	if (name == null)
	  throw new NullPointerException();
	if (parent == null)
	  path = name;
	else if (parent.endsWith("/"))
	  path = parent + name;
	else
	  path = parent + '/' + name;
  }

  public File(File dir, String name)
  {
	this(dir == null ? null : dir.getPath(), name);
  }

  public String getPath()
  {
	return path;
  }

  /** the part of the name after its last separator */
  public String getName()
  {
	return path.substring(path.lastIndexOf('/') + 1);
  }

  /** the part of the name before its last separator, or null if there is none or this is the root */
  public String getParent()
  {
	int index = path.lastIndexOf('/');
	if (index < 0 || path.length() == 1)
	  return null;
	return index == 0 ? "/" : path.substring(0, index);
  }

  /** the absolute name in the form the file system takes (see DSFile.buildAbsolutePath) */
  private byte[] absolute()
  {
	return DSFile.buildAbsolutePath(null, path);
  }

  public boolean exists()
  {
	return existsNative(absolute());
  }

  public boolean isFile()
  {
	return isFileNative(absolute());
  }

  public boolean isDirectory()
  {
	return isDirectoryNative(absolute());
  }

  public boolean canRead()
  {
	return canReadNative(absolute());
  }

  /** the length in bytes, 0 if the file does not exist */
  public long length()
  {
	return lengthNative(absolute());
  }

  /** the names in this directory, or null if it is not one */
  public String[] list()
  {
	return listNative(absolute());
  }

  public boolean mkdir()
  {
	return mkdirNative(absolute());
  }

  private static native boolean existsNative(byte[] path);
  private static native boolean isFileNative(byte[] path);
  private static native boolean isDirectoryNative(byte[] path);
  private static native boolean canReadNative(byte[] path);
  private static native long lengthNative(byte[] path);
  private static native String[] listNative(byte[] path);
  private static native boolean mkdirNative(byte[] path);

  /** open for writing, truncated unless append: the file system's handle */
  byte[] openWritingFD(boolean append) throws IOException
  {
	return openNative(absolute(), append ? MODE_APPEND : MODE_WRITE);
  }

  /** open for reading: the file system's handle */
  byte[] openReadingFD() throws IOException
  {
	return openNative(absolute(), MODE_READ);
  }

  /** open for reading and writing: the file system's handle */
  byte[] openRandomFD() throws IOException
  {
	return openNative(absolute(), MODE_RANDOM);
  }

  private static final int MODE_READ = 0;
  private static final int MODE_WRITE = 1;
  private static final int MODE_APPEND = 2;
  private static final int MODE_RANDOM = 3;

  /** FileNotFoundException when the file cannot be opened in that mode */
  private static native byte[] openNative(byte[] path, int mode) throws IOException;

  static native void closeNative(byte[] fd) throws IOException;

  /** write at the handle's offset, which then moves past the bytes */
  static native void writeBytesNative(byte[] fd, byte[] b, int off, int len) throws IOException;

  /** read up to len bytes at the handle's offset: the count, -1 at the end of the file */
  static native int readBytesNative(byte[] fd, byte[] b, int off, int len) throws IOException;

  static native long getOffsetNative(byte[] fd) throws IOException;

  static native long getLengthNative(byte[] fd) throws IOException;

  /** move forward up to n bytes, not past the end: the number skipped */
  static native int skipBytesNative(byte[] fd, int n) throws IOException;

  /** set the handle's offset */
  static native void seek(byte[] fd, int pos) throws IOException;

  /** throws an index exception when len bytes from off leave the array */
  static void checkBounds(byte[] b, int off, int len)
  {
	if (off < 0 || len < 0 || off > b.length - len)
	  throw new ArrayIndexOutOfBoundsException();
  }
}
