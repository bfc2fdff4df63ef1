package java.io;

/**
 * Prints formatted output of the primitive types and objects.
 * PrintWriters do not throw IOExceptions. Instead, use checkError()
 * to determine if an error has occurred.
 */
public
class PrintWriter extends Writer {

    /**
     * This is the char sink for all output; its IOExceptions are caught by each method and turned
     * into the error flag.
     */
    private Writer out;
    private boolean flush;
    /**
     * This flag is set by any caught IOException or by setError(). No method here clears it, so
     * checkError() reports any failure since construction.
     */
    private boolean error;
    /**
     * This is the char form of "null", used for null String and Object arguments; the literal 4
     * passed with it is its length.
     */
    private static final char[] nullChars = {'n', 'u', 'l', 'l' };
    /**
     * Lines always end with "\r\n" on any platform; the literal 2 passed with this array is its
     * length.
     */
    private static final char[] newLine = {'\r', '\n' };


  /**
   * Create a new PrintWriter without automatic flushing.
   *
   * @param		out OutputStream used to construct the PinrtWriter.
   */
    public PrintWriter(OutputStream out) {
	// Bytes are produced by an OutputStreamWriter with its default encoding, and autoflush stays
	// false.
	this.out = new OutputStreamWriter(out);
    }

  /**
   * Create a new PrintWriter, optionally flushing characters at
   * println() calls.
   *
   * @param		out OutputStream used to construct the PrintWriter.
   * @param		autoFlush boolean that indicates if flushing occurs at println() calls.
   */
    public PrintWriter(OutputStream out, boolean autoFlush) {
	this.out = new OutputStreamWriter(out);
	flush = autoFlush;
    }


  /**
   * Create a new PrintWriter without automatic flushing.
   *
   * @param		out Writer used to construct the PrintWriter.
   */
    public PrintWriter(Writer out) {
	this.out = out;
    }

  /**
   * Create a new PrintWriter, optionally flushing characters at
   * println() calls.
   *
   * @param		out Writer used to construct the PrintWriter.
   * @param		autoFlush indicates if flusing occurs at println() calls.
   */
    public PrintWriter(Writer out, boolean autoFlush) {
	this.out = out;
	flush = autoFlush;
    }


  /**
   * Flush the stream and check for an error condition. An error occurs
   * if an IOException is thrown on the underlying Writer.
   *
   * @return true if an error has occurred in this PrintWriter, or the 
   * underlying Writer.
   */
    public boolean checkError() {
	try {
	    // Flushing first surfaces a failure in data still held in a buffer before the flag is
	    // returned.
	    out.flush();
	} catch (IOException ex) {
	    error = true;
	}
	return error;
    }


  /**
   * Close and flush the stream.If an IOException occurs, an error
   * is set internally, which can be obtained with checkError().
   *
   * @see	java.io.PrintWriter#checkError()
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
   * @see	java.io.PrintWriter#checkError()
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
	 * @see			java.io.PrintWriter#write(String)
   */
    public void print(char c) {
	try {
	    synchronized (this) {
		// The char goes to the Writer unchanged, and no flush follows even with autoflush on.
		out.write(c);
	    }
	} catch (IOException ex) {
	    error = true;
	}
    }


  /**
   * Print a double. The double is translated into one
   * or more bytes acording to the character encoding.
   * @param		d	double
   * @see			java.io.PrintWriter#print(String)
   */
    public void print(double d) {
	try {
	    synchronized (this) {
		out.write(Double.toString(d));
	    }
	} catch (IOException ex) {
	    error = true;
	}
    }

  /**
   * Print a float. The float is translated into one
   * or more bytes acording to the character encoding.
   * @param		f	float
   * @see			java.io.PrintWriter#print(String)
   */
    public void print(float f) {
	try {
	    synchronized (this) {
		out.write(Float.toString(f));
	    }
	} catch (IOException ex) {
	    error = true;
	}
    }

  /**
   * Print an int. The int is translated into one or
   * more bytes acording to the character encoding.
   * @param		i	int
   * @see			java.io.PrintWriter#print(String)
   */
    public void print(int i) {
	try {
	    synchronized (this) {
		out.write(Integer.toString(i));
	    }
	} catch (IOException ex) {
	    error = true;
	}
    }


  /**
   * Print an long. The long is translated into one or
   * more bytes acording to the character encoding.
   * @param		l	long
   * @see			java.io.PrintWriter#print(String)
   */
    public void print(long l) {
	try {
	    synchronized (this) {
		out.write(Long.toString(l));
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
   * @see		java.io.PrintWriter#print(String)
   */
    public void print(Object obj) {
	try {
	    synchronized (this) {
		if (obj == null) {
		    out.write(nullChars, 0, 4);
		} else {
		    out.write(obj.toString());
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
   */
    public void print(String s) {
	try {
	    synchronized (this) {
		if (s == null) {
		    out.write(nullChars, 0, 4);
		} else {
		    out.write(s);
		}
		// This is the only print overload that flushes under autoflush, and it does so whether the
		// argument was null or not.
		if (flush)
		    out.flush();
	    }
	} catch (IOException ex) {
	    error = true;
	}
    }

  /**
   * Print an boolean. The boolean is translated into one or
   * more bytes acording to the character encoding.
   *
   * @param		b	boolean
   * @see			java.io.PrintWriter#print(String)
   */
    public void print(boolean b) {
	try {
	    synchronized (this) {
		out.write(String.valueOf(b));
	    }
	} catch (IOException ex) {
	    error = true;
	}
    }


  /**
   * Print an array of chars. The characters are translated into one or
   * more bytes acording to the character encoding.
   *
   * @param		s [ ] char
   * @see			java.io.PrintWriter#write(char[])
   */
    public void print(char[] s) {
	try {
	    synchronized (this) {
		// A null array throws NullPointerException here, which the IOException handler does not
		// catch.
		out.write(s, 0, s.length);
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
		if (flush)
		    out.flush();
	    }
	} catch (IOException ex) {
	    error = true;
	}
    }


  /**
   * Print an char and close the line. The char is translated into one or 
   * more bytes acording to the character encoding.
   *
   * @param		x char
   * @see			java.io.PrintWriter#write(char[], int,int)
   */
    public void println(char x) {
	try {
	    synchronized (this) {
		// Value, newline and flush run under one lock, so output from another thread cannot fall
		// between the value and its line end.
		out.write(String.valueOf(x));
		out.write(newLine, 0, 2);
		if (flush)
		    out.flush();
	    }
	} catch (IOException ex) {
	    error = true;
	}
    }


  /**
   * Print an double and close the line. The double is translated into one or 
   * more bytes acording to the character encoding.
   *
   * @param		x double
   * @see			java.io.PrintWriter#write(char[], int,int)
   */
    public void println(double x) {
	try {
	    synchronized (this) {
		out.write(Double.toString(x));
		out.write(newLine, 0, 2);
		if (flush)
		    out.flush();
	    }
	} catch (IOException ex) {
	    error = true;
	}
    }


  /**
   * Print an float and close the line. The float is translated into one or 
   * more bytes acording to the character encoding.
   *
   * @param		x float
   * @see		java.io.PrintWriter#write(char[], int,int)
   */
    public void println(float x) {
   	try {   
		synchronized (this) {
	    		out.write(Float.toString(x));
	    		out.write(newLine, 0, 2);
	    		if (flush)
			out.flush();
		}
    	} catch (IOException ex) {
	    error = true;
   	}
    }


  /**
   * Print an int and close the line. The int is translated into one or 
   * more bytes acording to the character encoding.
   *
   * @param		x int
   * @see		java.io.PrintWriter#write(char[], int,int)
   */
    public void println(int x) {
	try {
	    synchronized (this) {
		out.write(Integer.toString(x));
		out.write(newLine, 0, 2);
		if (flush)
		    out.flush();
	    }
	} catch (IOException ex) {
	    error = true;
   	}
    }


  /**
   * Print an long and close the line. The long is translated into one or 
   * more bytes acording to the character encoding.
   *
   * @param		x long
   * @see		java.io.PrintWriter#write(char[], int,int)
   */
    public void println(long x) {
	try {
	    synchronized (this) {
		out.write(Long.toString(x));
		out.write(newLine, 0, 2);
		if (flush)
		    out.flush();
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
   * @see		java.io.PrintWriter#print(Object)
   */
    public void println(Object x) {
	try {
	    synchronized (this) {
		if (x == null) {
		    out.write(nullChars, 0, 4);
		} else {
		    out.write(x.toString());
		}
		out.write(newLine, 0, 2);
		if (flush)
		    out.flush();
	    }
	} catch (IOException ex) {
	    error = true;
	}
    }


  /**
   * Print an String and close the line. The String is translated into
   * one or more bytes acording to the character encoding.
   * @param	x	String
   * @see		java.io.PrintWriter#print(String)
   */
    public void println(String x) {
	try {
	    synchronized (this) {
		if (x == null) {
		    out.write(nullChars, 0, 4);
		} else {
		    out.write(x);
		}
		out.write(newLine, 0, 2);
		if (flush)
		    out.flush();
	    }
      } catch (IOException ex) {
	    error = true;
      }
    }


  /**
   * Print an boolean and close the line. The boolean is translated into
   * one or more bytes acording to the character encoding.
   *
   * @param		x boolean
   * @see		java.io.PrintWriter#print(boolean)
   */
    public void println(boolean x) {
	try {
	    synchronized (this) {
		out.write(String.valueOf(x));
		out.write(newLine, 0, 2);
		if (flush)
		    out.flush();
	    }
    	} catch (IOException ex) {
	    error = true;
   	}
    }


  /**
   * Print an char array and close the line. The char array is translated into
   * one or more bytes acording to the character encoding.
	 *
	 * @param	x	[ ] char
   */
    public void println(char[] x) {
	try {
	    synchronized (this) {
		// This calls this class's own write, which catches its IOException and sets the flag
		// itself, so the newline below is still written.
		write(x, 0, x.length);
		out.write(newLine, 0, 2);
		if (flush)
		    out.flush();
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
	 * Write a single character to the underlying Writer. An error
	 * is set if an IOException is thrown by the underlying Writer.
	 *
	 * @param 	c 	int
	 */
    public void write(int c) {
	try {
	    synchronized (this) {
		out.write(c);
	    }
  	} catch (IOException ex) {
	    error = true;
        }
    }


  /**
	 * Write a String to the underlying Writer. 
		*
	 * @param 	s 	String
	 * @see			java.io.PrintWriter#print(String)
   */
    public void write(String s) {
	try {
	    // The chars are copied out before the lock is taken; only the write to the Writer runs
	    // under it.
	    int len = s.length();
	    char[] charr = new char[len];
	    s.getChars(0, len, charr, 0);
	    synchronized (this) {
		out.write(charr, 0, len);
	    }
	} catch (IOException ex) {
	    error = true;
	}
    }


	/**
	 * Write a section of String to the underlying Writer of the PrintWriter.
	 * A caharcter array is created to gather the characters for transporting.
	 *
	 * @param	s	String
	 * @param	off	int
	 * @param	len int
	 */
    public void write(String s, int off, int len) {
	try {
	    // len must be non-negative and off+len no greater than s.length(); other values throw from
	    // the allocation or from getChars, and those exceptions are not caught. For example,
	    // write("hello", 1, 3) sends "ell".
	    char[] charr = new char[len];
	    s.getChars(off, off+len, charr, 0);
	    synchronized (this) {
		out.write(charr, 0, len);
	    }
	} catch (IOException ex) {
	    error = true;
	}
    }


	/**
	 * Write an array of chars to the underlying Writer of the PrintWriter.
	 *
	 * @param	buf	[ ] char
	 */
    public void write(char[] buf) {
	try {
  	    synchronized (this) {
		out.write(buf, 0, buf.length);
  	    }
	} catch (IOException ex) {
	    error = true;
  	}
    }


	/**
	 * Write an array of chars to the underlying Writer of the PrintWriter.
	 *
	 * @param	buf	[ ] char
	 * @param	off	int
	 * @param	len int
	 */
    public void write(char[] buf, int off, int len) {
   	try {
	    synchronized (this) {
		out.write(buf, off, len);
	    }
	} catch (IOException ex) {
	    error = true;
	}
    }
}
