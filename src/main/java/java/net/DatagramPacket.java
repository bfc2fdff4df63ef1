package java.net;

/**
 * A datagram packet: a data buffer with its length and the
 * remote address and port.
 *
 * @see        java.net.DatagramSocket
 */

public final class DatagramPacket
{
   // package private for direct access by DatagramSocket
   byte[] datagram;
   /**
    * length always stays between 0 and datagram.length: setLength rejects anything else and
    * setData shrinks it. port is -1 until set, otherwise 0..65535.
    */
   int length, port;
   InetAddress address;

/**
 * Constructs a datagram packet for receiving datagram packets of
 * length <code>packetBufferLen</code>.
 * <p>
 *
 * @param   packetBuffer      the byte array to hold the datagram packet.
 * @param   packetBufferLen   the length of the datagram packet to be received.
 */

   public DatagramPacket(byte[] packetBuffer, int packetBufferLen)
   {
      // setData must come first because setLength checks against datagram.length. A null buffer
      // throws NullPointerException in setData.
      setData(packetBuffer);
      setLength(packetBufferLen);
      // -1 means no port has been set yet, as getPort documents.
      port = -1;
      address = null;
   }

/**
 * Constructs a datagram packet for sending datagram packets of
 * length <code>packetBufferLen</code>.
 * <p>
 *
 * @param   packetBuffer       the byte array to hold the datagram packet.
 * @param   packetBufferLen    the length of the datagram packet.
 * @param   addr               the destination address.
 * @param   socketPortNum      the destination port.
 */

   public DatagramPacket(byte[] packetBuffer, int packetBufferLen,
      InetAddress addr, int socketPortNum)
   {
      setData(packetBuffer);
      setLength(packetBufferLen);

      // Throws IllegalArgumentException for ports outside 0..65535. The address is not checked and
      // may be null.
      setPort(socketPortNum);
      address = addr;         // fill in address directly
   }

/**
 * Returns the IP address of the machine to which this datagram
 * is being sent or from which the datagram was received.
 *
 * @return  the IP address of the machine to which this datagram is being
 *          sent or from which the datagram was received.
 */

   public synchronized InetAddress getAddress()
   {
      return address;
   }

/**
 * Returns the data buffer. The data received or the data to be sent
 * starts at the beginning of the buffer
 * and is <code>length</code> long.
 *
 * @return  the buffer used to receive or send data
 */

   public synchronized byte[] getData()
   {
      return datagram;
   }

/** 
 * Returns the length of the data to be sent or the length 
 * of the data received.
 * <p>
 *
 * @return  the length of the data to be sent or received.
 */

   public synchronized int getLength()
   {
      return length;
   }

/**
 * Returns the port number on the remote host to which 
 * this datagram is being sent or the port number on 
 * the remote host from which the datagram was received.
 *
 * @return  the port number on the destination machine, or -1 if it has
 *          not been set.
 */

   public synchronized int getPort()
   {
      return port;
   }

/**
 * Sets the IP address of the machine to which this datagram
 * is being sent. 
 * <p>
 *
 * @param  iaddr  the <code>InetAddress</code>
 */

   public synchronized void setAddress(InetAddress iaddr)
   {
      address = iaddr;
   }

/**
 * Set the data buffer for this packet. 
 * <p>
 *
 * @param   packetBuffer   the data buffer to be set.
 */

   public synchronized void setData(byte[] packetBuffer)
   {
      // Only shrinks. With length 100, a 50-byte buffer cuts length to 50, while a 200-byte buffer
      // leaves it at 100.
      if (length > packetBuffer.length)
      {
         length = packetBuffer.length;
      }
      datagram = packetBuffer;
   }

/**
 * Set the length for this packet. 
 * <p>
 *
 * @param   newLength   the length to be set.
 */

   public synchronized void setLength(int newLength)
   {
      // Both ends are inclusive, so 0 and the full buffer size are accepted.
      if ((newLength >= 0) && (newLength <= datagram.length))
      {
         length = newLength;
         return;
      }
      throw new IllegalArgumentException("illegal length");
   }

/**
 * Set the destination port number for this packet. 
 * <p>
 *
 * @param   portNumber  the port number to be set.
 */

   public synchronized void setPort(int portNumber)
   {
      if ((portNumber >= 0) && (portNumber <= 65535))
      {
         port = portNumber;
         return;
      }
      //raise an exception
      throw new IllegalArgumentException("port out of range:" + portNumber);
   }
}
