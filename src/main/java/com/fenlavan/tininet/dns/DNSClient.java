package com.fenlavan.tininet.dns;

import com.fenlavan.system.ArrayUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A DNS resolver: it sends its question over UDP to the primary DNS
 * server and, when that one gives no answer within the DNS timeout, to
 * the secondary one.
 *
 * @see java.net.InetAddress
 */
public class DNSClient
{
  private static final int DNS_PORT = 53;
  private static final int TYPE_A = 1;
  private static final int TYPE_PTR = 12;
  private static final int CLASS_IN = 1;

  /**
   * The largest DNS message over UDP.
   */
  private static final int MAX_MESSAGE = 512;

  private String primaryDNS = "";
  private String secondaryDNS = "";
  private int timeout;
  private int queryId;

  /**
   * Creates a client with no DNS server set.
   */
  public DNSClient()
  {
  }

  /**
   * Sets the primary DNS server.
   *
   * @param  server  the server as a dotted IP address, or "" for none
   */
  public void setPrimaryDNS(String server)
  {
    primaryDNS = server;
  }

  /**
   * Sets the secondary DNS server.
   *
   * @param  server  the server as a dotted IP address, or "" for none
   */
  public void setSecondaryDNS(String server)
  {
    secondaryDNS = server;
  }

  /**
   * Sets how long to wait for each server's answer.
   *
   * @param  timeout  the time in milliseconds, 0 to wait for ever
   */
  public void setDNSTimeout(int timeout)
  {
    this.timeout = timeout;
  }

  /**
   * Looks up the IP addresses of a host name.
   *
   * @param  name  the fully qualified host name
   * @return the addresses as dotted strings, or null when the server
   *         knows none
   * @exception UnknownHostException when no DNS server answered
   */
  public String[] getByName(String name) throws UnknownHostException
  {
    String[] answers = query(name, TYPE_A);
    if (answers == null)
    {
      throw new UnknownHostException("No DNS server answered for " + name);
    }
    return (answers.length == 0) ? null : answers;
  }

  /**
   * Looks up the host names of an IP address.
   *
   * @param  address  the dotted IP address
   * @return the names, the first one first, or null when there is none
   */
  public String[] getByIP(String address)
  {
    // a.b.c.d is asked as d.c.b.a.in-addr.arpa
    String name = "in-addr.arpa";
    StringTokenizer fields = new StringTokenizer(address, ".");
    while (fields.hasMoreTokens())
    {
      name = fields.nextToken() + '.' + name;
    }
    String[] answers = query(name, TYPE_PTR);
    return ((answers == null) || (answers.length == 0)) ? null : answers;
  }

  /**
   * Asks the primary server, then the secondary one.
   *
   * @return the answers of the first server that answered, or null when
   *         none did
   */
  private String[] query(String name, int type)
  {
    String[] servers = { primaryDNS, secondaryDNS };
    for (int i = 0; i < servers.length; i++)
    {
      if ((servers[i] == null) || (servers[i].length() == 0))
      {
        continue;
      }
      try
      {
        return query(servers[i], name, type);
      }
      catch (IOException e)
      {
        // no answer in time: the next server is asked
      }
    }
    return null;
  }

  /**
   * Sends one question to one server and reads its answer.
   */
  private String[] query(String server, String name, int type)
    throws IOException
  {
    byte[] message = new byte[MAX_MESSAGE];
    int id = ++queryId & 0xFFFF;
    ArrayUtils.setShort(message, 0, (short)id);
    message[2] = 0x01;            // recursion desired
    message[5] = 1;               // one question
    int pos = 12;
    StringTokenizer labels = new StringTokenizer(name, ".");
    while (labels.hasMoreTokens())
    {
      byte[] label = labels.nextToken().getBytes();
      if ((label.length > 63) || (pos + label.length + 6 > MAX_MESSAGE))
      {
        throw new IOException("Bad host name");
      }
      message[pos++] = (byte)label.length;
      System.arraycopy(label, 0, message, pos, label.length);
      pos += label.length;
    }
    message[pos++] = 0;
    ArrayUtils.setShort(message, pos, (short)type);
    ArrayUtils.setShort(message, pos + 2, (short)CLASS_IN);
    pos += 4;

    DatagramSocket socket = new DatagramSocket();
    try
    {
      socket.setSoTimeout(timeout);
      socket.send(new DatagramPacket(message, pos,
                                     InetAddress.getByName(server), DNS_PORT));
      byte[] reply = new byte[MAX_MESSAGE];
      DatagramPacket packet = new DatagramPacket(reply, reply.length);
      // InterruptedIOException when the timeout runs out
      socket.receive(packet);
      if ((packet.getLength() < 12) || (getShort(reply, 0) != id) ||
          ((reply[2] & 0x80) == 0))
      {
        throw new IOException("Not an answer");
      }
      return parse(reply, type);
    }
    finally
    {
      socket.close();
    }
  }

  /**
   * Takes the records of the asked type out of an answer.
   *
   * @return the addresses (dotted) or names found, none when the server
   *         reported an error such as "no such name"
   */
  private static String[] parse(byte[] reply, int type)
  {
    Vector found = new Vector();
    if ((reply[3] & 0x0F) == 0)
    {
      int pos = 12;
      for (int i = getShort(reply, 4); i > 0; i--)
      {
        pos = skipName(reply, pos) + 4;        // name, type, class
      }
      for (int i = getShort(reply, 6); i > 0; i--)
      {
        pos = skipName(reply, pos);
        int recordType = getShort(reply, pos);
        int dataLength = getShort(reply, pos + 8);
        pos += 10;                             // type, class, TTL, length
        if ((recordType == type) && (type == TYPE_A) && (dataLength == 4))
        {
          found.addElement((reply[pos] & 0xFF) + "." + (reply[pos + 1] & 0xFF) + "." +
                           (reply[pos + 2] & 0xFF) + "." + (reply[pos + 3] & 0xFF));
        }
        else if ((recordType == type) && (type == TYPE_PTR))
        {
          found.addElement(readName(reply, pos));
        }
        pos += dataLength;
      }
    }
    String[] answers = new String[found.size()];
    found.copyInto(answers);
    return answers;
  }

  private static int getShort(byte[] message, int pos)
  {
    return ArrayUtils.getShort(message, pos) & 0xFFFF;
  }

  /**
   * Returns the position after the (possibly compressed) name at pos.
   */
  private static int skipName(byte[] message, int pos)
  {
    int length;
    while ((length = message[pos] & 0xFF) != 0)
    {
      if ((length & 0xC0) == 0xC0)
      {
        return pos + 2;                        // a pointer ends the name
      }
      pos += length + 1;
    }
    return pos + 1;
  }

  /**
   * Reads the name at pos, following compression pointers.
   */
  private static String readName(byte[] message, int pos)
  {
    StringBuffer name = new StringBuffer();
    int length;
    while ((length = message[pos] & 0xFF) != 0)
    {
      if ((length & 0xC0) == 0xC0)
      {
        int target = ((length & 0x3F) << 8) | (message[pos + 1] & 0xFF);
        if (target >= pos)
        {
          break;                               // only backward pointers: no loops
        }
        pos = target;
        continue;
      }
      if (name.length() > 0)
      {
        name.append('.');
      }
      name.append(new String(message, pos + 1, length));
      pos += length + 1;
    }
    return name.toString();
  }
}
