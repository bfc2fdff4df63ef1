package java.net;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The abstract superclass of all classes that actually implement
 * sockets. It is used by <code>Socket</code> and
 * <code>ServerSocket</code>.
 *
 * @see        java.net.PlainSocketImpl
 */

public abstract class SocketImpl implements SocketOptions
{
   /**
    * The id of the board's socket, or -1 while there is none.
    */
   int socketId = -1;

   /**
    * The file descriptor object for this socket.
    */
   protected FileDescriptor fd;

   /**
    * The IP address of the remote end of this socket (the local address
    * for a listening socket).
    */
   protected InetAddress address;

   /**
    * The port number on the remote host to which this socket is connected.
    */
   protected int port;

   /**
    * The local port number to which this socket is bound.
    */
   protected int localport;

/**
 * Creates either a stream or a datagram socket.
 *
 * @param      stream   if <code>true</code>, create a stream socket;
 *                      otherwise, create a datagram socket.
 * @exception  IOException  if an I/O error occurs while creating the
 *               socket.
 */

   protected abstract void create(boolean stream) throws IOException;

/**
 * Connects this socket to the specified port on the named host.
 *
 * @param      host   the name of the remote host.
 * @param      port   the port number.
 * @exception  IOException  if an I/O error occurs when connecting to the
 *               remote host.
 */

   protected abstract void connect(String host, int port) throws IOException;

/**
 * Connects this socket to the specified port number on the specified host.
 *
 * @param      address   the IP address of the remote host.
 * @param      port      the port number.
 * @exception  IOException  if an I/O error occurs when attempting a
 *               connection.
 */

   protected abstract void connect(InetAddress address, int port) throws IOException;

/**
 * Binds this socket to the specified port number on the specified host.
 *
 * @param      host   the IP address of the local host.
 * @param      port   the port number.
 * @exception  IOException  if an I/O error occurs when binding this socket.
 */

   protected abstract void bind(InetAddress host, int port) throws IOException;

/**
 * Sets the maximum queue length for incoming connection indications
 * (a request to connect) to the <code>count</code> argument.
 *
 * @param      backlog   the maximum length of the queue.
 * @exception  IOException  if an I/O error occurs when creating the queue.
 */

   protected abstract void listen(int backlog) throws IOException;

/**
 * Accepts a connection.
 *
 * @param      s   the accepted connection.
 * @exception  IOException  if an I/O error occurs when accepting the
 *               connection.
 */

   protected abstract void accept(SocketImpl s) throws IOException;

/**
 * Returns an input stream for this socket.
 *
 * @return     a stream for reading from this socket.
 * @exception  IOException  if an I/O error occurs when creating the
 *               input stream.
 */

   protected abstract InputStream getInputStream() throws IOException;

/**
 * Returns an output stream for this socket.
 *
 * @return     an output stream for writing to this socket.
 * @exception  IOException  if an I/O error occurs when creating the
 *               output stream.
 */

   protected abstract OutputStream getOutputStream() throws IOException;

/**
 * Returns the number of bytes that can be read from this socket
 * without blocking.
 *
 * @return     the number of bytes that can be read without blocking.
 * @exception  IOException  if an I/O error occurs.
 */

   protected abstract int available() throws IOException;

/**
 * Closes this socket.
 *
 * @exception  IOException  if an I/O error occurs when closing this socket.
 */

   protected abstract void close() throws IOException;

/**
 * Retrieves the setting for SO_TIMEOUT, in milliseconds; 0 is no timeout.
 */

   abstract int getSoTimeout() throws SocketException;

/**
 * Sets SO_TIMEOUT, in milliseconds; 0 is no timeout.
 */

   abstract void setSoTimeout(int timeout) throws SocketException;

/**
 * Returns the value of this socket's <code>address</code> field.
 *
 * @return  the value of this socket's <code>address</code> field.
 */

   protected InetAddress getInetAddress()
   {
      return address;
   }

/**
 * Returns the value of this socket's <code>port</code> field.
 *
 * @return  the value of this socket's <code>port</code> field.
 */

   protected int getPort()
   {
      return port;
   }

/**
 * Returns the value of this socket's <code>localport</code> field.
 *
 * @return  the value of this socket's <code>localport</code> field.
 */

   protected int getLocalPort()
   {
      return localport;
   }

/**
 * Returns the address and port of this socket as a <code>String</code>.
 *
 * @return  a string representation of this socket.
 */

   public String toString()
   {
      // The dotted address, so that no name lookup is made
      return "Socket[addr=" + ((address == null) ? null : address.getHostAddress()) +
             ",port=" + port + ",localport=" + localport + "]";
   }
}
