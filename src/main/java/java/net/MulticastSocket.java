package java.net;

import com.fenlavan.tininet.TININet;

import java.io.IOException;

public class MulticastSocket
  extends DatagramSocket
{
  /**
   * Field initializers run after the superclass constructor, so the socket is already bound when
   * this lookup runs. A failure here still throws from the constructor.
   */
  private InetAddress multiIntrf = InetAddress.getByName(TININet.getIPAddress("eth0"));

  public MulticastSocket() throws IOException
  {
    this(0);
  }

  public MulticastSocket(int sockPort) throws IOException
  {
    // Binds to the eth0 address rather than address 0.
    super(sockPort, InetAddress.getByName(TININet.getIPAddress("eth0")));
    // New multicast sockets start with a TTL of 1.
    socketSetTTLNative(socket, (byte)1);
  }

  public InetAddress getInterface() throws SocketException
  {
    return multiIntrf;
  }

  /**
  * Returns the default Time-to-live for packets sent out on this
  * multicast socket.
  */
  public byte getTTL() throws IOException
  {
    return socketGetTTLNative(socket);
  }


  public void joinGroup(InetAddress addr) throws IOException
  {
    socketJoinNative(socket, addr.address);
  }


  public void leaveGroup(InetAddress addr) throws IOException
  {
    socketLeaveNative(socket, addr.address);
  }


  /**
  * Sends a datagram packet to the multicast socket. The TTL (time-to-live)
  * given here applies to this packet only; setTTL() sets the default.
  */
  public synchronized void send(DatagramPacket p, byte ttl) throws IOException
  {
    // The finally block restores the saved TTL even if the send throws. synchronized keeps
    // concurrent calls of this method from interleaving their save and restore.
    byte saveTTL = socketGetTTLNative(socket);       // Save the current TTL

    socketSetTTLNative(socket, ttl);                 // Set the wanted TTL just for this packet
    try
    {
      super.send(p);                                 // Do the rest of the super.send();
    }
    finally
    {
      socketSetTTLNative(socket, saveTTL);           // Restore the default TTL
    }
  }


  public void setInterface(InetAddress addr) throws SocketException
  {
    // Only the eth0 address is accepted, and accepting it changes nothing. Any other address
    // throws.
    if (addr.address != multiIntrf.address)
    {
      throw new SocketException("Interface doesn't support multicast");
    }
  }

  /**
  * Sets the default time-to-live for multicast packets sent out on this socket.
  */
  public void setTTL(byte ttl) throws IOException
  {
    socketSetTTLNative(socket, ttl);
  }

  // native methods
  private static native void socketJoinNative(int socket, int address) throws IOException;
  private static native void socketLeaveNative(int socket, int address) throws IOException;
  private static native void socketSetTTLNative(int socket, byte ttl) throws IOException;
  private static native byte socketGetTTLNative(int socket) throws IOException;
}
