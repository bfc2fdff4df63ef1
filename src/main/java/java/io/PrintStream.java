package java.io;

/**
 * Produces formatted output of Java primitive types, objects, and strings.
 * PrintStream never throws IOExceptions, instead use checkError() to
 * determine if an error has occurred.
 *
 * @see        java.lang.System#err
 * @see        java.lang.System#in
 * @see        java.lang.System#out
 * @see        java.io.PrintWriter
 */
public
class PrintStream extends FilterOutputStream {

  /**
   * This flag is set by any IOException caught below and by setError(). Nothing in this class
   * clears it, so checkError() reports any failure since construction.
   */
  private boolean error;
  /**
   * These bytes are written in place of a null String or Object, straight to the stream without
   * the buffer; the literal 4 passed with this array is its length.
   */
  private static final byte[] nullBytes = {(byte) 'n', (byte) 'u', (byte) 'l', (byte) 'l'};
  /**
   * Every println ends its line with these two bytes on any platform; the literal 2 passed with
   * this array is its length.
   */
  private static final byte[] newLine = {(byte) '\r', (byte) '\n'};
  private static final int BUFFERSIZE = 256;
  /**
   * This is scratch space for write(String), which converts a string in chunks of at most
   * BUFFERSIZE bytes instead of allocating an array per call.
   */
  private byte[] buffer = new byte[BUFFERSIZE];

  /**
   * When this is true, println, print(String), write(byte[],int,int) and write('\n') flush the
   * underlying stream.
   */
  private boolean flush;

  /**
   * Create a new print stream without automatic flushing.
   *
   * @param out The OutputStream to wrap a PrintStream around.
   */
  public PrintStream(OutputStream out) {
    this(out, false);
  }

  /**
   * Create a new print stream, optionally flushing at println() calls.
   *
   * @param out The OutputStream to wrap a PrintStream around.
   * @param autoFlush Indicates if flushing occurs at println() 
   * calls.
   */
  public PrintStream(OutputStream out, boolean autoFlush) {
    super(out);
    flush = autoFlush;
  }

  /**
	 * Flush the stream and check for an error condition. An error occurs
	 * if an IOExceptio is thrown on the underlying OutputStream.
	 *
	 * @return true if an error has occurred in this PrintStream, or the 
	 * underlying OutputStream.
	 */
  public boolean checkError() {
    try {
      // Flushing first makes a failure in data still held by a buffering stream surface now,
      // before the flag is read.
      out.flush();
    } catch (IOException ex) {
      error = true;
    }
    return error;
  }

  /**
   * Close and flush the stream. If an IOException occurs, an error
   * is set internally, which can be obtained with checkError().
	 *
	 * @see		java.io.PrintStream#checkError()
   */
  public void close() {
    try {
      // The close runs even if the flush throws; either failure sets the flag.
      try {
        out.flush();
      } finally {
        out.close();
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Flush the stream. If an IOException occurs, an error
   * is set internally, which can be obtained with checkError().
	 *
	 * @see		java.io.PrintStream#checkError()
   */
  public void flush() {
    try {
      out.flush();
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print a single character. The character is translated into one
   * or more bytes acording to the character encoding.
	 *
	 * @param		c	char
	 * @see			java.io.PrintStream#write(int)
   */
  public void print(char c) {
    try {
      synchronized (this) {
        // None of the single-value print overloads flush, even with autoflush on; only
        // print(String) does.
        write(String.valueOf(c));
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print a double. The double is translated into one
   * or more bytes acording to the character encoding.
	 *
	 * @param		d	double
	 * @see			java.io.PrintStream#print(String)
   */
  public void print(double d) {
    try {
      synchronized (this) {
        write(Double.toString(d));
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print a float. The float is translated into one
   * or more bytes acording to the character encoding.
	 *
	 * @param		f	float
	 * @see			java.io.PrintStream#print(String)
   */
  public void print(float f) {
    try {
      synchronized (this) {
        write(Float.toString(f));
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print an int. The int is translated into one or
   * more bytes acording to the character encoding.
   * @param		i	int
   * @see			java.io.PrintStream#print(String)
   */
  public void print(int i) {
    try {
      synchronized (this) {
        write( Integer.toString(i));
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print an long. The long is translated into one or 
   * more bytes acording to the character encoding.
   * @param		l	long
   * @see			java.io.PrintStream#print(String)
   */
  public void print(long l) {
    try {
      synchronized (this) {
        write(Long.toString(l));
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print an object. String.valueOf() is called on the object
   * to convert it to a string, using the same procedure as if it were
   * concatenated (with string concatenation). The characters are then 
   * translated into one or more bytes acording to the character encoding.
   *
   * @param	obj	Object
   * @see		java.io.PrintStream#print(String)
   */
  public void print(Object obj) {
    try {
      synchronized (this) {
        if (obj == null) {
          out.write(nullBytes, 0, 4);
        }
        else {
          write(obj.toString());
        }
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print a String. The characters are translated into one or
   * more bytes acording to the character encoding.
   *
   * @param		s	String
   * @see			java.io.PrintStream#write(byte[], int, int)
   */
  public void print(String s) {
    try {
      synchronized (this) {
        if (s == null) {
          out.write(nullBytes, 0, 4);
        }
        else {
          write(s);
        }
        // Of the print overloads, only print(String) flushes under autoflush, whether the argument
        // was null or not.
        if (flush) {
          out.flush();
        }
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print an boolean. The boolean is translated into one or 
   * more bytes acording to the character encoding.
   * @param		b	boolean
   * @see			java.io.PrintStream#print(String)
   */
  public void print(boolean b) {
    try {
      synchronized (this) {
        write(String.valueOf(b));
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print an array of chars. The characters are translated into one or
   * more bytes acording to the character encoding.
   * @param		s	char[]
   * @see			java.io.PrintStream#write(byte[], int, int)
   */
  public void print(char[] s) {
    try {
      synchronized (this) {
        write(String.valueOf(s));
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Close the line, flushing the stream if autoflush is enabled.
   */
  public void println() {
    try {
      synchronized (this) {
        out.write(newLine, 0, 2);
        if (flush) {
          out.flush();
        }
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print an char and close the line. The char is translated into one or 
   * more bytes acording to the character encoding.
   * @param		x	char
   * @see		java.io.PrintStream#write(byte[], int, int)
   */
  public void println(char x) {
    try {
      synchronized (this) {
        // Value, newline and flush run under one lock, so output from another thread cannot fall
        // between the value and its line end.
        write(String.valueOf(x));
        out.write(newLine, 0, 2);
        if (flush) {
          out.flush();
        }
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print an double and close the line. The double is translated into one or 
   * more bytes acording to the character encoding.
   * @param		x	double
   * @see		java.io.PrintStream#write(byte[], int, int)
   */
  public void println(double x) {
    try {
      synchronized (this) {
        write(Double.toString(x));
        out.write(newLine, 0, 2);
        if (flush) {
          out.flush();
        }
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print an float and close the line. The float is translated into one or 
   * more bytes acording to the character encoding.
   * @param		x	float
   * @see		java.io.PrintStream#write(byte[], int, int)
   */
  public void println(float x) {
    try {
      synchronized (this) {
        write(Float.toString(x));
        out.write(newLine, 0, 2);
        if (flush) {
          out.flush();
        }
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print an int and close the line. The int is translated into one or 
   * more bytes acording to the character encoding.
   * @param		x	int
   * @see		java.io.PrintStream#write(byte[], int, int)
   */
  public void println(int x) {
    try {
      synchronized (this) {
        write(Integer.toString(x));
        out.write(newLine, 0, 2);
        if (flush) {
          out.flush();
        }
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print an long and close the line. The long is translated into one or 
   * more bytes acording to the character encoding.
   * @param		x	long
   * @see		java.io.PrintStream#write(byte[], int, int)
   */
  public void println(long x) {
    try {
      synchronized (this) {
        write(Long.toString(x));
        out.write(newLine, 0, 2);
        if (flush) {
          out.flush();
        }
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print an object and close the line. String.valueOf() is called on
   * the object to convert it to a string, using the same procedure as
   * if it were concatenated (with string concatenation). The characters
   * are then translated into one or more bytes acording to the character
	 * encoding.
   *
   * @param	x	Object
   * @see		java.io.PrintStream#print(Object)
   */
  public void println(Object x) {
    try {
      synchronized (this) {
        if (x == null) {
          out.write(nullBytes, 0, 4);
        }
        else {
          write(x.toString());
        }
        out.write(newLine, 0, 2);
        if (flush) {
          out.flush();
        }
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print an String and close the line. The String is translated into
   * one or more bytes acording to the character encoding.
	 *
	 * @param	x	String
	 * @see		java.io.PrintStream#print(String)
   */
  public void println(String x) {
    try {
      synchronized (this) {
        if (x == null) {
          out.write(nullBytes, 0, 4);
        }
        else {
          write(x);
        }
        out.write(newLine, 0, 2);
        if (flush) {
          out.flush();
        }
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print an boolean and close the line. The boolean is translated into
   * one or more bytes acording to the character encoding.
   *
   * @param		x	boolean
   * @see			java.io.PrintStream#print(boolean)
   */
  public void println(boolean x) {
    try {
      synchronized (this) {
        write(String.valueOf(x));
        out.write(newLine, 0, 2);
        if (flush) {
          out.flush();
        }
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Print an char array and close the line. The char array is translated into
   * one or more bytes acording to the character encoding.
	 *
	 * @param	x	char[]
   */
  public void println(char[] x) {
    try {
      synchronized (this) {
        write(String.valueOf(x));
        out.write(newLine, 0, 2);
        if (flush) {
          out.flush();
        }
      }
    } catch (IOException ex) {
      error = true;
    }
  }

  /**
   * Set the internal error flag.
   */
  protected void setError() {
    error = true;
  }

	/**
	 * Write a single character to the underlying OutpuitStream. Flush the
	 * stream if autoflush is enabled and the character is '\n'. An error
	 * is set if an IOException is thrown by the underlying OutputStream.
	 *
	 * @param 	b 	int
	 * @see			java.io.FilterOutputStream
	 */
  public void write(int b) {
    try {
      synchronized (this) {
        out.write(b);
        // Only a '\n' byte triggers the autoflush; a lone '\r' or any other byte does not.
        if ( (b == '\n') && flush) {
          out.flush();
        }
      }
    } catch (IOException ex) {
      error = true;
    }
  }


  /**
	 * Write a String to the underlying OutputStream.
	 *
	 * @param		s	String
	 * @see			java.io.PrintStream#write(byte[], int, int)
   */
  private void write(String s) throws IOException {
    // The buffer is shared by every string written through this stream, so filling it and writing
    // it out must not interleave with another fill.
    synchronized (buffer) {
      // This counts chars, and each char becomes exactly one byte below, so the char count is also
      // the byte count.
      int bytestogo = s.length();
      int bytesnow = 0;
      int buflen = buffer.length;
      int offset = 0;
      // A 600-char string goes out as chunks of 256, 256 and 88 bytes; an empty string writes
      // nothing.
      while (bytestogo > 0) {
        if (bytestogo > buflen)
          bytesnow = buflen;
        else
          bytesnow = bytestogo;
        // This String.getBytes overload keeps only the low eight bits of each char and applies no
        // charset, so a char above 0xFF loses its high bits.
        s.getBytes(offset, offset + bytesnow, buffer, 0);
        out.write(buffer, 0, bytesnow);
        bytestogo -= bytesnow;
        offset += bytesnow;
      }
    }
  }

	/**
	 * Write an array of bytes to the underlying OutputStream of the PrintStream.
	 * An IOException results in the internal error flag being set to true. Also
	 * the stream is flushed if an autoflush is selected.
	 *
	 * @param	buf	byte[]
	 * @param	off	int
	 * @param	len int
	 */
  public void write(byte[] buf, int off, int len) {
    try {
      synchronized (this) {
        out.write(buf, off, len);
        // This flushes after every array write under autoflush, not only after a newline as
        // write(int) does.
        if (flush) {
          out.flush();
        }
      }
    } catch (IOException ex) {
      error = true;
    }
  }
}
