package com.fenlavan.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
The BasicClient class holds a connection to a server over which a
protocol client such as HTTPClient sends text commands and reads the
replies.  See also: HTTPClient
*/

public class BasicClient {
	/** The connection to the server. */
	protected Socket control;
	/** The stream replies are read from. */
	protected InputStream cin;
	/** The stream commands are sent on. It is not buffered. */
	protected OutputStream cout;
	/** The server connected to. */
	protected String controlServer;
	/** The port connected to. */
	protected int controlPort;

	/**
	Creates a <code>BasicClient</code> connected to the given server and
	port.
	@param server the name of the system you're connecting to.
	@param port the port you're connecting on.
	@exception IOException if the connection cannot be made.
	*/
	public BasicClient(String server, int port) throws IOException {
		controlServer = server;
		controlPort = port;
		control = new Socket(server, port);
		cin = control.getInputStream();
		cout = control.getOutputStream();
	}

	/**
	Sends a command to the server.
	@param cmd the command, sent as one byte per character.
	@param reply true if the caller reads a reply.
	@return the stream to read the reply from, or null if
	<code>reply</code> is false. Nothing of the reply is read here.
	@exception IOException if the command cannot be sent.
	*/
	public InputStream command(String cmd, boolean reply) throws IOException {
		cout.write(cmd.getBytes());
		return(reply ? cin : null);
	}

	/**
	Sends a command to the server.
	@param cmd the command, sent as one byte per character.
	@return the stream to read the reply from. Nothing of the reply is
	read here.
	@exception IOException if the command cannot be sent.
	*/
	public InputStream command(String cmd) throws IOException {
		return(command(cmd, true));
	}
}
