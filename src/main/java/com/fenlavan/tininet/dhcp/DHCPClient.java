package com.fenlavan.tininet.dhcp;

import com.fenlavan.system.ArrayUtils;
import com.fenlavan.system.Security;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.Vector;

/**
 * A class to function as a DHCP client.
 * This class implements the IETF RFC2131 specification.  This is a full DHCP
 * client that will aquire an IP address from a DHCP server. The time values
 * returned are all relative to the System Clock time.
 */
public class DHCPClient extends Thread
{
    /** Current state that the DHCPClient is in. */
    int state;

    /** Number of retries on <code>DHCPDISCOVER</code> message. */
    private int retries;

    /** Number of retries on <code>DHCPSELECT</code> and <code>DHCPREQUEST</code>. */
    private int count;

    /** Returned from DHCPOFFER, Time in seconds to T1. */
    private long dhcpT1;

    /** Returned from DHCPOFFER, Time in seconds to T2. */
    private long dhcpT2;

    /** Returned from DHCPOFFER, lease time in seconds. */
    private long dhcpLease;

    /** Returned from DHCPOFFER, '0.0.0.0' if not set. */
    private byte[] dhcpIP = new byte[4];

    /** Returned from DHCPOFFER, '0.0.0.0' if not set. */
    private byte[] dhcpServer = new byte[4];

    /** Returned from DHCPOFFER, domain name, not set by default. */
    private byte[] dhcpDomainname;

    /** Gateway. */
    private byte[] dhcpGateway = new byte[4];

    /** Subnet mask. */
    private byte[] dhcpNetmask = new byte[4];

    /** DNS 1. */
    private byte[] dhcpDNS1 = new byte[4];

    /** DNS 2. */
    private byte[] dhcpDNS2 = new byte[4];

    /** SMTP. */
    private byte[] dhcpMailhost = new byte[4];

    /** Holds the outgoing DHCP packets. */
    private byte[] data = new byte[548];

    /** The received packet. */
    private byte[] recvdata = new byte[548];

    /** The random number that is generated to send to the DHCP server. */
    private byte[] xid = new byte[4];

    /** Location used in data[] for manipulation. */
    private short index;

    /** Used to kill the thread, etc. */
    private boolean dhcprun = true;

    /** Used to resend last query on timeout. */
    private boolean resend = false;

    /** Used for synchronizing methods */
    private static Object lock = new Object();

    /** Where to send the information back to. */
    private DatagramSocket sock;

    /** Vector to hold and monitor the DHCPListeners */
    private Vector dhcpListeners = new Vector(3);

    // DHCP Constants
    private static final int BOOT_REQUEST = 1;
    private static final int BOOT_REPLY = 2;

    private static final int BOOTP_XID = 4;
    private static final int BOOTP_CIADDR  = 12;
    private static final int BOOTP_YIADDR  = 16;
    private static final int BOOTP_SNAME = 44;
    private static final int BOOTP_FILE = 108;
    private static final int BOOTP_OPTIONS = 236;

    private static final int DHCP_TAG0 = 99;
    private static final int DHCP_TAG1 = 130;
    private static final int DHCP_TAG2 = 83;
    private static final int DHCP_TAG3 = 99;
    private static final int MSG_DHCPDISCOVER = 1;
    private static final int MSG_DHCPOFFER = 2;
    private static final int MSG_DHCPREQUEST = 3;
    private static final int MSG_DHCPACK = 5;
    private static final int MSG_DHCPNAK = 6;
    private static final int MSG_DHCPRELEASE = 7;

    private static final int OPTION_SUBNETMASK = 1;
    private static final int OPTION_ROUTER = 3;
    private static final int OPTION_DNSSERVER = 6;
    private static final int OPTION_HOSTNAME = 12;
    private static final int OPTION_DOMAINNAME = 15;
    private static final int OPTION_REQUESTEDIP = 50;
    private static final int OPTION_LEASETIME = 51;
    private static final int OPTION_OVERLOAD = 52;
    private static final int OPTION_MESSAGETYPE = 53;
    private static final int OPTION_SERVERIDENT = 54;
    private static final int OPTION_PARAMETERREQ = 55;
    private static final int OPTION_T1RENEWAL = 58;
    private static final int OPTION_T2REBINDING = 59;
    private static final int OPTION_CLIENTIDENT = 61;
    private static final int OPTION_SMTPSERVER = 69;

    private static final int STATE_INIT = 1;
    private static final int STATE_SELECTING = 2;
    private static final int STATE_REQUESTING = 3;
    private static final int STATE_BOUND = 4;
    private static final int STATE_RENEWING = 5;
    private static final int STATE_REBINDING = 6;
    private static final int STATE_INITREBOOT = 7;
    private static final int STATE_REBOOTING = 8;

    private static final String ERROR_FATAL = "Fatal Error";
    private static final String ERROR_NOREPLY = "No reply";
    private static final String ERROR_UNKNOWN = "Unknown Host Exception";
    private static final String ERROR_IOEX = "I/O Exception";
    private static final String ipv4Broadcast = "255.255.255.255";

    private static final int SOCK_TIMEOUT = 8000;

    /**
     * Most basic constructor. Takes as it's only parameter a DHCPListener to
     * which DHCP state changes will be reported.
     *
     * If the DHCP client uses this constructor, the DHCP client
     * will take the basic DHCP Acquisition Path if the IP address has not
     * been previously set.  If the IP Address has been previously set,
     * the DHCP client will attempt to re-verify this IP Address with the
     * preset DHCP Server.
     *
     * @param DL Primary listener for IP status updates.
     * @exception IllegalStateException a <code>DHCPClient</code> object is already running.
     */
    public DHCPClient(DHCPListener DL) throws IllegalStateException
    {
        this(DL, null, null);
    }

    /**
     * Starts the DHCP Client. Starts the DHCP Client in an advanced
     * manner if both serverIP and localIP are not null.  If either of the two
     * is null, both will be ignored.
     * @param   DL   Primary listener for IP status updates.
     * @param   serverIP   The ip address of the last known server.
     * @param   localIP   The ip address last assigned to this device.
     * @exception IllegalStateException a <code>DHCPClient</code> object is already running.
     */
    public DHCPClient(DHCPListener DL, byte[] serverIP, byte[] localIP) throws IllegalStateException
    {
        // Only one client may run per device.
        if( isDHCPRunning() == true )
        {
            throw new IllegalStateException("DHCP is already running.");
        }

        // DL is added first, so it hears the ipLost notice below.
        dhcpListeners.addElement(DL);

        // 0.0.0.0
        com.fenlavan.tininet.TININet.setIPAddress(new byte[4]);

        try
        {
            // A prior server and address are used only when both are given. Each must hold at
            // least four bytes, or arraycopy throws.
            if(serverIP == null || localIP == null)
            {
                state = STATE_INIT; // Set the state to skip to the boot stage.
                if (serverIP != null || localIP != null)
                    notifyListenersIPLost();
            }
            else
            {                
                System.arraycopy(serverIP, 0, dhcpServer, 0, 4); // put Server IP address in dhcpServer array
                System.arraycopy(localIP, 0, dhcpIP, 0, 4); // put IP address in dhcpIP array
                state = STATE_INITREBOOT;
            }

            // The client listens on port 68, and servers receive on port 67.
            if (sock == null)
                sock = new DatagramSocket(68);

            setDHCPRunning(true);
        }
        catch(SocketException E)
        {
            // Without port 68 the client cannot run: the listeners are told, and run() ends at once.
            notifyListenersIPError(ERROR_IOEX);
            dhcprun = false;
        }
    }

    /**
     * Add {@link DHCPListener DHCPListener} to this DHCPClient.
     * @param newListener The new {@link DHCPListener DHCPListener} to be added.
     */
    public void addDHCPListener(DHCPListener newListener)
    {
        // Vector keeps duplicates, so a listener added twice is notified twice. removeElement
        // drops only the first occurrence.
        dhcpListeners.addElement(newListener);
    }

    /**
     * BackOff algorithm.  This algorithm will initiate a sleep for a random
     * length of time.
     * @param bcount Current base count parameter for the quantity of time
     *  to backoff.
     */
    private void backOff(int bcount)
    {
        if(!dhcprun)
        { return; }

        try
        {
            int timeout = 0;

            try
            {
                Random r = new Random();

                timeout += r.nextInt();
                // Keeps 6 bits, so the value is 0–63 before the modulo. This also makes it
                // non-negative.
                timeout &= 63;
                bcount &= 7;

                if(bcount < 4)
                {
                    // bcount is taken mod 8. Values 1–3 give a random sleep of 0–6, 0–13 or 0–20
                    // s. Values 4–7 give 40–59 s. A bcount of 0 or 8 makes the divisor zero, and
                    // the resulting ArithmeticException sets the sleep to 60 s.
                    timeout %= bcount * 7;
                }
                else
                {
                    timeout %= 60;

                    // 40-59
                    if(timeout < 40)
                    {
                        timeout += 40;
                    }
                }
            }
            catch(ArithmeticException A)
            { timeout = 60; }

            // An interrupt, as sent by stopDHCPThread(), ends the sleep early without an error.
            Thread.sleep(timeout * 1000);
        }
        catch(InterruptedException E)
        {
        }
    }

    /**
     * Handles the <code>STATE_BOUND</code> branch of the state machine.
     *
     * @return The next state that the machine should progress to.
     */
    private int bound()
    {
        // this is the heartbeat of the DHCPClient

        try
        {
            // The socket is closed during the T1 sleep and reopened under lock before the renewal
            // is sent.
            sock.close();
            retries = 0;
            count = 0;

            // the sleep will be interrupted if the lease is cleared.
            Thread.sleep(dhcpT1 * 1000L);

            // this is false only if the DHCP client is being stopped
            if(!dhcprun)
            { return(STATE_BOUND); }

            dhcpT1 = 0;

            // this synchroniztion is to try and stop the socket from potentially getting
            // closed and reopened while something is sending it.
            synchronized (lock)
            {
                sock = new DatagramSocket(68);

                // The request built in selecting() is reused. The type byte becomes REQUEST, and
                // ciaddr carries the leased address.
                data[242] = MSG_DHCPREQUEST;
                System.arraycopy(dhcpIP, 0, data, BOOTP_CIADDR, 4);
                // The requested address and server options appended by selecting() are cleared
                // and the end option takes their place.
                ArrayUtils.arrayFill(data, index, index + 13, (byte) 0);
                data[index] = -1;

                DatagramPacket dp =
                    new DatagramPacket(
                        data,
                        data.length,
                        InetAddress.getByName(com.fenlavan.tininet.TININet.createIPString(dhcpServer)),
                        67);

                sock.send(dp);
            }
            return(STATE_RENEWING);
        }
        catch(InterruptedException E)
        // the sleep was interrupted, this will cause us the stay in the current state
        {
           // T1 is cleared, so if the client is still running, the next bound() call does not
           // sleep and renews at once.
           dhcpT1 = 0;

           return STATE_BOUND;
        }
        catch(IOException E)
        {
            notifyListenersIPError(ERROR_IOEX);
            return(-1);
        }
    }

    /**
     * Builds the a general message according to the type parameter.
     * @param type Integer representing the message type to be returned.
     * NOTE:  THIS METHOD IS NOT FROM THE RFC2131 SPEC.  IT USES FORMATTING OF
     *         CERTAIN FIELDS WITHIN THE PACKET THAT ARE NOT REQUIRED FROM
     *         THE SPEC. USE THE FORMATTING SUGGESTIONS FOR ITS INTENDED USE.
     */
    private void buildBasicMsg(int type)
    {
        byte[] data = this.data;
        this.index = 0;

        byte[] ethernetAddress = new byte[6];
        com.fenlavan.tininet.TININet.getEthernetAddress(ethernetAddress);

        String hostname = com.fenlavan.tininet.TININet.getHostname();
        int len = hostname.length();

        data[index++] = BOOT_REQUEST;
        // htype 1 (Ethernet), hlen 6, hops 0.
        data[index++] = 0x01;
        data[index++] = 0x06;
        data[index++] = 0x00;

        System.arraycopy(xid, 0, data, index, 4);
        index += 4;

        // Seconds elapsed, Bootp Flags and the four address fields
        ArrayUtils.arrayFill(data, index, index + 20, (byte) 0);

        // set broadcast bit
        data[index + 2] = (byte) 0x80;
        index += 20;

        // client Ethernet address
        System.arraycopy(ethernetAddress, 0, data, index, 6);
        index += 6;

        // pad entire 202 bytes from here to start of options[]
        ArrayUtils.arrayFill(data, index, index + 202, (byte) 0);

        // Options start with the magic cookie. The message type value lands at byte 242, which
        // later code rewrites in place to turn an offer reply into a REQUEST.
        index = BOOTP_OPTIONS;
        data[index++] = DHCP_TAG0;
        data[index++] = (byte) DHCP_TAG1;
        data[index++] = DHCP_TAG2;
        data[index++] = DHCP_TAG3;
        data[index++] = OPTION_MESSAGETYPE;
        data[index++] = 0x01;
        data[index++] = (byte) type;
        data[index++] = OPTION_CLIENTIDENT;
        data[index++] = 0x07; // 6 for mac, 1 for hardware type
        data[index++] = 0x01; // hardware type 1

        System.arraycopy(ethernetAddress, 0, data, index, 6);
        index += 6;

        // Release messages carry the server identifier instead of hostname and parameter requests.
        if(type != MSG_DHCPRELEASE)
        {
            // Hostname
            data[index++] = OPTION_HOSTNAME;
            data[index++] = (byte) len;
            System.arraycopy(hostname.getBytes(), 0, data, index, len);
            index+=len;

            // Parameter request list.
            data[index++] = OPTION_PARAMETERREQ;
            // The list length is 5: subnet mask, router, SMTP server, DNS server and domain name.
            data[index++] = 0x05;
            data[index++] = OPTION_SUBNETMASK;
            data[index++] = OPTION_ROUTER;
            data[index++] = OPTION_SMTPSERVER;
            data[index++] = OPTION_DNSSERVER;
            data[index++] = OPTION_DOMAINNAME;
        }
        else
        {
            // send current IP Address of the device
            System.arraycopy(dhcpIP, 0, data, BOOTP_CIADDR, 4);

            data[index++] = OPTION_SERVERIDENT;
            data[index++] = 0x04;

            System.arraycopy(dhcpServer, 0, data, index, 4);
            index += 4;
        }

        // index is left one past this end byte. The callers step back onto it to append more
        // options.
        data[index++] = (byte) 0xff;

        // pad remainder of packet
        ArrayUtils.arrayFill(data, index, data.length - 1, (byte) 0);
    }

    /**
     * Returns the time, in seconds of the system clock, at which the current
     * lease expires.  When this long doesn't increase anymore, the client
     * could potentially lose the IP address.
     * @return The lease expiry time of the IP Address in seconds.
     */
    public long getLeaseTimeout()
    {
        // Absolute seconds of the system clock, set by resetTimes(). It is 0 before any lease.
        return(dhcpLease);
    }

    /**
     * Handles the <code>STATE_INIT</code> state of the DHCPClient state machine.
     * @return The next state to progress to each time a transition is completed.
     */
    private int init()
    {
        // A new transaction id is used for each DISCOVER. Replies are matched to it at offset 4,
        // and others are ignored.
        ArrayUtils.setInt(xid, 0, Security.getRandom());
        ArrayUtils.arrayFill(dhcpIP, 0, 4, (byte) 0);

        count = 0;
        dhcpT2 = dhcpT1 = 0;

        // Waits 0–6 s before every DISCOVER.
        backOff(1);

        // After five timeouts waiting for an offer, listeners get an error. Returning -1 makes
        // run() clear retries and start over, so the client keeps trying.
        if(retries >= 5)
        {
            notifyListenersIPError(ERROR_NOREPLY);
            return(-1);
        }

        try
        {
            buildBasicMsg(MSG_DHCPDISCOVER);

            DatagramPacket dp =
                new DatagramPacket(data, data.length, InetAddress.getByName(ipv4Broadcast), 67);

            sock.send(dp);
            return(STATE_SELECTING);
        }
        catch(UnknownHostException E)
        {
            notifyListenersIPError(ERROR_UNKNOWN);
            return(-1);
        }
        catch(InterruptedIOException E)
        { return(STATE_INIT); }
        catch(IOException E)
        {
            notifyListenersIPError(ERROR_IOEX);
            return(-1);
        }
    }

    /**
     * Handles the INITREBOOT branch of the state machine.
     *
     * @return The next state that the machine should progress to.
     */
    private int initReboot()
    {
        ArrayUtils.setInt(xid, 0, Security.getRandom());

        // The previous address is kept in dhcpIP, so a retry asks for it again.
        byte[] localIP = new byte[4];
        System.arraycopy(dhcpIP, 0, localIP, 0, 4);

        dhcpT2 = dhcpT1 = 0;
        backOff(1);

        try
        {
            buildBasicMsg(MSG_DHCPREQUEST);

            // remove last option
            index--;

            data[index++] = OPTION_REQUESTEDIP;
            data[index++] = 0x04;

            // put in the old address
            System.arraycopy(localIP, 0, data, index, 4);
            index += 4;

            data[index++] =  (byte) 0xFF;

            DatagramPacket dp =
                new DatagramPacket(data, data.length, InetAddress.getByName(ipv4Broadcast), 67);

            sock.send(dp);
            return(STATE_REBOOTING);
        }
        catch(UnknownHostException E)
        {
            notifyListenersIPError(ERROR_UNKNOWN);
            return(-1);
        }
        catch(IOException E)
        {
            notifyListenersIPError(ERROR_IOEX);
            return(-1);
        }

    }

    /**
     * This native method checks to see if a <code>DHCPClient</code> object is already
     * running on a device.
     * @return true if a <code>DHCPClient</code> is running, false otherwise.
     */
    private static native boolean isDHCPRunning();

    /**
     * Determines DHCP Message Type.
     * @param recvdata The received packet from the DHCP server.
     * @return Integer stating what the message type is.
     */
    private int messageType(byte[] recvdata)
    {
        // top byte is OP_CODE
        if(recvdata[0] != BOOT_REPLY)
        {
            return(-1);
        }

        if((recvdata[BOOTP_OPTIONS + 0] == DHCP_TAG0) &&
           (recvdata[BOOTP_OPTIONS + 1] == (byte)DHCP_TAG1) &&
           (recvdata[BOOTP_OPTIONS + 2] == DHCP_TAG2) &&
           (recvdata[BOOTP_OPTIONS + 3] == DHCP_TAG3))
        {
            // continue
        }
        else
        {
            // Unknown Magic Cookie
            return(-1);
        }

        // Each step skips the code byte, the length byte and the data, or the single pad byte. The
        // i + 2 bound keeps the value byte of option 53 inside the buffer.
        for(int i = BOOTP_OPTIONS + 4; i + 2 < recvdata.length && recvdata[i] != -1;
            i += (recvdata[i] == 0) ? 1 : (recvdata[i + 1] & 0xff) + 2)
        {
            // message type?
            if(recvdata[i] == OPTION_MESSAGETYPE)
            {
                // The message type is the single byte after the code and length bytes. It is
                // returned as a signed byte.
                return(recvdata[i + 2]);
            }
        }

        return(-1);
    }

    /**
     * Notifies each DHCPListener that an unrecoverable error has occured.
     * @param message The error message that are notifying the listeners about.
     * Broadcasts out all primary listeners a message that an IP address could
     * not be obtained.
     */
    private void notifyListenersIPError(String message)
    {
        // Listeners are called in the order they were added, on the calling thread. None is
        // called once stopDHCPThread() has cleared dhcprun: the errors then come from the stop.
        if(!dhcprun)
        { return; }

        for(int i = 0; i < dhcpListeners.size(); i++)
        {
            ((DHCPListener) dhcpListeners.elementAt(i)).ipError(message);
        }
    }

    /**
     * Notifies each DHCPListener that an IP address has been leased.
     */
    private void notifyListenersIPLeased()
    {
        for(int i = 0; i < dhcpListeners.size(); i++)
        {
            ((DHCPListener) dhcpListeners.elementAt(i)).ipLeased();
        }
    }

    /**
     * Notifies each DHCPListener that an IP address has been lost.
     */
    private void notifyListenersIPLost()
    {
        // Clears the interface address and mask and resets the retry count before the listeners run.
        com.fenlavan.tininet.TININet.setIPAddress(new byte[4]);

        com.fenlavan.tininet.TININet.setSubnetMask(new byte[4]);

        count = 0;

        for(int i = 0; i < dhcpListeners.size(); i++)
        {
            ((DHCPListener) dhcpListeners.elementAt(i)).ipLost();
        }
    }

    /**
     * Notifies each DHCPListener that an IP address has been renewed.
     */
    private void notifyListenersIPRenewed()
    {
        for(int i = 0; i < dhcpListeners.size(); i++)
        {
            ((DHCPListener) dhcpListeners.elementAt(i)).ipRenewed();
        }
    }

    /**
     * This method is used by extending classes to add the ability for DHCP
     * to parse nonstandard DHCP options.  As these options are
     * manufacturer based, they cannot be parsed with this method.
     *
     * @param recvdata The DHCPClient buffer containing the current DHCP
     * packet.
     * @param position The position in recvdata where the current DHCP
     * option is located.
     */
    public void parseOption(byte[] recvdata, int position)
    {}

    /**
     * Parses the IP address from the buffer sent by the DHCP server.
     * @param recvdata The received DHCP packet that contains the parameters
     * of the DHCP Message.
     */
    private void parsePacket(byte[] recvdata)
    {
        int optionOverload = 0;
        boolean overloaded = false;
        int len, i = BOOTP_OPTIONS + 4;

        while(true)
        {
            // A pad option is a single byte.
            if(i < recvdata.length && recvdata[i] == 0)
            {
                i++;
                continue;
            }

            // Same bounds rule as in resetTimes. Any position handed to parseOption() has its full
            // length byte and data inside recvdata.
            if(i + 1 >= recvdata.length || recvdata[i] == (byte)0xFF
                || i + 2 + (recvdata[i + 1] & 0xff) > recvdata.length)
            {
                // The overloaded fields are scanned in turn: file, then sname.
                if(optionOverload == 1 || optionOverload == 3)
                {
                    optionOverload--;
                    i = BOOTP_FILE;
                }
                else if (optionOverload == 2)
                {
                    optionOverload = 0;
                    i = BOOTP_SNAME;
                }
                else
                { break; }

                overloaded = true;
                continue;
            }

            len = recvdata[i + 1] & 0xff;

            switch(recvdata[i])
            {
                case OPTION_SUBNETMASK:
                    if(len >= 4)
                    { System.arraycopy(recvdata, i + 2, dhcpNetmask, 0, 4); }
                    break;

                case OPTION_ROUTER:
                    if(len >= 4)
                    { System.arraycopy(recvdata, i + 2, dhcpGateway, 0, 4); }
                    break;

                case OPTION_DNSSERVER:
                    if(len >= 4)
                    { System.arraycopy(recvdata, i + 2, dhcpDNS1, 0, 4); }

                    if(len >= 8)
                    { System.arraycopy(recvdata, i + 2 + 4, dhcpDNS2, 0, 4); }
                    
                    break;

                case OPTION_DOMAINNAME:

                    // Null termination
                    if (len > 0 && recvdata[i + len + 1] == 0)
                    {
                       dhcpDomainname = new byte[len - 1];
                       System.arraycopy(recvdata, i + 2, dhcpDomainname, 0, len - 1);
                    }
                    else // No null termination
                    {                    
                       dhcpDomainname = new byte[len];
                       System.arraycopy(recvdata, i + 2, dhcpDomainname, 0, len);
                    }

                    break;

                case OPTION_SERVERIDENT:
                    if(len >= 4)
                    { System.arraycopy(recvdata, i + 2, dhcpServer, 0, 4); }
                    break;

                case OPTION_SMTPSERVER:
                    if(len >= 4)
                    { System.arraycopy(recvdata, i + 2, dhcpMailhost, 0, 4); }
                    break;

                case OPTION_OVERLOAD:
                    if(!overloaded && len >= 1)
                    { optionOverload = recvdata[i + 2]; }
                    break;

                // to be used by children, mostly for manuf parameters
                default:
                    parseOption(recvdata, i);
            }

            i+=len + 2;
        }

        // set for the IP address that was receieved for the device
        resetTimes(recvdata);
        System.arraycopy(recvdata, BOOTP_YIADDR, dhcpIP, 0, 4);     
    }

    /**
     * Handles <code>STATE_REBINDING</code> branch of the state machine.
     *
     * @return A state that the machine should move to.
     */
    private int rebinding()
    {
        // check for a lost IP
        if(dhcpLease - System.currentTimeMillis() / 1000L < 4)
        {
            notifyListenersIPLost();
            return(STATE_INIT);
        }

        DatagramPacket rdp = new DatagramPacket(recvdata, recvdata.length);

        try
        {
            sock.setSoTimeout(SOCK_TIMEOUT);
            sock.receive(rdp);

            if(ArrayUtils.arrayComp(recvdata, BOOTP_XID, xid, 0, 4) == true)
            {
                int type = messageType(recvdata);

                if(type == MSG_DHCPACK)
                {
                    resetTimes(recvdata);

                    // if new T1 or T2s are not set then we can't renew it
                    // reset the IP.
                    if(dhcpT1 <= 0 || dhcpT2 <= 0)
                    {
                        notifyListenersIPLost();

                        return(STATE_INIT);
                    }

                    notifyListenersIPRenewed();
                    return(STATE_BOUND);
                }
                else if(type == MSG_DHCPNAK)
                {
                    notifyListenersIPLost();

                    return(STATE_INIT);
                }
            }
        }
        catch(InterruptedIOException E)
        { }
        catch(IOException E)
        {
            notifyListenersIPError(ERROR_IOEX);
            notifyListenersIPLost();
            return(-1);
        }

        count++;
        backOff(1);

        return(STATE_REBINDING);
    }

    /* List of states
    INIT_REBOOT
    REBOOTING
    INIT
    SELECTING
    REQUESTING
    BOUND
    RENEWING
    REBINDING
    */

    /**
     * Handles the <code>STATE_REBOOTING</code> branch of the state machine.
     * @return A state that the machine should move to.
     */
    private int rebooting()
    {
        try
        {
            DatagramPacket rdp = new DatagramPacket(recvdata, recvdata.length);

            // this time don't resend the packet
            if(count > 1)
            {
                notifyListenersIPError(ERROR_NOREPLY);
                return(-1);
            }
            
            sock.setSoTimeout(SOCK_TIMEOUT);
            sock.receive(rdp);
            

            if(ArrayUtils.arrayComp(recvdata, BOOTP_XID, xid, 0, 4) == true)
            {
                int type = messageType(recvdata);

                if(type == MSG_DHCPACK)
                {
                    parsePacket(recvdata);
                    com.fenlavan.tininet.TININet.setOptions(dhcpServer, dhcpIP, dhcpGateway, dhcpNetmask,
                        dhcpDNS1, dhcpDNS2, dhcpDomainname, dhcpMailhost);
                    notifyListenersIPLeased();
                    return(STATE_BOUND);
                }
                else if(type == MSG_DHCPNAK)
                {
                    notifyListenersIPLost();
                    count = 0;
                    return(STATE_INIT);
                }
            }
            
            count++;
            return(STATE_INITREBOOT);           
        }
        catch(InterruptedIOException E)
        {
            count++;
            // The back-off grows with count: 0–6 s after the first timeout, 0–13 s after the
            // second.
            backOff(count);
	        return(STATE_INITREBOOT);
	    }
        catch(IOException E)
        {
            notifyListenersIPError(ERROR_IOEX);
            return(-1);
        }

    }

    /**
     * Relinquishes the IP address that has been received for the device.  If
     * the IP address is lost, or the server cannot be found, no exception is
     * returned as a peaceful release of the IP address is a desired property
     * by the system, not a requirement.
     */
    private void releaseIP()
    {
        try
        {
            buildBasicMsg(MSG_DHCPRELEASE);
            DatagramPacket dp =
                new DatagramPacket(
                    data,
                    data.length,
                    InetAddress.getByName(com.fenlavan.tininet.TININet.createIPString(dhcpServer)),
                    67);

            sock.send(dp);
        }
        catch(InterruptedIOException E)
        {
            // do nothing;
        }
        catch(IOException E)
        {}
        finally
        {
            // The release is best effort. The socket is always closed, and listeners are always
            // told the address is lost, even when the send fails.
            try{ sock.close(); }catch(Exception E){}
        }

        notifyListenersIPLost();
    }

    /**
     * Remove {@link DHCPListener DHCPListener} from this DHCPClient.
     * @param thisListener The {@link DHCPListener DHCPListener} to be removed.
     */
    public void removeDHCPListener(DHCPListener thisListener)
    {
        dhcpListeners.removeElement(thisListener);
    }

    /**
     * Handles the <code>STATE_RENEWING</code> branch of the state machine.
     * @return A state that the machine should move to.
     */
    private int renewing()
    {
        DatagramPacket rdp = new DatagramPacket(recvdata, recvdata.length);

        try
        {
            // When T2 (an absolute time) is under 4 s away, the request is broadcast so any server
            // can answer, and the client moves to rebinding.
            if(dhcpT2 - System.currentTimeMillis() / 1000L < 4)
            {
                DatagramPacket dp =
                    new DatagramPacket(data, data.length, InetAddress.getByName(ipv4Broadcast), 67);

                sock.send(dp);
                count = 0;

                return(STATE_REBINDING);
            }

            // resend is set after every miss, so the next pass unicasts the request to the leasing
            // server again.
            if(resend)
            {
                DatagramPacket dp =
                    new DatagramPacket(
                        data,
                        data.length,
                        InetAddress.getByName(com.fenlavan.tininet.TININet.createIPString(dhcpServer)),
                        67);

                sock.send(dp);
                resend = false;
            }

            sock.setSoTimeout(SOCK_TIMEOUT);
            sock.receive(rdp);

            if(ArrayUtils.arrayComp(recvdata, BOOTP_XID, xid, 0, 4) == true)
            {
                int type = messageType(recvdata);

                if(type == MSG_DHCPACK)
                {
                    resetTimes(recvdata);

                    // if new T1 or T2s are not set then we can't renew it
                    // reset the IP.
                    if(dhcpT1 <= 0 || dhcpT2 <= 0)
                    {
                        count++;
                        backOff(1);
                        resend = true;
                        return(STATE_REBINDING);
                    }

                    notifyListenersIPRenewed();
                    return(STATE_BOUND);
                }
                else if(type == MSG_DHCPNAK)
                {
                    notifyListenersIPLost();
                    return(STATE_INIT);
                }
            }
            
            count++;
            backOff(1);
            resend = true;
            return(STATE_RENEWING);
        }
        catch(UnknownHostException E)
        {
            notifyListenersIPError(ERROR_UNKNOWN);
            return(-1);
        }
        catch(InterruptedIOException E)
        {
            count++;
            backOff(1);
            resend = true;
            return(STATE_RENEWING);
        }
        catch(IOException E)
        {
            notifyListenersIPError(ERROR_IOEX);
            return(-1);
        }
    }

    /**
     * Handles the <code>STATE_REQUESTING</code> branch of the state machine.
     *
     * @return A state that the machine should move to.
     */
    private int requesting()
    {
        DatagramPacket rdp = new DatagramPacket(recvdata, recvdata.length);

        try
        {
            // Five misses of any kind end with an error and a restart. A NAK is counted like any
            // other non-ACK reply.
            if(count >= 5)
            {
                notifyListenersIPError(ERROR_NOREPLY);
                return(-1);
            }

            if(resend)
            {
                DatagramPacket dp =
                    new DatagramPacket(data, data.length, InetAddress.getByName(ipv4Broadcast), 67);

                sock.send(dp);
                resend = false;
            }

            sock.setSoTimeout(SOCK_TIMEOUT);
            sock.receive(rdp);

            // Only an ACK with the matching transaction id is taken. Any other packet is counted.
            if(ArrayUtils.arrayComp(recvdata, BOOTP_XID, xid, 0, 4) == true && messageType(recvdata) == MSG_DHCPACK)
            {
                parsePacket(recvdata);
                com.fenlavan.tininet.TININet.setOptions(dhcpServer, dhcpIP, dhcpGateway, dhcpNetmask,
                    dhcpDNS1, dhcpDNS2, dhcpDomainname, dhcpMailhost);
                notifyListenersIPLeased();
                return(STATE_BOUND);
            }
            
            count++;
            return(STATE_REQUESTING);
        }
        catch(UnknownHostException E)
        {
            notifyListenersIPError(ERROR_UNKNOWN);
            return(-1);
        }
        catch(InterruptedIOException E)
        {
            count++;
            backOff(count);
            resend = true;
            return(STATE_REQUESTING);
        }
        catch(IOException E)
        {
            notifyListenersIPError(ERROR_IOEX);
            return(-1);
        }
    }

    /**
     * Scans a DHCP packet for the lease, T1 and T2 times.
     * This method parses out the information and stores values as the time
     * values for the timing events in the system.
     * @param recvdata A byte array that will be searched for the time values.
     */
    private void resetTimes(byte[] recvdata)
    {
        // All three are cleared first, so an option missing from this packet never keeps a value
        // from an earlier lease.
        dhcpT2 = 0L;
        dhcpT1 = 0L;
        dhcpLease = 0L;

        int optionOverload = 0;
        boolean overloaded = false;
        int i = BOOTP_OPTIONS + 4;
        long temp;

        while(true)
        {
            // A pad option is a single byte.
            if(i < recvdata.length && recvdata[i] == 0)
            {
                i++;
                continue;
            }

            // The scan stops at the end option (0xFF), at a length byte past the buffer, or at an
            // option whose data would run past the buffer. An option field is therefore never read
            // out of bounds.
            if(i + 1 >= recvdata.length || recvdata[i] == -1
                || i + 2 + (recvdata[i + 1] & 0xff) > recvdata.length)
            {
                // work on the files, end the options!
                if(optionOverload == 1 || optionOverload == 3)
                {
                    optionOverload--;
                    i = BOOTP_FILE;
                }
                else if (optionOverload == 2)
                {
                    optionOverload = 0;
                    i = BOOTP_SNAME;
                }
                else
                { break; }

                // This is set at the first end of options, so an overload option found later in
                // the file or sname field is not read again.
                overloaded = true;
                continue;
            }

            switch(recvdata[i])
            {
                // t1
                case OPTION_T1RENEWAL:

                // t2
                case OPTION_T2REBINDING:

                // Lease time
                case OPTION_LEASETIME:
                    // Time options shorter than four bytes are skipped and leave their value at 0.
                    if((recvdata[i + 1] & 0xff) < 4)
                    { break; }

                    temp = 0;

                    // Big-endian assembly of the four value bytes. For example, 00 00 0E 10 gives
                    // 3600.
                    for(int j = 0; j < 4; j++)
                    { temp |= (long)(recvdata[i + j + 2] & 0xFF) <<(8 * (3 - j)); }

                    if(recvdata[i] == OPTION_LEASETIME)
                    {
                        dhcpLease = temp;
                        break;
                    }

                    // get rid of sign bit
                    temp &= 0x7FFFFFFF;
                    
                    if(recvdata[i] == OPTION_T1RENEWAL)
                    {
                        dhcpT1 = temp;
                        break;
                    }

                    dhcpT2 = temp;
                    break;

                // overload is used to specify that the remaining options are contained within
                // a text field.
                case OPTION_OVERLOAD:
                    if(!overloaded && (recvdata[i + 1] & 0xff) >= 1)
                    { optionOverload = recvdata[i + 2]; }
                    break;
            }

            i += (recvdata[i + 1] & 0xff) + 2;
        }

        // The checks run in this order, so the relations T1 <= T2 <= lease always hold afterwards.
        // Once T2 has been cleared, any nonzero T1 exceeds it and is cleared too, which sends both
        // to the derivation below.
        if(dhcpT2 > dhcpLease)
        { dhcpT2 = 0L; }

        if(dhcpT1 > dhcpT2)
        { dhcpT1 = 0; }

        if(dhcpT1 == 0 || dhcpT2 == 0)
        {
            if(dhcpLease > 0L)
            {
                // With no usable T1 or T2 but a lease, both are derived from the lease. For
                // example, a 3600 s lease gives T1 = 1800 and T2 = 3150. If the lease is also 0,
                // both stay 0, and callers treat that as an unusable reply.
                dhcpT1 =(dhcpLease / 2L) & 0x7FFFFFFF;
                dhcpT2 =((dhcpLease * 7L) / 8L) & 0x7FFFFFFF;
            }
        }

        // Only T2 and the lease become absolute times here, in seconds of the system clock. T1
        // stays a relative count of seconds because bound() sleeps on it directly. For example,
        // with the clock at 1,000,000 s and a 3600 s lease: lease = 1,003,600, T2 = 1,003,150, T1
        // = 1800.
        if(dhcpT2 > 0L)
        { dhcpT2 += System.currentTimeMillis() / 1000L; }

        dhcpLease += System.currentTimeMillis() / 1000L;
    }
    /*List of states
    INIT_REBOOT
    REBOOTING
    INIT
    SELECTING
    REQUESTING
    BOUND
    RENEWING
    REBINDING
    */

    /**
     * The run method for the DHCP client.
     * Sets up a state machine based on UDP packets and DHCP messages.
     */
    public void run()
    {
        while(true)
        {
            if(!dhcprun)
            {
                if (sock != null)
                    sock.close();

                return;
            }

            switch (state)
            {
              case STATE_REBINDING:
                state = rebinding();
                break;

              case STATE_BOUND:
                state = bound();
                break;

              case STATE_INIT:
                state = init();
                break;

              case STATE_INITREBOOT:
                state = initReboot();
                break;

              case STATE_REBOOTING:
                state = rebooting();
                break;

              case STATE_RENEWING:
                state = renewing();
                break;

              case STATE_REQUESTING:
                state = requesting();
                break;

              case STATE_SELECTING:
                state = selecting();
                break;
              // Every error path returns -1. This resets the DISCOVER counter and restarts
              // acquisition, so errors never end the thread. Only an unknown state stops it.
              case -1:
                retries = 0;
                state = STATE_INIT;
                break;

              default:
                notifyListenersIPError(ERROR_FATAL);
                dhcprun = false;
            }

        } // while loop
    }

    /**
     * Handles the STATE_SELECTING branch of the state machine.
     * @return High integer value of the next state to run.
     */
    private int selecting()
    {
        byte[] data = this.data;
        DatagramPacket rdp = new DatagramPacket(recvdata, recvdata.length);

        try
        {
            // After five replies that were not usable offers, an error is reported and the machine
            // restarts from INIT.
            if(count >= 5)
            {
                notifyListenersIPError(ERROR_NOREPLY);
                return(-1);
            }

            sock.setSoTimeout(SOCK_TIMEOUT);
            sock.receive(rdp);

            if(ArrayUtils.arrayComp(recvdata, BOOTP_XID, xid, 0, 4) == true)
            {
                int type = messageType(recvdata);

                if(type == MSG_DHCPOFFER)
                {
                    data[242] = MSG_DHCPREQUEST;
                    parsePacket(recvdata);

                    // if any of these are 0 then the packet is incomplete.
                    if(dhcpServer[0] == 0 || dhcpT1 == 0 || dhcpT2 == 0 || dhcpIP[0] == 0)
                    {
                        count++;
                        return(STATE_SELECTING);
                    }

                    // Steps back onto the end byte written by buildBasicMsg().
                    index--;

                    // request ip
                    data[index++] = OPTION_REQUESTEDIP;
                    data[index++] = 0x04;

                    System.arraycopy(recvdata, BOOTP_YIADDR, data, index, 4);
                    index += 4;

                    // server ip
                    data[index++] = OPTION_SERVERIDENT;
                    data[index++] = 0x04;

                    System.arraycopy(dhcpServer, 0, data, index, 4);
                    index += 4;

                    // end
                    data[index++] = (byte) 0xff;
                    // 13 bytes were appended above. index is moved back to their start so that
                    // bound() can overwrite this tail when it builds the renewal.
                    index -= 13;
                    ArrayUtils.arrayFill(data, BOOTP_YIADDR, BOOTP_YIADDR + 7, (byte) 0);

                    // The REQUEST is broadcast even though the server is known.
                    DatagramPacket dp =
                        new DatagramPacket(data, data.length, InetAddress.getByName(ipv4Broadcast), 67);

                    sock.send(dp);
                    count = 0;

                    return(STATE_REQUESTING);
                }
                
                count++;

                return(STATE_SELECTING);
            }

            count++;

            return(STATE_SELECTING);
        }
        catch(UnknownHostException E)
        {
            notifyListenersIPError(ERROR_UNKNOWN);
            return(-1);
        }
        catch(InterruptedIOException E)
        {
            // retries counts offer timeouts. It also feeds the back-off, so later attempts wait
            // longer before a new DISCOVER.
            retries++;
            backOff(retries);
            return(STATE_INIT);
        }
        catch(IOException E)
        {
            notifyListenersIPError(ERROR_IOEX);
            return(-1);
        }
    }

    /**
     * This native method sets the static variable within com.fenlavan.tininet
     * that indicates whether a <code>DHCPClient</code> object is running on a device.
     * @param running true if the DHCPClient is running, false otherwise
     */
    private static native void setDHCPRunning(boolean running);

    /**
     * Kills the DHCP thread and events etc are completed.
     */
    public void stopDHCPThread()
    {
        try
        {
            synchronized (lock)
            {
                // The flag is cleared first so that run() exits instead of acting on the errors
                // caused by closing the socket.
                dhcprun = false;

                // Closing the socket ends any receive that is blocked on it.
                if (sock != null)
                    sock.close();

                // A new socket on port 68 is opened just for the release message. releaseIP()
                // closes it whatever happens.
                sock = new DatagramSocket(68);
                releaseIP();
                sock.close();

                setDHCPRunning(false);

                // Wakes the thread from a back-off or the T1 sleep in bound().
                interrupt();
            }
        }
        catch(SocketException E)
        {}
    }
}
