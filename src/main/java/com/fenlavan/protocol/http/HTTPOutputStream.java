package com.fenlavan.protocol.http;

import com.fenlavan.protocol.HeaderManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
HTTPOutputStream is an OutputStream intended for POST/PUT/DELETE
requests.  It works by storing the reequested outputted data in a
ByteArrayOutputStream internally and keeping track of the size.  When
you close the stream, it automatically writes "Content-length" to the
HeaderManager which should then have other relevent HTTP header
information in it.  Writes only occur once the stream has been closed.

*/

public class HTTPOutputStream extends OutputStream {
	ByteArrayOutputStream baos;
	OutputStream out;
	boolean finished = false;
	HeaderManager hm;

	/**
	Creates a HTTPOutputstream that writes data to
	given <code> OutputStream out </code>.
	@param stream the OutputStream to which
	HTTPOutputStream writes data.
	*/

	public HTTPOutputStream(OutputStream stream) {
		this(stream, null);
	}

	/**
	Creates a HTTPOutputStream which will write data through
	<code>stream</code> then send "Content-length" information
	to a HeaderManager upon closing.
	@param stream the OutputStream to which
	HTTPOutputStream actually writes data.
	@param header the HeaderManager to receive key "Content-length".
	*/

	public HTTPOutputStream(OutputStream stream, HeaderManager header) {
		out = stream;
		// The buffer starts at 256 bytes and grows. The whole body is held in memory, and nothing
		// here writes to out.
		baos = new ByteArrayOutputStream(256);
		hm = header;
	}

	/**
	When you close the stream, it automatically writes "Content-length"
	to the HeaderManager which should then have other relevent HTTP
	header information in it.  Writes only occur once the stream has
	been closed.
	@exception IOException depending on any internal stream errors.
	*/

	public void close() throws IOException {
		flush();
	}

	/** Marks the stream finished and records "Content-length".
	@exception IOException declared for subclasses
	*/
	public void flush() throws IOException {
		// Only the first flush or close records the length. Afterwards flush is a no-op and writes
		// throw, so an early flush ends the body.
		if (finished)	return;

		synchronized (this) {
			finished = true;
		}
		if (hm != null)
			hm.add("Content-length", Integer.toString(baos.size()));
	}

	/**
	Writes in buffered mode to the underlying ByteArrayOutputstream
	@param value int containing the byte to write
	@exception IOException When the System has previously been closed
	*/

	public void write(int value) throws IOException {
		if (finished) throw new IOException ("Stream has been closed: cannot output");

		synchronized(this) {
			baos.write(value);
		}
	}

	/**
	Writes in buffered mode to the underlying ByteArrayOutputstream
	@param b byte[] containing the byte to write
	@exception IOException When the System has previously been closed
	*/

	public void write(byte b[]) throws IOException {
		if (finished) throw new IOException ("Stream has been closed: cannot output");

		synchronized(this) {
			baos.write(b, 0, b.length);
		}
	}

	/**
	Writes in buffered mode to the underlying ByteArrayOutputstream
	@param b byte[] from which the bytes will be written
	@param index offset in b
	@param offset number of bytes to write
	@exception IOException When the System has previously been closed
	*/

	public void write(byte b[], int index, int offset) throws IOException {
		// A zero-length write returns before the closed check, so it never throws.
		if (offset == 0) return;

		if (finished) throw new IOException ("Stream has been closed: cannot output");

		synchronized(this) {
			baos.write(b, index, offset);
		}
	}

}
