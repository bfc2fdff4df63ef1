package com.fenlavan.tininet;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * This class represents a datagram socket, either for sending or
 * receiving datagram packets in the TINI Internet package.  TINI extends
 * java.net.DatagramSocket.  See that document for details on the
 * functionality of this class.
 */
public class TINIDatagramSocket extends DatagramSocket
{

  // constructors

  /**
   * Constructs a datagram socket and binds it to any available port on
   * the local host machine. This is used for clients.
   *
   * @throws SocketException If the socket could not be opened, or the
   *         socket could not bind to the specified local port.
   */
  public TINIDatagramSocket() throws SocketException
  {
  }

  /**
   * Constructs a datagram socket and binds it to the specified port
   * on the local host machine.  This is used for servers.
   *
   * @param port The port to bind to locally
   *
   * @throws SocketException If the socket could not be opened, or the
   *         socket could not bind to the specified local port.
   */
  public TINIDatagramSocket(int port) throws SocketException
  {
    // The superclass constructor does the binding, so a port already in use fails here with
    // SocketException, and a port outside 0 to 65535 throws IllegalArgumentException.
    super(port);
  }

  /**
   * Constructs a datagram socket and binds it to the specified port
   * and local address on the local host machine.  This is used for servers.
   *
   * @param port The port to bind to locally
   * @param laddr The local address to bind to
   *
   * @throws SocketException If the socket could not be opened, or the
   *         socket could not bind to the specified local port.
   */
  public TINIDatagramSocket(int port, InetAddress laddr)
    throws SocketException
  {
    // A null laddr binds to the wildcard address, as DatagramSocket does.
    super(port, laddr);
  }
}
