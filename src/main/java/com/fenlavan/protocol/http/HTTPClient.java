package com.fenlavan.protocol.http;

import com.fenlavan.protocol.BasicClient;
import com.fenlavan.protocol.HeaderManager;
import com.fenlavan.system.ArrayUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.Socket;

/**
The HTTPClient class uses BasicClient to send commands and receive
InputStreams in response.  Use HTTPClient when you want to send an HTTP
specific command to an HTTP Server.  If you are using the java.net
classes, you should use Connection and Handler instead.
*/

public class HTTPClient extends BasicClient {
	HeaderManager hm;
	HeaderManager reqHm;

	/**
	Creates an <code>HTTPClient</code> connected to the given
	<code>SERVER</code> with given port = 80.
	@param SERVER the name of the system you're connecting to.
	@exception IOException  May be passed on through the
		super() Call to BasicClient.
	@see com.fenlavan.protocol.BasicClient
	*/

	public HTTPClient(String SERVER) throws IOException {
		super(SERVER, 80);
		hm = new HeaderManager();
	}

	/**
	Creates an <code>HTTPClient</code> connected to the given
	<code>SERVER</code> and port <code>PORT</code>.
	@param SERVER the name of the system you're connecting to.
	@param PORT the port you're connecting on.
	@exception IOException  May be passed on through the
		super() Call to BasicClient.
	@see com.fenlavan.protocol.BasicClient
	*/

	public HTTPClient(String SERVER, int PORT) throws IOException {
		super(SERVER, PORT);
		hm = new HeaderManager();
	}

	/**
	Creates an <code>HTTPClient</code> connected to the given
	<code>SERVER</code> and port <code>PORT</code> and
	retrieve HTTP header information.
	@param SERVER the name of the system you're connecting to.
	@param PORT the port you're connecting on.
	@param header the header information received from the server.
	@exception IOException  May be passed on through the
		super() Call to BasicClient.
	@see com.fenlavan.protocol.BasicClient
	*/

	public HTTPClient(String SERVER, int PORT, HeaderManager header)
		throws IOException {
		super(SERVER, PORT);
		hm = header;
	}

	/**
	Creates an <code>HTTPClient</code> connected to the given
	<code>SERVER</code> with default port = 80 and
	retrieve HTTP header information.
	@param SERVER the name of the system you're connecting to.
	@param header the header information received from the server.
	@exception IOException  May be passed on through the
		super() Call to BasicClient.
	@see com.fenlavan.protocol.BasicClient
	*/

	public HTTPClient(String SERVER, HeaderManager header) throws IOException {
		super(SERVER, 80);
		hm = header;
	}

	/**
	Simple HTTP Server Return Code Analyzer
	@param err response code from the server
	@exception IOException if the response was an error code
	*/

	public void analyze(int err) throws IOException {
		// Codes 301, 302, 304 and any code from 400 up throw. 2xx, 1xx and other 3xx return
		// normally. For example 418 gives "Client Error" and 599 gives "Server Failure".
		String temp = null;

		switch (err) {
			case 400: temp = new String("HTTP: 400 Bad Request"); break;
			case 401: temp = new String("HTTP: 401 Unauthorized"); break;
			case 403: temp = new String("HTTP: 403 Forbidden"); break;
			case 404: temp = new String("HTTP: 404 Not Found"); break;
			case 500: temp = new String("HTTP: 500 Internal Server Error"); break;
			case 501: temp = new String("HTTP: 501 Not Implemented"); break;
			case 502: temp = new String("HTTP: 502 Bad Gateway"); break;
			case 503: temp = new String("HTTP: 503 Service Unavailable"); break;
			case 301: temp = new String("HTTP: 301 Moved Permanently"); break;
			case 302: temp = new String("HTTP: 302 Moved Temporarily"); break;
			case 304: temp = new String("HTTP: 304 Not Modified"); break;
		}
		if (temp == null) {
			if (err > 499) temp = new String("HTTP: Server Failure");
			else if (err > 399) temp = new String("HTTP: Bad Request Syntax/Client Error");
		}

		if (temp != null) throw new IOException (temp);
	}

	/** Reset header informaton.
	*/

	public void clearHeaderManagers() {
		hm = new HeaderManager();
	}

	/**
	Returns HeaderManager. Not done by default. If you need header
	information you must call issueCommand first.
	@return the HeaderManager.
	*/
	public HeaderManager getHeaderManager() {
		return(hm);
	}

	/**
	Returns the current Input Stream.
	@return the incoming InputStream.
	*/
	public InputStream getInputStream() {
		return(cin);
	}

	private HTTPOutputStream hout;

	/**
	Returns the current Output Stream.
	@return the outgoing OutputStream.
	*/

	public HTTPOutputStream getOutputStream() {
		// This is created once and bound to the reqHm set at that moment. Later
		// setRequestHeaderManager calls do not rebind it.
		if (hout == null)
			hout = new HTTPOutputStream(cout, reqHm);
		return(hout);
	}

	/**
	Sets an HTTP command then gets back an InputStream for reading
	any important information from the server.
	@param cmd  the HTTP Command you want executed.
	@exception IOException  this exception is passed on by
		BasicClient's command() and by response header parsing
	@return the InputStream to read from
	@see com.fenlavan.protocol.http.HTTPOutputStream
	*/

	public InputStream issueCommand(String cmd) throws IOException {
		InputStream reader = cin;

		try {
			if (cmd != null) {
				// The order is request line, headers, blank line, then body. A null cmd sends
				// nothing and only parses a response.
				command(cmd, false);
				// A body not yet closed is ended here, which records its length. A POST with no
				// recorded length gets 0. setIfNotSet keeps a value already present.
				if (hout != null)
					hout.flush();
				if (cmd.startsWith("POST") && reqHm != null) {
					reqHm.setIfNotSet("Content-length","0");
				}
				if (reqHm != null) {
					for (int i = 0;i < reqHm.count();i++)
						command(new String(reqHm.getKey(i)+": "+reqHm.get(i)+"\r\n"), false);
				}
				reader = command("\r\n");

				if (hout != null)
					cout.write(hout.baos.toByteArray());
			}

			reader = new BufferedInputStream(reader);
			// The pushback size of 7 matches the "HTTP/1." prefix peeked below, so those bytes can
			// be unread for the caller.
			PushbackInputStream preader = new PushbackInputStream(reader, 7);

			byte temp[] = new byte[7];
			int amount = preader.read(temp);
			// A short or empty read skips header parsing, and the raw stream is returned.
			if (amount > 0)
				preader.unread(temp, 0, amount);

			boolean processHeaders = false;

			if ((amount == 7) && (ArrayUtils.arrayComp(temp, 0, "HTTP/1.".getBytes(), 0, 7))) processHeaders = true;

			if (!processHeaders) return(preader);

			String line = null;
			boolean validread;

			do {
				int r = 0; int i = -1; int count = 0;
				StringBuffer sb = new StringBuffer();

				// i keeps the first colon's index only, so values may contain colons. End of
				// stream before '\n' throws.
				for (r = preader.read(); r != '\n'; r = preader.read()) {
					if (r == -1) throw new IOException ("Bad HTTP Response");
					if ((r == ':') && (i == -1)) i = count;
					count++;
					sb.append((char) r);
				}
				sb.append((char) r);
				// trim drops the trailing "\r\n".
				line = sb.toString().trim();

				validread = !line.equals("");
				if (validread)	{
					// The status line has no colon and is stored with a null key. For
					// "Content-Type: text/html", i is 12, the key is "Content-Type" and the value
					// is "text/html".
					if (i < 0) hm.add(null, line);
					else hm.add(line.substring(0, i), line.substring(i+1).trim());
				}
			} while (validread);

			return(preader);

		} catch (IOException ex) {
			// Any failure closes the socket, so this client cannot be used afterwards.
			control.close();
			throw (ex);
		}

	}

	/**
	Reconnects Socket, keeping its timeout.
	@return Returns true if successfully reconnected.
	*/

	public boolean reConnect() {
		try {
			// The timeout is read before closing so the new socket to the same server and port
			// keeps it. On IOException this returns false with the old streams possibly closed.
			int timeout = control.getSoTimeout();
			cin.close();
			cout.close();
			control.close();
			control = new Socket(controlServer, controlPort);
			control.setSoTimeout(timeout);
			cin = new BufferedInputStream(control.getInputStream());
			cout = control.getOutputStream();
			return true;
		} catch (IOException io) {}
		return false;
	}

	/** Use this instead of filling header manager in issueCommand.
	*/

	public void setRequestHeaderManager(HeaderManager h) {
		reqHm = h;
	}

}
