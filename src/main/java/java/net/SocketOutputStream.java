package java.net;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The output stream of a TCP socket: it writes through the board's socket
 * with the socket's id.
 *
 * @see        java.net.PlainSocketImpl#getOutputStream
 */

class SocketOutputStream extends OutputStream
{
   private PlainSocketImpl impl;
   private byte[] one = new byte[1];

   SocketOutputStream(PlainSocketImpl impl)
   {
      this.impl = impl;
   }

   public void write(int data) throws IOException
   {
      synchronized (one)
      {
         one[0] = (byte)data;
         write(one, 0, 1);
      }
   }

   public void write(byte[] array, int offset, int length) throws IOException
   {
      if ((offset < 0) || (length < 0) || (offset + length > array.length))
      {
         throw new ArrayIndexOutOfBoundsException();
      }
      socketWriteNative(impl.getSocketId(), array, offset, length);
   }

/**
 * Closes the socket.
 */

   public void close() throws IOException
   {
      impl.close();
   }

   private static native void socketWriteNative(int socket, byte[] data, int offset, int length)
         throws IOException;
}
