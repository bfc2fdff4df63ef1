package com.fenlavan.protocol.http;

import com.fenlavan.protocol.DefaultFileNameMap;
import com.fenlavan.protocol.HeaderManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
The Connection class is an HttpURLConnection for HTTP URLs.  See also:
URL, URLConnection, HTTPClient and HTTPOutputStream
*/

public class Connection extends HttpURLConnection {
	String host;
	int port;
	String file;
	String ref;

	String proxyHost;
	int proxyPort;

	HeaderManager hm;
	HeaderManager reqhm;

	InputStream httpin;
	HTTPOutputStream httpout;

	HTTPClient http;

	boolean doneInput=false;
	boolean isFTPReq = false;
	int redirects = 0;

	/** Constructs a URL connection to the specified URL. A connection to
	the object referenced by the URL is not created.
	@param url the specified URL.
	*/
	public Connection(URL url) {
		super (url);
		// This sets the file name map for every URLConnection in the JVM, not just this one, and
		// it is replaced on each construction.
		URLConnection.setFileNameMap(new DefaultFileNameMap());

		hm = new HeaderManager();
		reqhm = new HeaderManager();

		// A URL with no explicit port reports -1, so direct connections default to 80.
		port = url.getPort();
		if (port < 0)
			port = 80;

		file = url.getFile();
		ref = url.getRef();
		host = url.getHost();
	}

	public Connection(URL url, String proxyServer, int proxyPortNum) {
		this(url);

		proxyHost = proxyServer;
		proxyPort = proxyPortNum;
	}

	/** Opens a communications link to the resource referenced by this
	URL, or to the proxy if one is set.
	@exception  IOException  if an I/O error occurs while opening the
	connection.
	*/

	public void connect() throws IOException {

		if (proxyHost == null)
			http = new HTTPClient(host, port, hm);
		else
			http = new HTTPClient(proxyHost, proxyPort, hm);

		connected = true;

	}

	/**
	Closes the input stream of this connection, if any.
	*/
	public void disconnect() {

		try {
			if (httpin != null)
				httpin.close();
		} catch (IOException ex) {}

	}

	/**
	Receive contents from HTTP Server.
	@return The InputStream of the contents returned
	by the HTTP server.
	@exception IOException Network and I/O Exceptions are passed on.
	*/
	public Object getContent() throws IOException {

		// This is set before any I/O, so getOutputStream refuses from now on even if this request
		// fails.
		doneInput = true;

		// A pending body goes out now with its request. Redirects are not followed on this path.
		if (httpout != null) {
			httpout = null;
			httpin = sendRequest();
		}

		// The stream is cached, so one request is sent per connection. Later header lookups reuse
		// it.
		if (httpin != null)
			return(httpin);

		if (!connected)
			connect();

		httpin = sendRequest();

		if (getResponseCode() > 299 && getResponseCode() < 400 && getFollowRedirects()) { //automatically follow these

			String newurl = hm.get("Location");
			if (newurl == null)
				return(httpin);

			// A chain of more than 20 redirects, such as one that loops, is a failure.
			if (++redirects > 20)
				throw new IOException("Server redirected too many times");

			// Location must be absolute. A relative value makes the URL constructor throw
			// MalformedURLException, which is an IOException.
			URL u = new URL (newurl);
			this.url = u;
			// This clears the cached code so the next getResponseCode reads the redirected
			// response.
			responseCode = -1;

			hm = new HeaderManager();
			// Request properties set by the caller are not carried over to the redirect target.
			reqhm = new HeaderManager();
			http.clearHeaderManagers();

			port = u.getPort();
			if (port < 0)
				port = 80;

			file = u.getFile();
			ref = u.getRef();
			host = u.getHost();

			// The proxy fields are kept, so a redirect through a proxy still uses it.
			connect();

			// Clearing httpin makes the recursive call send a new request instead of returning the
			// old stream. Each further 3xx adds one recursion level, up to the limit above.
			httpin = null;
				//allow actual content retrieval
				//recursive in case of more redirects.

			httpin = (InputStream) getContent();
			hm = http.getHeaderManager();
			return(httpin);
		} else
			return(httpin);
	}

	/**
	Gets the value of the nth header field.
	@param n the index of the header field.
	@return the value of the nth header field or null
	if there is fewer than n fields.
	*/
	public String getHeaderField(int n) {
		// Asking for a header triggers the request. Errors are swallowed, so a failed request
		// gives whatever hm holds, usually null.
		try {
		  getContent();
		} catch (Exception e) {}

		return(hm.get(n));
	}

	/**
	Gets the value of the specified header field.
	@return the value of the named header field, or null
	if there is no such field in the header.
	@param key  the name of a header field.
	*/
	public String getHeaderField(String key) {
		try {
		  getContent();
		} catch (Exception e) {}

		return(hm.get(key));
	}

	/**
	Gets the key for the nth header field. This gives the key values
	for the response, for example "Content-length".
	@param n the index of the header field (starts at 0).
	@return the header field or null if there is fewer
	than n+1 fields.
	*/
	public String getHeaderFieldKey(int n) {
		try {
		  getContent();
		} catch (Exception e) {}

		return(hm.getKey(n));
	}

	/**
	Returns an input stream that reads from this open connection.
	@return  An input stream that reads from the connection.
	@exception  IOException  if an I/O error occurs in creating the
	input stream.
	*/
	public InputStream getInputStream() throws IOException {
		if (!doInput)
			throw new IOException("First call setDoInput(true)");
		doneInput = true;

		// getContent sends the request, with the buffered body if getOutputStream was called.
		return((InputStream) getContent());
	}

	/**
	Sends the request line, the headers and any buffered body.
	@return the response, positioned after its headers.
	*/
	private InputStream sendRequest() throws IOException {
		// setIfNotSet keeps a Host value the caller already supplied.
		if (!isFTPReq)
			reqhm.setIfNotSet("Host", (port == 80) ? host : host + ":" + port);

		http.setRequestHeaderManager(reqhm);

		// A proxy needs the absolute URL in the request line. A direct request sends only the path
		// and query from getFile.
		if (usingProxy())
			return(http.issueCommand(method + " " +
				url.toString() + " " + "HTTP/1.0\r\n"));
		else
			return(http.issueCommand(method + " " + file +
				" " + "HTTP/1.0\r\n"));
	}

	/**
	Returns an output stream that writes to this connection.
	A GET or HEAD request is turned into a POST.
	@return  An output stream that writes to the connection.
	@exception  IOException  if an I/O error occurs in creating the output
	stream.
	*/
	public OutputStream getOutputStream() throws IOException {
		if (!doOutput)
			throw new IOException("First call setDoOutput(true)");
		if (doneInput)
			throw new IOException("Cannot output after input has been done");

		if (!connected)
			connect();

		if (httpout != null)
			return(httpout);

		// A body cannot go with GET or HEAD. Other methods such as PUT are left as set.
		if (method.equals("GET") || method.equals("HEAD"))
			method = "POST";

		// The client's output stream records Content-length into reqhm, which issueCommand then
		// sends.
		http.setRequestHeaderManager(reqhm);
		httpout = http.getOutputStream();
		httpin = http.getInputStream();

		return(httpout);
	}

	/**
	Returns the value of the named general request-header field.
	@param key   the keyword by which the request is known (e.g., "accept").
	@see #setRequestProperty
	@return   the value of the named general request-header field;
	returns null if there is no key with this name.
	*/

	public String getRequestProperty(String key) {
		return(reqhm.get(key));
	}

	/** Sets this ub something that will handle FTP. i.e. it will not
	fill in the host: field in the header as it is assumed that
	the data will be coming from an FTP client using HTTP port..
	*/

	public void setFTP() {
		isFTPReq = true;
	}

	/**
	Sets the general request-header field named key to the given value,
	unless it is already set.
	@param key   the keyword by which the request is known
	(e.g., "accept").
	@param value the value associated with it.
	@see #getRequestProperty
	@exception  IllegalAccessError  if already connected.
	*/

	public void setRequestProperty(String key, String value) {
		// Properties can only be set before connect. The first value for a key wins.
		if (connected)
			throw new IllegalAccessError("Already connected");

		reqhm.setIfNotSet(key, value);
	}

	/**
	Tells whether this connection goes through a proxy.
	@return true if a proxy host is set
	*/
	public boolean usingProxy() {
		return(proxyHost != null);
	}

}
