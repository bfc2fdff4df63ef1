package java.net;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
* The default stream socket implementation, backed by native
* socket calls.
*
* @see java.net.SocketImpl
*/

class PlainSocketImpl extends SocketImpl
{
   //socket constants passed to the native code
   private static final int family               = 2; // AF_INET used in most socket functions
   /**
    * These codes are passed unchanged to socketOptionNative and select the option there.
    */
   private static final int SOCKET_OPTION_TCP_NODELAY  = 0;
   private static final int SOCKET_OPTION_SO_LINGER    = 1;
   private static final int SOCKET_OPTION_SO_TIMEOUT   = 2;
   private static final int SOCKET_OPTION_SO_BINDADDR  = 3;

   public static final String socksDefaultPortStr = "1080";

   public static final String socksServerProp = "socksProxyHost";
   public static final String socksPortProp   = "socksProxyPort";

/**
 * Accepts connections.
 *
 * @param      s   the connection.
 * @exception  IOException  if an I/O error occurs when accepting the
 *               connection.
 */

   protected synchronized void accept(SocketImpl s) throws IOException
   {
      // ServerSocket sets s.fd and s.address before this call. The native side returns the new
      // connection's socket id.
      s.socketId = PlainSocketImpl.socketAcceptNative(this.socketId, s);
   }

/**
 * Returns the number of bytes that can be read without blocking.
 *
 * @return     the number of bytes that can be read without blocking.
 * @exception  IOException  if an I/O error occurs.
 */

   protected synchronized int available() throws IOException
   {
      return PlainSocketImpl.socketAvailableNative(this.socketId);
   }

/**
 * Binds this socket to the specified port number on the specified local address.
 *
 * Implementation note: if lport == 0 the port assigned by the bind is used.
 *
 * @param      address   the local IP address.
 * @param      lport     the port number.
 * @exception  IOException  if an I/O error occurs when binding this socket.
 */

   protected synchronized void bind(InetAddress address, int lport)
                 throws IOException
   {
      // The fields are set before the native bind. If it fails, the socket is closed and the
      // original cause is replaced by a generic IOException.
      this.address = address;
      this.localport = lport;

      try
      {
         // hashCode of an InetAddress is its packed IPv4 address. When lport is 0, the port
         // returned by the bind is kept.
         int tmp = PlainSocketImpl.socketBindNative(socketId, localport, address.hashCode());

         if (localport == 0)
         {  // bind assigned us a random port
            localport = tmp;
         }
      }
      catch (Exception e) // clean up and rethrow
      {
        this.close();
        throw new IOException("Bind attempt unsuccessful");
      }
   }

/**
 * Closes the socket.
 *
 * @exception  IOException  if an I/O error occurs when closing this socket.
 */

   protected void close() throws IOException
   {
      // -1 marks a closed socket, so a second close does nothing.
      if (this.socketId != -1)
      {
         PlainSocketImpl.socketCloseNative(socketId);
         this.socketId = -1;
      }
   }

/**
 * Connects this socket to the specified port on the named host.
 *
 * @param      host   the name of the remote host.
 * @param      port   the port number.
 * @exception  IOException  if an I/O error occurs when connecting to the
 *               remote host.
 */

   protected void connect(String host, int port) throws UnknownHostException,
       IOException
   {
      try
      {
         // The inner connect already closes on failure. The second close here is then a no-op
         // because socketId is -1.
         this.connect(InetAddress.getByName(host), port);
      }
      catch (UnknownHostException uhe) // clean up and rethrow
      {
         this.close(); throw uhe;
      }
      catch (IOException ioe) // clean up and rethrow
      {
         this.close(); throw ioe;
      }
   }

/**
 * Connects this socket to the specified port number on the specified host.
 *
 * @param      address   the IP address of the remote host.
 * @param      port      the port number.
 * @exception  IOException  if an I/O error occurs when attempting a
 *               connection.
 */

   protected void connect(InetAddress address, int port) throws IOException
   {
      try
      {
         // address and port are recorded only after the native connect succeeds.
         PlainSocketImpl.socketConnectNative(socketId, port, address.hashCode());
         this.address = address;
         this.port    = port;
      }
      catch (Exception e) // clean up and rethrow
      {
        this.close();
        throw new IOException("Unable to connect to remote host");
      }
   }

/**
 * Creates either a stream or a datagram socket.
 *
 * @param      stream   if <code>true</code>, create a stream socket;
 *               otherwise, create a datagram socket.
 * @exception  IOException  if an I/O error occurs while creating the
 *               socket.
 */

   protected synchronized void create(boolean stream) throws IOException
   {
      this.fd = new FileDescriptor();
      this.socketId = socketCreateNative(family, stream);
   }

/**
 * Runs the superclass finalizer, wrapping any failure in an IOException.
 */

   protected void finalize() throws IOException
   {
      try
      {
         super.finalize();
      }
      catch (Throwable t)
      {
        throw new IOException(t.toString());
      }
   }

/**
 * Returns an input stream for this socket.
 *
 * @return     a stream for reading from this socket.
 * @exception  IOException  if an I/O error occurs when creating the
 *               input stream.
 */

   protected synchronized InputStream getInputStream() throws IOException
   {
      return new SocketInputStream(this);
   }

  public Object getOption(int op) throws SocketException
  {
    InetAddress in;
    switch (op)
    {
    case SocketOptions.TCP_NODELAY :
        // The native value 0 means no-delay is on, which is why setOption writes 0 for true.
        return new Boolean(PlainSocketImpl.socketOptionNative(socketId,
            PlainSocketImpl.SOCKET_OPTION_TCP_NODELAY,false,0) == 0);
    case SocketOptions.SO_LINGER:
        // Linger is always reported off, and setOption ignores attempts to set it.
        return new Boolean(false);
    case SocketOptions.SO_TIMEOUT:
        return new Integer(PlainSocketImpl.socketOptionNative(socketId,
            PlainSocketImpl.SOCKET_OPTION_SO_TIMEOUT,false,0));
    case SocketOptions.SO_BINDADDR:
        in = new InetAddress();
        in.address = PlainSocketImpl.socketOptionNative(socketId,
            PlainSocketImpl.SOCKET_OPTION_SO_BINDADDR,false,0);
        return in;
    default:
        // An unknown option returns null here, while setOption throws for it.
        return null;
    }
  }

/**
 * Returns an output stream for this socket.
 *
 * @return     an output stream for writing to this socket.
 * @exception  IOException  if an I/O error occurs when creating the
 *               output stream.
 */

   protected synchronized OutputStream getOutputStream() throws IOException
   {
      return new SocketOutputStream(this);
   }

   int getSoTimeout() throws SocketException
   {
      return PlainSocketImpl.socketOptionNative(socketId, PlainSocketImpl.SOCKET_OPTION_SO_TIMEOUT, false, 0);
   }

   int getSocketId()
   {
      return socketId;
   }

/**
 * Sets the maximum queue length for incoming connection indications
 * (a request to connect) to the <code>count</code> argument.
 * <p>
 *
 * @param      count   the maximum length of the queue.
 * @exception  IOException  if an I/O error occurs when creating the queue.
 */

   protected synchronized void listen(int count) throws IOException
   {
      try
      {
        PlainSocketImpl.socketListenNative(socketId, count);
      }
      catch (Exception e)
      {
        // A failed listen closes the socket, so it cannot be retried on this instance.
        this.close();
        throw new IOException("Unable to listen on ServerSocket");
      }
   }

  public void setOption(int op, Object value) throws SocketException
  {
    switch (op)
    {
    case SocketOptions.SO_LINGER :
        // not supported, silently ignored
        break;
    case SocketOptions.SO_BINDADDR :
        // Always throws, because the bind address cannot change after bind.
        throw new SocketException("Socket already bound");
    case SocketOptions.SO_TIMEOUT :
        // Only Integer is accepted. Negative values throw IllegalArgumentException, and 0 is
        // passed through.
        if ((value == null) || !(value instanceof Integer))
        {
            throw new SocketException("timeout must be an Integer");
        }
        else
        {
            int tmp = ((Integer) value).intValue();

            if (tmp < 0)
            {
                throw new IllegalArgumentException("timeout < 0");
            }
            PlainSocketImpl.socketOptionNative(socketId, PlainSocketImpl.SOCKET_OPTION_SO_TIMEOUT, true, tmp);
        }
        return;
    case SocketOptions.TCP_NODELAY:
        if ((value == null) || !(value instanceof Boolean))
        {
            throw new SocketException("value must be a Boolean");
        }
        else
        {
            // true is sent as 0 and false as 1, matching the inverted read in getOption.
            PlainSocketImpl.socketOptionNative(socketId,PlainSocketImpl.SOCKET_OPTION_TCP_NODELAY,
                true,(((Boolean)value).booleanValue()?0:1));
        }
        break;
    default:
        throw new SocketException("bad option");
    }
  }

   /**
    * No range check here; the value goes to the native call as given.
    */
   void setSoTimeout(int timeout) throws SocketException
   {
      PlainSocketImpl.socketOptionNative(socketId, PlainSocketImpl.SOCKET_OPTION_SO_TIMEOUT, true, timeout);
   }

   // native methods

   private static native int socketAcceptNative(int socket, SocketImpl newImpl) throws InterruptedIOException;

   private static native int socketAvailableNative(int socket) throws SocketException;

   private static native int socketBindNative(int socket, int sockPort, int address) throws SocketException,BindException;

   private static native void socketCloseNative(int socket);

   private static native void socketConnectNative(int socket, int port, int address) throws SocketException;

   private static native int socketCreateNative(int family, boolean useTCP) throws SocketException;

   private static native void socketListenNative(int socket, int count) throws SocketException;

   private static native int socketOptionNative(int socket, int option, boolean set, int value) throws SocketException;

}
