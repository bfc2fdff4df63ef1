package java.net;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * This class implements server sockets.
 * <p>
 * A server socket waits, listening for
 * connections to be made to this socket and accepts
 * them. The method <code>accept</code> is used
 * to get connections to this server socket.
 *
 * @see        java.net.Socket
 */

public class ServerSocket
{
   /**
    * Factory static used to create implementation instances.
    * Defaults to null.
    */
   private static SocketImplFactory factory;

/**
 * Internal inherited SocketImpl reference.
 *
 */
  private SocketImpl impl = (factory == null) ?  // if no factory, create new PlainSocketImpl
    new PlainSocketImpl(): factory.createSocketImpl();

/**
 * Creates an unbound server socket; used by the other constructors.
 */

  private ServerSocket() { }

/**
 * Creates a server socket bound to the specified port. A port number
 * of <code>0</code> means that the port number is automatically
 * allocated. 
 * This port number can then be retrieved by calling
 * <code>getLocalPort</code>. The backlog requested defaults to 8.
 *
 * @param      port  the port number, or <code>0</code> to use any
 *               free port.
 * @throws     IOException  if an I/O error occurs when opening the socket.
 * @see        java.net.SocketImpl
 */

   public ServerSocket(int port) throws IOException
   {
         // The backlog defaults to 8 queued connections.
         this(port, 8);
   }

/**
 * Creates a server socket bound to the specified port. A port number
 * of <code>0</code> means that the port number is automatically
 * allocated. 
 * This port number can then be retrieved by calling
 * <code>getLocalPort</code>.
 * <p>
 * The maximum queue length for incoming connection indications (a
 * request to connect) is set to the <code>backlog</code> parameter.
 *
 * @param      port     the port number, or <code>0</code> to use any
 *                      free port.
 * @param      backlog  requested maximum length of the queue of incoming
 *                      connections.
 * @throws     IOException  if an I/O error occurs when opening the socket.
 * @see        java.net.SocketImpl
 */

   public ServerSocket(int port, int backlog) throws IOException
   {
      // The impl is chosen when the instance is created, so setSocketFactory affects only server
      // sockets made afterwards. The order create, bind, listen is required: bind needs the id
      // from create, and listen needs a bound socket.
      this();
      impl.create(true);
      // Binds to address 0 through anyLocalAddress.
      impl.bind(InetAddress.anyLocalAddress,port);
      impl.listen(backlog);
   }
 
/**
 * Create a ServerSocket on a specified address
 * (ie. local IP address) and port number.
 *
 * @param port         The port number
 * @param backlog      The maximum length of the queue of incoming 
 *                     connections.
 * @param addr         The local InetAddress the server will bind to
 * @throws     IOException  if an I/O error occurs when opening the socket.
 */

   public ServerSocket(int port, int backlog, InetAddress addr)
      throws IOException
   {
      this();
      impl.create(true);
      // With PlainSocketImpl, a failed bind or listen closes the impl before throwing. A null
      // address binds to all local addresses, as ServerSocket(int, int) does.
      impl.bind((addr == null) ? InetAddress.anyLocalAddress : addr, port);
      impl.listen(backlog);
   }

/**
 * Listens for a connection to be made to this socket and accepts 
 * it. The method blocks until a connection is made.
 *
 * @throws     IOException  if an I/O error occurs when waiting for a
 *               connection.
 * @return     the new Socket
 */

   public Socket accept() throws IOException
   {
      Socket s = new Socket();

      // The new socket's impl needs a descriptor and an address object before the accepting impl
      // fills it in.
      s.impl.fd = new FileDescriptor();
      s.impl.address = new InetAddress();
      impl.accept(s.impl);
      return s;
   }

/**
 * Closes this socket.
 * <p>
 *
 * @throws     IOException  if an I/O error occurs when closing the socket.
 */

   public void close() throws IOException
   {
      impl.close();
   }

/**
 * Returns the local address of this server socket. This is useful for 
 * multi-homed hosts where the address information is necessary to choose
 * the correct server interface.
 */

  public InetAddress getInetAddress()
  {
   return impl.getInetAddress();
  }

/**
 * Returns the port number on which this socket is listening.
 *
 * @return     the port number to which this socket is listening.
 */

   public int getLocalPort()
   {
      return impl.getLocalPort();
   }

/**
 * Retrieve setting for SO_TIMEOUT.  0 returns implies that the
 * option is disabled (i.e., timeout of infinity).
 *
 * @throws     IOException  if an I/O error occurs.
 * @return   the SO_TIMEOUT value
 */

   public synchronized int getSoTimeout() throws IOException
   {
      // Delegates to the impl. With PlainSocketImpl this reads the value from the native socket on
      // each call.
      return impl.getSoTimeout();
   }

/**
 * Subclasses of ServerSocket use this method to override accept() to 
 * return their own subclass of socket.  So a FooServerSocket will 
 * typically hand this method an <i>empty</i> FooSocket.  On return 
 * from implAccept the FooSocket will be connected to a client.
 * 
 * @param s    The Socket
 * @throws     IOException
 *               if an I/O error occurs when waiting for a connection.
 */

   protected final void implAccept(Socket s) throws IOException
   {
      // Same preparation as accept, so a subclass's socket is set up exactly like a plain one.
      s.impl.address = new InetAddress();
      s.impl.fd = new FileDescriptor();
      impl.accept(s.impl);
   }

/**
 * Enable/disable SO_TIMEOUT with the specified timeout, in milliseconds.  
 * With this option set to a non-zero timeout, a call to accept() for this
 * ServerSocket will block for only this amount of time.
 * A timeout of zero is interpreted as an infinite timeout. 
 * @param timeout the specified timeout, in milliseconds
 * @throws    SocketException
 *               if an error occurs in the underlying protocol.
 */

   public synchronized void setSoTimeout(int timeout) throws SocketException
   {
      // No range check here; the value is passed through to the impl.
      impl.setSoTimeout(timeout);
   }

  /**
  * Set server socket factory.
  *
  * @param fac the factory
  */
  public static void setSocketFactory(SocketImplFactory fac)
                                      throws IOException
  {
    // Replaces any earlier factory. null returns to PlainSocketImpl for server sockets created
    // after this call.
    factory = fac;
  }

  /**
  * @return a string representation for this server socket
  */
  public String toString()
  {
    return impl.toString();
  }
}
