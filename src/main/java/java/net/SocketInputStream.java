package java.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * The input stream of a TCP socket: it reads through the board's socket
 * with the socket's id.
 *
 * @see        java.net.PlainSocketImpl#getInputStream
 */

class SocketInputStream extends InputStream
{
   private PlainSocketImpl impl;
   private byte[] one = new byte[1];

   SocketInputStream(PlainSocketImpl impl)
   {
      this.impl = impl;
   }

/**
 * Reads one byte, or -1 at the end of the stream.
 */

   public int read() throws IOException
   {
      synchronized (one)
      {
         return (read(one, 0, 1) == 1) ? (one[0] & 0xFF) : -1;
      }
   }

/**
 * Reads up to <code>length</code> bytes, blocking until at least one is
 * there; -1 at the end of the stream. Throws InterruptedIOException when
 * SO_TIMEOUT runs out first.
 */

   public int read(byte[] array, int offset, int length) throws IOException
   {
      if ((offset < 0) || (length < 0) || (offset + length > array.length))
      {
         throw new ArrayIndexOutOfBoundsException();
      }
      if (length == 0)
      {
         return 0;
      }
      return socketReadNative(impl.getSocketId(), array, offset, length);
   }

   public int available() throws IOException
   {
      return impl.available();
   }

/**
 * Closes the socket.
 */

   public void close() throws IOException
   {
      impl.close();
   }

   private static native int socketReadNative(int socket, byte[] data, int offset, int length)
         throws IOException;
}
