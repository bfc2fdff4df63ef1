package java.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class implements client sockets: an endpoint of a TCP connection
 * between two machines.
 *
 * @see        java.net.ServerSocket
 */

public class Socket
{
/**
 * The implementation of this Socket.
 */
   SocketImpl impl;

/**
 * Creates an unconnected socket with a fresh PlainSocketImpl; ServerSocket
 * hands it to accept.
 */

   Socket()
   {
      impl = new PlainSocketImpl();
   }

/**
 * Creates a stream socket and connects it to the specified port
 * number on the named host.
 *
 * @param      host   the host name.
 * @param      port   the port number.
 * @exception  IOException  if an I/O error occurs when creating the socket.
 */

   public Socket(String host, int port) throws UnknownHostException, IOException
   {
      this();
      impl.create(true);
      impl.connect(host, port);
   }

/**
 * Closes this socket.
 *
 * @exception  IOException  if an I/O error occurs when closing this socket.
 */

   public synchronized void close() throws IOException
   {
      impl.close();
   }

/**
 * Returns an input stream for this socket.
 *
 * @return     an input stream for reading bytes from this socket.
 * @exception  IOException  if an I/O error occurs when creating the
 *               input stream.
 */

   public InputStream getInputStream() throws IOException
   {
      return impl.getInputStream();
   }

/**
 * Returns an output stream for this socket.
 *
 * @return     an output stream for writing bytes to this socket.
 * @exception  IOException  if an I/O error occurs when creating the
 *               output stream.
 */

   public OutputStream getOutputStream() throws IOException
   {
      return impl.getOutputStream();
   }

/**
 * Retrieves the setting for SO_TIMEOUT. 0 means no timeout.
 *
 * @return     the SO_TIMEOUT value, in milliseconds
 * @exception  SocketException  if there is an error in the underlying protocol.
 */

   public synchronized int getSoTimeout() throws SocketException
   {
      return impl.getSoTimeout();
   }

/**
 * Enables or disables SO_TIMEOUT: with a non-zero timeout, a read from
 * this socket's input stream blocks for only this many milliseconds and
 * then throws InterruptedIOException.
 *
 * @param      timeout  the timeout in milliseconds, 0 for none
 * @exception  SocketException  if there is an error in the underlying protocol.
 */

   public synchronized void setSoTimeout(int timeout) throws SocketException
   {
      impl.setSoTimeout(timeout);
   }

/**
 * Enables or disables TCP_NODELAY.
 *
 * @param      on  true to enable TCP_NODELAY, false to disable.
 * @exception  SocketException  if there is an error in the underlying protocol.
 */

   public synchronized void setTcpNoDelay(boolean on) throws SocketException
   {
      impl.setOption(SocketOptions.TCP_NODELAY, new Boolean(on));
   }

/**
 * Tests if TCP_NODELAY is enabled.
 *
 * @return     whether TCP_NODELAY is enabled.
 * @exception  SocketException  if there is an error in the underlying protocol.
 */

   public synchronized boolean getTcpNoDelay() throws SocketException
   {
      return ((Boolean) impl.getOption(SocketOptions.TCP_NODELAY)).booleanValue();
   }

/**
 * Enables or disables SO_LINGER with the given linger time in seconds.
 *
 * @param      on      whether to linger on close.
 * @param      linger  how long to linger, in seconds.
 * @exception  SocketException  if there is an error in the underlying protocol.
 */

   public synchronized void setSoLinger(boolean on, int linger) throws SocketException
   {
      impl.setOption(SocketOptions.SO_LINGER, on ? (Object) new Integer(linger) : new Boolean(false));
   }

/**
 * Returns the setting for SO_LINGER. -1 means it is disabled.
 *
 * @return     the linger time in seconds, or -1.
 * @exception  SocketException  if there is an error in the underlying protocol.
 */

   public synchronized int getSoLinger() throws SocketException
   {
      Object o = impl.getOption(SocketOptions.SO_LINGER);
      return (o instanceof Integer) ? ((Integer) o).intValue() : -1;
   }
}
