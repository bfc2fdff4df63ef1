package java.net;

import com.fenlavan.tininet.TINIDatagramSocket;

import java.io.IOException;

/**
 * This class represents a datagram socket.
 * <p>
 * Every datagram packet received on the socket will contain the
 * source host and port, allowing a response to be sent to the
 * correct host and port.
 *
 * @see        java.net.DatagramPacket
 * @see        java.net.MulticastSocket
 */

public class DatagramSocket
{
   //socket constants passed to the native code
   private static final int family               = 2; // AF_INET used in most socket functions
   /**
    * These codes are passed unchanged to socketOptionNative and select the option there. They
    * carry the same values as the codes in PlainSocketImpl.
    */
   private static final int SOCKET_OPTION_TCP_NODELAY  = 0;
   private static final int SOCKET_OPTION_SO_LINGER    = 1;
   private static final int SOCKET_OPTION_SO_TIMEOUT   = 2;
   private static final int SOCKET_OPTION_SO_BINDADDR  = 3;

   /**
    * Native handle returned by socketCreateNative. It has package access so MulticastSocket can
    * pass it to its own native calls.
    */
   int socket;
   private int localPort;
   private boolean fastSockets;
   /*
    * Temporary array for returning values from 'receive' native code.
    * It is useful to avoid to re-create it each time 'receive' is called.
    */
   int hdrData[] = new int[2];

/**
 * Constructs a datagram socket and binds it to any available port on 
 * the local host machine. 
 *
 * @see      java.net.DatagramSocket#DatagramSocket(int, InetAddress)
 * @exception  SocketException  if the socket could not be opened.
 */

   public DatagramSocket() throws SocketException
   {
      this(0, null);
   }

/**
 * Constructs a datagram socket and binds it to a specified 
 * port on the local host machine.
 * <p>
 *
 * @param  sockPort port to use 
 * @exception  SocketException  if the socket could not be opened, or the 
 *             socket could not bind to the specified local port.
 */

   public DatagramSocket(int sockPort) throws SocketException
   {
      this(sockPort, null);
   }

/**
 * Creates a datagram socket, bound to the specified local
 * address. If the port number is 0, then a port number will be
 * automatically allocated.
 * <p>
 *
 * @param  sockPort port to use
 * @param  laddr the local address to bind the socket to
 * @exception  SocketException  if the socket could not be opened, or the 
 *          socket could not bind to the specified local port.
 */

   public DatagramSocket(int sockPort, InetAddress laddr)
      throws SocketException
   {
      // Replaced below by the value socketBindNative returns, so getLocalPort reports what the
      // bind produced rather than the argument.
      localPort = sockPort;
      int addr = 0;

      // A null laddr binds with address 0, the same value anyLocalAddress holds.
      if (laddr != null) addr = laddr.address;

      socket    = socketCreateNative(family, false); // SOCK_DGRAM
      localPort = socketBindNative(socket, sockPort, addr);
      // True only for TINIDatagramSocket instances. receive then reuses the packet's existing
      // InetAddress instead of allocating a new one.
      fastSockets = this instanceof TINIDatagramSocket;
   }

/**
 * Closes this datagram socket.
 * <p>
 */

   public void close()
   {
      socketCloseNative(this.socket);
   }

/**
 * Gets the local address to which the socket is bound.
 *
 * @return  the local address to which the socket is bound.
 */

   public InetAddress getLocalAddress()
   {
      // If the option query fails, the exception is dropped and the result has address 0 and no
      // host name.
      InetAddress addr = new InetAddress();

      try
      {
         addr.address = socketOptionNative(socket,SOCKET_OPTION_SO_BINDADDR,false,0);
      }
      catch (SocketException e)
      {
         //ignored
      }

      return addr;
   }

/**
 * Returns the port number on the local host to which this socket is bound.
 *
 * @return  the port number on the local host to which this socket is bound.
 */

   public int getLocalPort()
   {
      return localPort;
   }

/**
 * Retrieves setting for SO_TIMEOUT.
 *
 * @return    the setting for SO_TIMEOUT
 * @exception  SocketException  if there is an error in 
 *   the underlying protocol.
 */

   public synchronized int getSoTimeout() throws SocketException
   {
      return socketOptionNative(socket, SOCKET_OPTION_SO_TIMEOUT, false, 0);
   }

/**
 * Receives a datagram packet from this socket. When this method
 * returns, the <code>DatagramPacket</code>'s buffer is filled with
 * the data received. The datagram packet also contains the sender's
 * IP address, and the port number on the sender's machine.
 * <p>
 * This method blocks until a datagram is received. The 
 * <code>length</code> field of the datagram packet object contains
 * the length of the received message.
 * <p>
 *
 * @param      p   the packet to receive into.
 */

   public synchronized void receive(DatagramPacket p) throws IOException
   {
      // Lock order is socket, then packet, so the buffer and length cannot change during the
      // native receive. send takes only the packet lock.
      synchronized(p)
      {
         // The current p.length is the receive capacity, and the received size becomes the new
         // length. hdrData is filled with the sender address at index 0 and the port at index 1;
         // it is reused across calls while the socket lock is held.
         p.setLength(socketReceiveNative(socket, hdrData, p.datagram, p.length));

         // On this path the packet's existing InetAddress is changed in place, so every holder of
         // that object sees the new sender address.
         if ((p.address != null) && fastSockets)
         {
           p.address.address = hdrData[0];
         }
         else
         {
           p.address = new InetAddress(null, hdrData[0]);
         }
         p.port = hdrData[1];
      }
   }

/**
 * Sends a datagram packet from this socket. The
 * <code>DatagramPacket</code> includes information indicating the 
 * data to be sent, its length, the IP address of the remote host,
 * and the port number on the remote host.
 * <p>
 *
 * @param      p   the <code>DatagramPacket</code> to be sent.
 */

   public void send(DatagramPacket p) throws IOException
   {
      synchronized(p)
      {
         // The packet must have a destination address. A null p.address throws
         // NullPointerException here.
         socketSendNative(socket, p.datagram, p.length, p.address.address, p.port);
      }
   }

/**
 * Enable/disable SO_TIMEOUT with the specified timeout, in
 * milliseconds.
 * <p>
 *
 * @param  timeout  the specified timeout in milliseconds.
 * @exception  SocketException  if there is an error in 
 *             the underlying protocol.
 */

   public synchronized void setSoTimeout(int timeout) throws SocketException
   {
      socketOptionNative(socket, SOCKET_OPTION_SO_TIMEOUT, true, timeout);
   }

   //native methods

   private static native int socketCreateNative(int family, boolean useTCP) throws java.net.SocketException;

   private static native int socketBindNative
         (int socket,int sockPort,int address) throws SocketException;

   private static native void socketCloseNative(int socket);

   private static native int socketOptionNative(int socket, int option, boolean set, int val) throws SocketException;

   private static native int socketReceiveNative(int socket, int[] hdrData, byte[] data, int dataLength)
         throws java.io.IOException, SocketException;

   private static native void socketSendNative(int socket, byte[] data, int dataLength, int address, int port)
         throws java.io.IOException, SocketException;
}
