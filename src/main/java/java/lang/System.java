package java.lang;

import com.fenlavan.comm.NullInputStream;
import com.fenlavan.comm.NullOutputStream;
import com.fenlavan.shell.server.SystemInputStream;
import com.fenlavan.shell.server.SystemPrintStream;
import com.fenlavan.system.ArrayUtils;
import com.fenlavan.system.Clock;
import com.fenlavan.system.TINIOS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;

/** A system represents a TINI system. */
public final class System {
	/** The "standard" input stream */
	public final static InputStream in = new SystemInputStream(null, null);
	/** The "standard" output stream */
	public final static PrintStream out = new SystemPrintStream(null);
	/** The "standard" error output stream */
	public final static PrintStream err = new SystemPrintStream(null);

	/**
	 * This is built on first read. setProperties(null) makes the next read rebuild it.
	 */
	private static Properties props;
	/**
	 * The security manager for this system.
	 */
	private static SecurityManager security = null;
	/**
	 * Lock for input/output redirection.
	 */
	private static Object lock = new Object();

	// clock used by currentTimeMillis
	private static Clock clock;

	// magic bytes indicating a valid TINYlib
	private static byte[] libMagic;
	// error when library file is bad
	private static String invalidFileFormat;

	// tlib section tags
	private final static byte TAG_DATA = 0x01;
	private final static byte TAG_CRC = 0x02;
	private final static byte TAG_END = (byte) 0xFF;

	// our method to get the real offset to our code
	// from the output of getAddressFromReference
	private static int arrayOverhead = 3; // 2 bytes for prev ptr
	// 1 byte for header byte

	// sys_TINItlibDispatch op codes
	private static final int TINITLIB_DISPATCH_FIND_TLIB = 0;
	private static final int TINITLIB_DISPATCH_COPY_TLIB = 1;

   private static ThreadGroup bogusThreadGroup = null;
   private static Thread bogusThread = null;

	static {
		SystemInputStream tempin = null;
		SystemPrintStream tempout = null;
		SystemPrintStream temperr = null;
		// get process state
		Object[] processStateRefs = wos_getJavaProcessStateNative();
		if (processStateRefs != null) {
			tempin = (SystemInputStream) processStateRefs[0];
			tempout = (SystemPrintStream) processStateRefs[1];
			temperr = (SystemPrintStream) processStateRefs[2];
		}
		// get args
		String[] tempargs = wos_getArgsNative();
		String[] args = null;
      boolean needToEcho = false;
		// set in
		if (tempin == null
			|| ((tempin.getRootStream() instanceof NullInputStream)
				&& (tempin.fileInName == null))) {
			((SystemInputStream) System.in).setRootStream(new NullInputStream());
		} else {
			// Each stream comes from the parent in one of three ways: no stream, a redirect file
			// or the parent's root stream. The file name is copied so the child holds its own
			// String.
			if (tempin.fileInName != null) {
				// clone string
				byte[] temp = tempin.fileInName.getBytes();
				String name = new String(temp);
				// If the file cannot be opened the error is ignored and in is left without a root
				// stream set here.
				try {
					FileInputStream fin = new FileInputStream(name);
					((SystemInputStream) System.in).setRootStream(fin);
					((SystemInputStream) System.in).setEchoStream(null);
				} catch (Throwable e) {
				}
			} else { // inherit from parent
				((SystemInputStream) System.in).setRootStream(
					tempin.getRootStream());
				// Echo is only set once out is also found to be inherited, so in must be handled
				// before out.
				needToEcho = true;
			}
		}
		// set out
		FileOutputStream fos = null;
		if (tempout == null
			|| ((tempout.getRootOutputStream() instanceof NullOutputStream)
				&& (tempout.fileOutName == null))) {
			((SystemPrintStream) System.out).setRootStream(new NullOutputStream());
		} else {
			// If out and err are the same parent object, fos is kept so err writes through the
			// same FileOutputStream rather than a second one on the same file.
			if (tempout.fileOutName != null) {
				// clone string
				byte[] temp = tempout.fileOutName.getBytes();
				String name = new String(temp);
				try {
					fos = new FileOutputStream(name, tempout.append);
					// set stream
					((SystemPrintStream) System.out).setRootStream(fos);
					// not shared?
					if (temperr != tempout) {
						// set to null so that temperr gets a new FileOutputStream
						fos = null;
					}
				} catch (Throwable e) {
				}
			} else { // inherit from parent
				((SystemPrintStream) System.out).setRootStream(
					tempout.getRootOutputStream());
				((SystemPrintStream) System.out).shieldsUp = tempout.shieldsUp;
            // since we inherit the root out output stream
            // it only makes sense that we should echo in as well
            if (needToEcho)
               ((SystemInputStream)in).setEchoStream(System.out);
			}
		}
		// set err
		if (temperr == null
			|| ((temperr.getRootOutputStream() instanceof NullOutputStream)
				&& (temperr.fileOutName == null))) {
			((SystemPrintStream) System.err).setRootStream(new NullOutputStream());
		} else {
			// fos is only non-null here when out opened its file and err is the same object as
			// out.
			if (fos != null) {
				// out was shared, so use the same fos
				((SystemPrintStream) System.err).setRootStream(fos);
			} else if (temperr.fileOutName != null) {
				// clone string
				byte[] temp = temperr.fileOutName.getBytes();
				String name = new String(temp);
				try {
					// set stream
					fos = new FileOutputStream(name, temperr.append);
					((SystemPrintStream) System.err).setRootStream(fos);
				} catch (Throwable e) {
				}
			} else { // inherit from parent
				((SystemPrintStream) System.err).setRootStream(
					temperr.getRootOutputStream());
				((SystemPrintStream) System.err).shieldsUp = temperr.shieldsUp;
			}
		}
		// set args
		if (tempargs != null) {
			args = new String[tempargs.length];
			for (int i = 0; i < args.length; i++) {
				// clone strings
				byte[] temp = tempargs[i].getBytes();
				args[i] = new String(temp);
			}
		} else {
			// Without parent arguments an empty array is used, so args is never null.
			args = new String[0];
		}
		// The arguments and the three streams are all set up before the parent is told the process
		// has started.
		wos_setArgsNative(args);
		// signal native code that this process is running
		wos_notifyParentOfStartNative();

      // tell the OS about our bogus threadgroup and thread
      bogusThreadGroup = new ThreadGroup();
      bogusThread = new Thread(bogusThreadGroup);
      // This group and thread are created once here and handed to the OS.
      wos_setThreadInfoNative(bogusThread, bogusThreadGroup);
	}

	/** Constructor - cannot be instantiated. */
	private System() {
	}

	/**
	 * Copies an array from the specified source array,
	 * beginning at the specified position, to the specified
	 * position of the destination array. A subsequence of array
	 * components are copied from the source array referenced by
	 * src to the destination array referenced by dst. The
	 * number of components copied is equal to the length argument.
	 * The components at positions src_position through
	 * src_position+length-1 in the source array are copied into
	 * positions dst_position through dst_position+length-1, respectively,
	 * of the destination array.
	 * If the dst argument refers to a primitive array or null then an
	 * ArrayStoreException is thrown.
	 *
	 * @param src		the source array.
	 * @param src_position	start position in the source array.
	 * @param dst		the destination array.
	 * @param dst_position	start position in the destination data.
	 * @param length	the number of array elements to be copied.
	 */
	public static void arraycopy(
		Object src,
		int src_position,
		Object dst,
		int dst_position,
		int length) {
		int result = ArrayUtils.arraycopy(
			src,
			src_position,
			dst,
			dst_position,
			length);
		// Only a result of -1 takes the element-by-element path, and it copies forward one element
		// at a time. Any exception in it, whether a bad cast, bounds or store, becomes
		// ArrayStoreException, and elements copied before the failure stay in dst.
		if (result == -1) {
			try {
				Object[] src_array;
				Object[] dst_array;
				int end = src_position + length;

				src_array = (Object[]) src;
				dst_array = (Object[]) dst;

				while (src_position < end) {
					dst_array[dst_position] = src_array[src_position];
					dst_position++;
					src_position++;
				}
			} catch (Exception e) {
				throw new ArrayStoreException();
			}
		}
	}

	/**
	 * Return a four byte integer, stored least significant byte first.
	 *
	 * @param byteArray which data is stored in
	 * @param offset within byteArray where the number is stored least significant byte first.
	 *
	 * @return four byte integer
	 */
	private static int byteArrayToInt(byte[] byteArray, int offset) {
		// Little-endian: bytes 0x34 0x12 0x00 0x00 give 0x1234. A top byte of 0x80 or more gives a
		// negative int.
		return (((int) byteArray[offset]) & 0xFF)
			+ (((((int) byteArray[offset + 1]) & 0xFF) << 8))
			+ (((((int) byteArray[offset + 2]) & 0xFF) << 16))
			+ (((((int) byteArray[offset + 3]) & 0xFF) << 24));
	}

	/**
	 * Return a three byte integer, stored least significant byte first.
	 *
	 * @param byteArray which data is stored in
	 * @param offset within byteArray where the number is stored least significant byte first.
	 *
	 * @return three byte integer
	 */
	private static int byteArrayToInt24(byte[] byteArray, int offset) {
		return (((int) byteArray[offset]) & 0xFF)
			+ (((((int) byteArray[offset + 1]) & 0xFF) << 8))
			+ (((((int) byteArray[offset + 2]) & 0xFF) << 16));
	}

	/**
	 * Return a three byte integer, stored most significant byte first.
	 *
	 * @param byteArray which data is stored in
	 * @param offset within byteArray where the number is stored most significant byte first.
	 *
	 * @return three byte integer
	 */
	private static int byteArrayToInt24BigEndian(byte[] byteArray, int offset) {
		// Big-endian: bytes 0x01 0x02 0x03 give 0x010203.
		return (((int) byteArray[offset + 2]) & 0xFF)
			+ (((((int) byteArray[offset + 1]) & 0xFF) << 8))
			+ (((((int) byteArray[offset]) & 0xFF) << 16));
	}

	/**
	 * Initialize a loaded library's data area
	 *
	 * @param addr start address of the library
	 * @param ver version the library was compiled with
	 *
	 * @return zero if ok, non-zero if error
	 */
	native private static int callLibraryInit(int addr, int ver);

	/**
	 * Gets the system current time in milliseconds,
	 * read from the tick count of the TINI clock.
	 *
	 * @return system current time in milliseconds
	 *
	 * @see  Clock
	 */
	public static long currentTimeMillis() {
		// The clock is created on the first call and reused after that.
		if (clock == null)
			clock = new Clock();
		return clock.getTickCount();
	}

	/**
	 * Exit the Java runtime environment.
	 *
	 * @param   status   Termination status
	 */
	public static void exit(int status) {
		thread_exitNative(status);
	}

	/**
	 * Request the Java runtime environment to initiate a gc.
	 */
	native public static void gc();

	/**
	 * Get the memory address of the user method from the method name.
	 *
	 * @param methodName to get address for
	 * @param stringTable table of method names
	 * @param methodTable table of addresses of method names (2 LSB, 1 MSB)
	 * @param methodCount number of entries in methodTable
	 *
	 * @return address of method requested, or -1 if not found
	 */
	private static int getAddressFromMethodName(String methodName, byte[] stringTable, byte[] methodTable, int methodCount) {
		// single pass over the string table
		int currentPosition = 0;
		// names in the tlib file are compared in upper case
		methodName = methodName.toUpperCase();

		// methodCount must not exceed the number of names in stringTable, or the scan reads past
		// its end.
		for (int i = 0; i < methodCount; i++) {
			// get length of current string
			int currentLength
				= ((int)(stringTable[currentPosition++])&0xFF) + ((((int)(stringTable[currentPosition++])&0xFF)<<8));
			// Each string-table entry is a two-byte little-endian length followed by the name
			// bytes. The i-th name pairs with the i-th 3-byte address, and every length must be
			// read even when it does not match, to reach the next entry.
			if ((currentLength == methodName.length()) && ArrayUtils.arrayComp(methodName.getBytes(), 0, stringTable, currentPosition, currentLength))
				// found match in array
				return ((int)(methodTable[i*3])&0xFF)+((((int)(methodTable[(i*3)+1])&0xFF)<<8))+((((int)(methodTable[(i*3)+2])&0xFF)<<16));
			else
				// increment past this method name
				currentPosition += currentLength;
		}
		return -1;
	}

	/**
	 * Return the address from the reference created from an object.
	 *
	 * @param obj reference to an object
	 *
	 * @return memory address (includes overhead) from reference to an object
	 */
	native private static int getAddressFromReference(Object obj);

	/**
	 * Return the system properties.
	 * <P>
	 * The following properties are defined in the tini system:
	 * <dl>
	 * <dt>java.version<dd>VM version (1.1.8)
	 * <dt>java.vendor<dd>VM vendor specific string
	 * <dt>java.vendor.url<dd>VM specific URL for vendor
	 * <dt>java.class.version<dd>Class format version
	 * <dt>java.class.path<dd>Default class path
	 * <dt>java.home<dd>Java home directory
	 * <dt>file.encoding<dd>Default file encoding
	 * <dt>os.name<dd>Name of OS
	 * <dt>os.arch<dd>OS architecture
	 * <dt>os.version<dd>OS version
	 * <dt>file.separator<dd>File separator
	 * <dt>path.separator<dd>Separator that appears in lists of filenames
	 * <dt>line.separator<dd>Line separator
	 * <dt>user.timezone<dd>User's timezone
	 * </dl>
	 *
	 * @return system properties
	 *
	 * @exception SecurityException	if a security manager exists and its
	 * <code>checkPropertiesAccess</code> method doesn't allow access
	 * to the system properties.
	 *
	 * @see  com.fenlavan.system.TINIOS
	 */
	public static Properties getProperties() {
		// The security check runs before the properties are built.
		if (security != null)
			security.checkPropertiesAccess();
		if (props == null)
			initializeProperties();
		return props;
	}

	/**
	 * Get the specified system property.
	 * <P>
	 * The following properties are defined in the tini system:
	 * <dl>
	 * <dt>java.version<dd>VM version (1.1.8)
	 * <dt>java.vendor<dd>VM vendor specific string
	 * <dt>java.vendor.url<dd>VM specific URL for vendor
	 * <dt>java.class.version<dd>Class format version
	 * <dt>java.class.path<dd>Default class path
	 * <dt>java.home<dd>Java home directory
	 * <dt>file.encoding<dd>Default file encoding
	 * <dt>os.name<dd>Name of OS
	 * <dt>os.arch<dd>OS architecture
	 * <dt>os.version<dd>OS version
	 * <dt>file.separator<dd>File separator
	 * <dt>path.separator<dd>Separator that appears in lists of filenames
	 * <dt>line.separator<dd>Line separator
	 * <dt>user.timezone<dd>User's timezone
	 * </dl>
	 *
	 * @param   key   the key in the requested property list
	 * @return  property value
	 *
	 * @exception SecurityException if a security manager exists and its
	 * <code>checkPropertyAccess</code> method doesn't allow access
	 * to the specified property.
	 *
	 * @see  com.fenlavan.system.TINIOS
	 */
	public static String getProperty(String key) {
		if (security != null)
			security.checkPropertyAccess(key);
		if (props == null)
			initializeProperties();
		return props.getProperty(key);
	}

	/**
	 * Get the specified system property, or a default value.
	 * <P>
	 * The following properties are defined in the tini system:
	 * <dl>
	 * <dt>java.version<dd>VM version (1.1.8)
	 * <dt>java.vendor<dd>VM vendor specific string
	 * <dt>java.vendor.url<dd>VM specific URL for vendor
	 * <dt>java.class.version<dd>Class format version
	 * <dt>java.class.path<dd>Default class path
	 * <dt>java.home<dd>Java home directory
	 * <dt>file.encoding<dd>Default file encoding
	 * <dt>os.name<dd>Name of OS
	 * <dt>os.arch<dd>OS architecture
	 * <dt>os.version<dd>OS version
	 * <dt>file.separator<dd>File separator
	 * <dt>path.separator<dd>Separator that appears in lists of filenames
	 * <dt>line.separator<dd>Line separator <P>
	 * </dl>
	 *
	 * @param   key   the key in the requested property list
	 * @param   def   the default value to return in this case.
	 *
	 * @return  property value
	 *
	 * @exception SecurityException	if a security manager exists and its
	 * <code>checkPropertyAccess</code> method doesn't allow access
	 * to the specified property.
	 *
	 * @see  com.fenlavan.system.TINIOS
	 */
	public static String getProperty(String key, String def) {
		if (security != null)
			security.checkPropertyAccess(key);
		if (props == null)
			initializeProperties();
		return props.getProperty(key, def);
	}

	/**
	 * Get the system security manager.
	 * @return the system security manager object.
	 */
	public static SecurityManager getSecurityManager() {
		return security;
	}

	/**
	 * Returns a TINYLIB image from either disk or TINIExecutable
	 *
	 * @param libraryName library name
	 */
	private static byte[] getTLibImage(String libraryName) {
		byte[] rawLibraryBuffer;

		// A readable file on disk takes priority over an image built into the executable under the
		// same name.
		rawLibraryBuffer = getTLibImageFromFile(libraryName);
		if (rawLibraryBuffer == null) {
			return getTLibImageFromTINIExecutable(libraryName);
		}

		return rawLibraryBuffer;
	}

	/**
	 * Read and return the tlib file image at the path libname,
	 * or null if it could not be read properly
	 *
	 * @param libname library name
	 *
	 * @return return array of bytes for TLIB image, or null if not found
	 */
	synchronized private static byte[] getTLibImageFromFile(String libname) {
		byte[] rawLibraryBuffer = null;

		File libraryFile = new File(libname);
		FileInputStream libraryInputStream = null;

		if (!libraryFile.exists()) {
			// File does not exist.
			return null;
		}

		if (!libraryFile.canRead()) {
			// File cannot be read.
			return null;
		}

		try {
			libraryInputStream = new FileInputStream(libraryFile);
		} catch (FileNotFoundException e) {
			// shouldn't happen because we just checked for the file
		}

		int libraryLength = (int) libraryFile.length();

		if (libraryLength <= 0) {
			try {
				libraryInputStream.close();
			} catch (IOException e) {
			}
			return null;
		}

		// Images of 0 bytes or over 0xffff (65535) bytes are rejected here, which falls back to
		// the executable image.
		if (libraryLength > 0xffff) {
			try {
				libraryInputStream.close();
			} catch (IOException e) {
			}
			return null;
		}

		rawLibraryBuffer = new byte[libraryLength];

		try {
			int bytesRead = libraryInputStream.read(rawLibraryBuffer);

			if (bytesRead < libraryLength) {

				int chunkSize = 0;

				// read may return fewer bytes than asked for, so reading continues until the
				// buffer is full. End of stream before then gives null.
				while (bytesRead < libraryLength) {

					chunkSize =
						libraryInputStream.read(
							rawLibraryBuffer,
							bytesRead,
							libraryLength - bytesRead);
					if (chunkSize < 0) {
						libraryInputStream.close();
						return null;
					}

					bytesRead += chunkSize;
				}
			}

		} catch (Throwable ex) {
			try {
				libraryInputStream.close();
			} catch (IOException e) {
			}
			return null;
		}

		try {
			libraryInputStream.close();
		} catch (IOException e) {
		}

		return rawLibraryBuffer;
	}

	/**
	 * Lookup and return a tlib from the underlying OS.
	 *
	 * @param libraryName The name of the library
	 *
	 * @return array of bytes for TLIB image, or null if not found
	 */
	synchronized private static byte[] getTLibImageFromTINIExecutable(String libraryName) {
		byte[] rawLibraryBuffer = null;

		byte[] byteName = libraryName.getBytes();
		// Op 0 returns the image size. Only a positive size leads to op 1, which copies the image
		// into a buffer of exactly that size.
		int size = sys_TINItlibDispatch(TINITLIB_DISPATCH_FIND_TLIB, byteName, null);

		if (size > 0) {
			rawLibraryBuffer = new byte[size];
			sys_TINItlibDispatch(TINITLIB_DISPATCH_COPY_TLIB, byteName, rawLibraryBuffer);
			return rawLibraryBuffer;
		}

		return null;
	}

	/**
	 * Get an environment variable.
	 *
	 * @param env the environment variable.
	 * @return the value of the environment variable.
	 * @exception Error this method is not supported.
	 */
	public static String getenv(String env) {
		throw new Error("not supported");
	}

	/**
	 * Returns the same hash code for the given object as would be returned by
	 * the default method hashCode(), whether or not the given object's class
	 * overrides hashCode().
	 *
	 * @param x the object for which the hashCode is to be calculated.
	 * @return  the hashCode
	 */
	public native static int identityHashCode(Object x);

	/**
	 * Returns the same hash code for the given object as would be returned by
	 * the default method hashCode(), whether or not the given object's class
	 * overrides hashCode().
	 *
	 * @param x the object for which the hashCode is to be calculated.
	 * @return  the hashCode
	 */
	native private static int identityHashCodeNative(Object x);

	/**
	 * Create some supported system properties
	 */
	private static void initializeProperties() {
		props = new Properties();

		Object[] processStateRefs = wos_getJavaProcessStateNative();
		// Without a parent state the fixed defaults are used. java.class.version is the API
		// version in hex, so 258 becomes "102".
		if (processStateRefs == null) {

			props.put("java.version", "1.1.8");
			props.put("java.vendor", "Example Vendor Inc.");
			props.put("java.vendor.url", "http://www.vendor.example/TINI");
			props.put("java.home", "/");
			props.put(
				"java.class.version",
				Integer.toHexString(wos_getAPIVersion()));
			props.put("java.class.path", ".");
			props.put("file.encoding", "ISO8859_1");
			props.put("os.name", "TINI OS");
			props.put("os.arch", "TINI");
			props.put("os.version", TINIOS.getTINIOSFirmwareVersion());
			props.put("file.separator", "/");
			props.put("path.separator", ":");
			props.put("line.separator", "\r\n");
			props.put("user.timezone", TINIOS.getTimeZone());

			props.put("user.name", "root");
			props.put("user.home", "/");
			props.put("user.dir", "/");

		} else {
			try {
				// The parent state array holds in, out and err at indices 0 to 2, then properties,
				// working directory and environment at 3 to 5.
				Properties parentProps = (Properties) processStateRefs[3];
				// Any exception stops the copy, and the properties already put stay.
				for (Enumeration keys = parentProps.propertyNames();
					keys.hasMoreElements();
					) {
					// clone the key to force a new object
					String origKey = (String) keys.nextElement();
					String key = new String(origKey.getBytes());
					// clone the string to force a new object
					byte[] temp = parentProps.getProperty(origKey).getBytes();
					String value = new String(temp);
					// set the subproperty
					props.put(key, value);
				}
				// set the working directory; the parent may have none
				byte[] temp;
				if (processStateRefs[4] != null) {
					temp = ((String) processStateRefs[4]).getBytes();
					props.put("user.dir", new String(temp));
				}
				// set the environment
				String[] env = (String[]) processStateRefs[5];
				if (env == null)
					return;
				// Environment entries are put after the parent properties, so they replace any
				// keys that match.
				for (int i = 0; i < env.length; i++) {
					// clone the string array element
					temp = env[i].getBytes();
					String key = new String(temp);
					String value = "";
					int pos;
					// The entry is split on the first '='. "PATH=/bin:/usr" gives PATH with
					// "/bin:/usr", while "A=" and "A" both give A with an empty value.
					if ((pos = key.indexOf('=')) != -1) {
						if (pos + 1 < key.length())
							value = key.substring(pos + 1);
						key = key.substring(0, pos);
					}
					// set the subproperty
					props.put(key, value);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A three byte integer will be stored one byte per buffer location, most significant byte first.
	 *
	 * @param byteArray which data is stored in
	 * @param offset within byteArray where the number will be stored most significant byte first
	 * @param int24Value 24 bit value to written to byte array
	 *
	 */
	private static void int24ToByteArrayBigEndian(
		byte[] byteArray,
		int offset,
		int int24Value) {
		// Only the low 24 bits are stored. For example, 0x123456 is written as 0x12 0x34 0x56.
		byteArray[offset] = (byte) ((int24Value >>> 16) & 0xFF);
		byteArray[offset + 1] = (byte) ((int24Value >>> 8) & 0xFF);
		byteArray[offset + 2] = (byte) (int24Value & 0xFF);
	}

	/** This is exactly equivalent to loadLibrary(s). */
	public static void load(String library) {
		loadLibrary(library);
	}

	/**
	 * Find the correct library and bind up the methods to
	 * the native methods.
	 * @param libraryName string to search for
	 */
	public static void loadLibrary(String libraryName) {

		byte[] rawLibraryBuffer = null;

		// create libMagic string only on first call
		if (libMagic == null) {
			byte[] newMagic = { 'T', 'L', 'I', 'B' };
			libMagic = newMagic;
		}

		// create invalidFileFormat on first call
		if (invalidFileFormat == null)
			invalidFileFormat = ": Invalid file format - ";

		String libraryInvalidFileFormat =
			new StringBuffer(String.valueOf(libraryName)).append(invalidFileFormat).toString();

		try {
			rawLibraryBuffer = getTLibImage(libraryName);

			if (rawLibraryBuffer == null) {
				throw new UnsatisfiedLinkError(
					new StringBuffer("Unable to load ").append(
						libraryName).toString());
			}

			// 19 bytes is the fixed framing alone: 4 magic, 2 version, 1 data tag, 4 data length,
			// 1 crc tag, 4 crc length, 2 crc and 1 end tag. The data section is not counted, so a
			// short file can still fail later with the generic error.
			if (rawLibraryBuffer.length < 19) {
				throw new UnsatisfiedLinkError(
					new StringBuffer(
						libraryInvalidFileFormat).append("bad length").toString());
			}

			// load tlib
			int currentPosition = 0;

			// check magic
			if (!ArrayUtils.arrayComp(
				rawLibraryBuffer,
				0,
				libMagic,
				0,
				libMagic.length)) {
				throw new UnsatisfiedLinkError(
					new StringBuffer(
						libraryInvalidFileFormat).append("bad magic bytes").toString());
			}
			// The fields that follow appear in a fixed order: version, data tag, data length, TLIB
			// version, jump table size, string table, method table, the A, L and D fixup tables,
			// object code, then the CRC and end sections.
			currentPosition += libMagic.length;

			// skip version (8.8)
			currentPosition += 2;

			// check tag == 1
			if (rawLibraryBuffer[currentPosition++] != TAG_DATA) {
				throw new UnsatisfiedLinkError(
					new StringBuffer(
						libraryInvalidFileFormat).append("bad data tag").toString());
			}

			// check length >= 4
			long dataLength = byteArrayToInt(rawLibraryBuffer,currentPosition);
			// The data length is only used to reject images with fewer than 4 bytes of data.
			currentPosition += 4;
			if (dataLength < 4)
				throw new UnsatisfiedLinkError(
					new StringBuffer(libraryName).append(": No native methods found").toString());

			// get TLIB version
			int version = byteArrayToInt24(rawLibraryBuffer, currentPosition);
			currentPosition += 3;

			// skip jump table size & get size of string table
			byteArrayToInt(rawLibraryBuffer, currentPosition);
			currentPosition += 4;
			int stringTableSize = byteArrayToInt(rawLibraryBuffer, currentPosition);
			currentPosition += 4;

			// copy string table
			byte[] stringTable = new byte[stringTableSize];
			arraycopy(rawLibraryBuffer, currentPosition, stringTable, 0, stringTableSize);
			currentPosition += stringTableSize;

			// get method address table size
			int methodAddressTableSize = byteArrayToInt(rawLibraryBuffer, currentPosition);
			currentPosition += 4;
			// copy method address table
			byte[] methodAddressTable = new byte[methodAddressTableSize];
			arraycopy(rawLibraryBuffer, currentPosition, methodAddressTable, 0, methodAddressTableSize);
			currentPosition += methodAddressTableSize;

			// get Afixup table size
			int AFixupTableLength = byteArrayToInt(rawLibraryBuffer, currentPosition);
			currentPosition += 4;
			// copy to fixup table
			byte[] AFixupTable = new byte[AFixupTableLength];
			arraycopy(rawLibraryBuffer, currentPosition, AFixupTable, 0, AFixupTable.length);
			currentPosition += AFixupTable.length;

			// get Lfixup table size
			int LFixupTableLength = byteArrayToInt(rawLibraryBuffer, currentPosition);
			currentPosition += 4;
			// copy to fixup table
			byte[] LFixupTable = new byte[LFixupTableLength];
			arraycopy(rawLibraryBuffer, currentPosition, LFixupTable, 0, LFixupTable.length);
			currentPosition += LFixupTable.length;

			// get Dfixup table size
			int DFixupTableLength = byteArrayToInt(rawLibraryBuffer, currentPosition);
			currentPosition += 4;
			// copy to fixup table
			byte[] DFixupTable = new byte[DFixupTableLength];
			arraycopy(rawLibraryBuffer, currentPosition, DFixupTable, 0, DFixupTable.length);
			currentPosition += DFixupTable.length;

			// get System Object table size
			int objectCodeLength = byteArrayToInt(rawLibraryBuffer, currentPosition);
			currentPosition += 4;
			// The address reported for an array includes a 3-byte header (arrayOverhead), so
			// adding it gives the first code byte. The buffer must not be replaced after this
			// address is read, because every fixup below adds moduleAddress.
			byte[] objectCode = new byte[objectCodeLength];

			// get starting address & copy system object table to proper RAM buffer
			int moduleAddress = getAddressFromReference(objectCode) + arrayOverhead;
			arraycopy(rawLibraryBuffer, currentPosition, objectCode, 0, objectCode.length);

			// retry the allocation while the module crosses a 64k page
			// boundary onto a jump to itself
			for (int i = 0; i < 3; i++) {
				// At most three placements are tried. A placement is kept when the code's first
				// and last addresses share the same upper bits (the same 64k page), or when the
				// byte checked below is not 0x12. For example, start 0x1FF00 with length 0x200
				// ends at 0x20100, which lies in a different page.
				int moduleEndAddress = moduleAddress + objectCodeLength;
				if ((moduleEndAddress >>> 16) == (moduleAddress >>> 16)) {
					// end & start are in the same 64k page
					// leave the loop
					break;
				}
				// This is the offset inside objectCode of the byte four before the page boundary.
				// With start 0x1FF00 and end 0x20100 it is 0x20000 - 4 - 0x1FF00 = 0xFC.
				int localOffset = (moduleEndAddress & 0xFF0000) - 4 - moduleAddress;
				if (objectCode[localOffset] != (byte) 0x12) {
					// not a jump to itself
					// leave the loop
					break;
				}
				// get a new module address
				objectCode = new byte[objectCodeLength];
				// A new buffer gets a new address, so the image is copied in again from the same
				// file position. The earlier buffer is simply dropped.
				moduleAddress = getAddressFromReference(objectCode) + arrayOverhead;
				arraycopy(rawLibraryBuffer, currentPosition, objectCode, 0, objectCode.length);
				// generate exception if (i == 2)
				if (i == 2) {
					// When the third placement is taken, the load fails without that placement
					// being checked.
					throw new UnsatisfiedLinkError(
						new StringBuffer(libraryName).append(": System Error").toString());
				}
			}
			// Only one copy of the object code is in the file, so the position moves past it once,
			// whichever buffer was kept.
			currentPosition += objectCode.length;

			// check tag == 2 (crc)
			if (rawLibraryBuffer[currentPosition++] != TAG_CRC) {
				throw new UnsatisfiedLinkError(
					new StringBuffer(
						libraryInvalidFileFormat).append("bad crc tag").toString());
			}

			// get CRC length
			int crc16Length = byteArrayToInt(rawLibraryBuffer,currentPosition);
			currentPosition += 4;

			// check CRC length == 2
			if (crc16Length != 2) {
				throw new UnsatisfiedLinkError(
					new StringBuffer(
						libraryInvalidFileFormat).append("bad crc length").toString());
			}

			// get CRC value
			int CRC16
				= ((int)(rawLibraryBuffer[currentPosition++]) & 0xFF)
			 		+ (((((int)rawLibraryBuffer[currentPosition]) & 0xff) << 8));

			// The second CRC byte was read without moving the position, so this step moves past
			// it.
			currentPosition++;

			// check tag == -1 (end)
			if (rawLibraryBuffer[currentPosition++] != TAG_END) {
				throw new UnsatisfiedLinkError(
					new StringBuffer(
						libraryInvalidFileFormat).append("bad end tag").toString());
			}

			// now all sections have the starting address of our library
			// they need to add to them their offset to find the real address

			// fixup the Method Address Table
			for (int i = 0; i < (methodAddressTable.length / 3); i++) {
				// Entries are 3-byte little-endian offsets into the module. For example, 0x00 0x10
				// 0x00 with module 0x020000 becomes 0x00 0x10 0x02. Bits above 23 are dropped.
				int addressFixup = byteArrayToInt24(methodAddressTable, i * 3);
				addressFixup += moduleAddress;
				methodAddressTable[i * 3] = (byte) (addressFixup & 0xFF);
				methodAddressTable[i * 3 + 1] = (byte) ((addressFixup >>> 8) & 0xFF);
				methodAddressTable[i * 3 + 2] = (byte) ((addressFixup >>> 16) & 0xFF);
			}

			// fix the AFixupTable
			for (int i = 0; i < (AFixupTable.length / 3); i++) {
				int opcodeAddress = byteArrayToInt24(AFixupTable, i * 3);
				// The instruction's top three bits carry address bits 16 to 18 and the next two
				// bytes carry bits 0 to 15. For example, 0x31 0x12 0x34 gives 0x10000 + 0x1234 =
				// 0x11234.
				int opcodeFixup = (((int) (objectCode[opcodeAddress]) & 0xE0)<<11)
					+ (((int) (objectCode[opcodeAddress + 1]) & 0xFF) << 8)
					+ ((int) (objectCode[opcodeAddress + 2]) & 0xFF);
				opcodeFixup += moduleAddress;
				// The low five opcode bits are kept and the new bits 16 to 18 are merged back in,
				// so any sum bits above bit 18 are lost. For example, 0x11234 + 0x20000 = 0x31234
				// writes 0x71 0x12 0x34.
				objectCode[opcodeAddress] &= 0x1F;
				objectCode[opcodeAddress] |= ((opcodeFixup >>> 11) & 0xE0);
				objectCode[opcodeAddress + 1] = (byte) ((opcodeFixup >>> 8) & 0xFF);
				objectCode[opcodeAddress + 2] = (byte) ((opcodeFixup) & 0xFF);
			}

			// fixup the LFixup Table
			for (int i = 0; i < (LFixupTable.length / 3); i++) {
				int opcodeAddress = byteArrayToInt24(LFixupTable, i * 3);
				// Each entry is the offset of an instruction whose 3-byte big-endian operand
				// starts one byte after it. The module address is added to that operand.
				int opcodeFixup = byteArrayToInt24BigEndian(objectCode,opcodeAddress + 1);
				opcodeFixup += moduleAddress;
				int24ToByteArrayBigEndian(objectCode, opcodeAddress + 1, opcodeFixup);
			}

			// fixup the DFixup Table

			// fix absolute reference addresses
			for (int i = 0; i < (DFixupTable.length / 3); i++) {
				int opcodeAddress = byteArrayToInt24(DFixupTable, i * 3);
				int opcodeFixup = byteArrayToInt24BigEndian(objectCode,opcodeAddress + 1);
				opcodeFixup += moduleAddress;
				int24ToByteArrayBigEndian(objectCode, opcodeAddress + 1, opcodeFixup);
			}

			// register native methods with VM
			try
			{
				byte[] methodstrings = wos_getUserMethodStrings();
				if (methodstrings != null)
				{
					// Byte 0 holds the method count, so at most 255 methods are registered. After
					// it come two-byte little-endian offsets, one per method.
					int totalmethods = (methodstrings[0]&0xFF);
					for (int index = 0; index < totalmethods; ++index)
					{
						// two byte offset of this method's name entry,
						// counted from the end of the offset table
						int offset
							= ((methodstrings[1+index*2]&0xFF)
								| ((methodstrings[2+index*2]&0xFF)<<8));

						// The offset is counted from the byte just after this entry: base 3 for
						// index 0 and base 5 for index 1. At that position sit a two-byte
						// little-endian length and then the name bytes.
						offset += (1 + (index+1)*2);

						// length
						int length
							= ((methodstrings[offset]&0xFF)
								| (((methodstrings[offset+1]&0xFF)<<8)));

						String methodstring
							= new String(methodstrings, offset+2, length);

						// The index in wos_getUserMethodStrings is the method ID the VM uses.
						// Names with no match give -1 and are not registered.
						int address
							= getAddressFromMethodName(methodstring, stringTable, methodAddressTable, methodAddressTable.length / 3);

						// A result of 0 or -1 leaves that method unregistered.
						if (address > 0)
						{
							// tell the VM about this user method
							wos_setUserMethodAddress(index, address);
						}
					}
				}
			}
			catch (Exception e2)
			{
				// registration failures are ignored
			}

			// tag the code buffer as owned by the current application
			tagCurrentApplicationAsOwner(objectCode);

			// init library
			int reason = 0;
			// Tagging and registration are done before the library's init code runs. The return
			// codes -1 and -2 have fixed meanings; any other non-zero value is reported as a
			// number.
			if ((reason = callLibraryInit(moduleAddress, version)) != 0) {
				switch (reason) {
					case -1 :
						throw new UnsatisfiedLinkError(new StringBuffer(libraryName).append(" was built for a different firmware version").toString());
					case -2 :
						throw new UnsatisfiedLinkError(new StringBuffer(libraryName).append(" was built for different hardware").toString());
					default :
						throw new UnsatisfiedLinkError(new StringBuffer(libraryName).append(" init failed with error: ").append(reason).toString());
				}
			}

		} catch (UnsatisfiedLinkError u) {
			// caught on purpose, throw again
			throw u;
		} catch (Throwable throwable) {
			// Any other failure, such as reading past the end of a truncated image or a null name,
			// becomes this generic error.
			throw new UnsatisfiedLinkError(new StringBuffer("Unable to load ").append(libraryName).toString());
		}
	}

	/**
	 * Does nothing; finalization is not run on request.
	 */
	public static void runFinalization() {
	}

	/**
	 * Not supported.
	 *
	 * @exception SecurityException is always thrown
	 *
	 * @param   value   If true, finalization will be done,
	 * if false, finalization will not be done.
	 */
	public static void runFinalizersOnExit(boolean value) {
		throw new SecurityException("runFinalizersOnExit");
	}
	/**
	 * Sets the System's err print stream to the specified
	 * argument.
	 */
	public static void setErr(final PrintStream newerr) {
		// out, err and in are final, so redirecting only swaps the root stream. References taken
		// earlier also see the change. The same lock serializes all three setters.
		synchronized (lock) {
			((SystemPrintStream) err).setRootStream(newerr);
		}
	}

	/**
	 * Sets the System's in input stream to the specified
	 * argument.
	 */
	public static void setIn(final InputStream newin) {
		// The new input stream always starts with raw mode off.
		synchronized (lock) {
			((SystemInputStream) in).setRootStream(newin);
			((SystemInputStream) in).setRawMode(false);
		}
	}

	/**
	 * Sets the System's out print stream to the specified
	 * argument.
	 */
	public static void setOut(final PrintStream newout) {
		synchronized (lock) {
			((SystemPrintStream) out).setRootStream(newout);
		}
	}

	/**
	 * Set the system properties.
	 *
	 * @param properties the properties to set.
	 *
	 * @exception SecurityException	if a security manager exists and its
	 * <code>checkPropertiesAccess</code> method doesn't allow access
	 * to the system properties.
	 */
	public static void setProperties(Properties properties) {
		if (security != null)
			security.checkPropertiesAccess();
		props = properties;
	}

	/** Set the system security manager.
	 * @param s the security manager to set.
	 *
	 * @exception SecurityException	if a security manager is already set
	 */
	public static void setSecurityManager(SecurityManager s) {
		// The manager can only be set once. Passing null while none is set leaves it unset, so a
		// later call still succeeds.
		if (security != null)
			throw new SecurityException("SecurityManager already set");
		security = s;
	}

	/**
	 * Tag the current application as the owner of the given object.
	 *
	 * @	runnable object to tag
	 */
	native private static void tagCurrentApplicationAsOwner(Object runnable);

   /**
    * Notifies the OS of the current thread group and thread.
    *
    * @param thread		The bogus thread to be used by this VM.
    * @param group 		The bogus thread group to be used by this VM.
    */
   native private static void wos_setThreadInfoNative(Thread thread, ThreadGroup group);

	/**
	 * Exit the current thread - native implementation.
	 *
	 * @param exitvalue exit status
	 */
	native private static void thread_exitNative(int exitvalue);

	/**
	 * Finds (op 0, returns the image size) or copies (op 1, into lib)
	 * a tlib image built into the TINI executable.
	 *
	 * @param op dispatch op code
	 * @param filename library name bytes
	 * @param lib buffer receiving the image, or null
	 */
	native private static int sys_TINItlibDispatch(int op, byte [] filename, byte [] lib);

	/**
	 * Returns the API version of the underlying firmware.
	 *
	 * @return API version number of the underlying firmware
	 */
	native private static int wos_getAPIVersion();

	/**
	 * Get the parent's command line arguments.
	 * @return the parent's command line arguments.
	 */
	native private static String[] wos_getArgsNative();

	/**
	 * Notify the parent that the new process has started.
	 */
	native private static void wos_notifyParentOfStartNative();

	/**
	 * Get the parent's process state.
	 * @return the parent's process state.
	 */
	native private static Object[] wos_getJavaProcessStateNative();

	/**
	 * Set the child's command line arguments.
	 * @param args the child's command line arguments.
	 */
	native private static void wos_setArgsNative(String[] args);

	/** method for setting the address of a user method */
	native private static void wos_setUserMethodAddress(int methodID, int address);

	/** method for getting the string to method ID mappings */
	native private static byte[] wos_getUserMethodStrings();
}
