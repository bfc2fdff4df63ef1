/*
 * Reads proxy settings from system properties and opens an http URL as a Connection, direct or
 * through that proxy.
 */
package com.fenlavan.protocol.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
	protected URLConnection openConnection(URL u) throws IOException {

		String proxyServer = System.getProperty("http.proxyHost");
		Integer proxyPort = Integer.getInteger("http.proxyPort");

		// The http.proxyHost and http.proxyPort pair applies only when both are set; otherwise
		// proxyHost and proxyPort are read, with the port defaulting to 80.
		if (proxyServer == null || proxyPort == null) {
			proxyServer = System.getProperty("proxyHost");
			proxyPort = Integer.getInteger("proxyPort", 80);

		}

		// An empty host name means no proxy.
		if (proxyServer == null || proxyServer.length() == 0){
			return(new Connection(u));
		} else {
			return(new Connection(u, proxyServer, proxyPort.intValue()));
		}
	}
}
