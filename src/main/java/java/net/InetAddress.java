package java.net;

import com.fenlavan.system.ArrayUtils;
import com.fenlavan.system.TINIOS;
import com.fenlavan.tininet.TININet;
import com.fenlavan.tininet.dns.DNSClient;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 *  This class represents an Internet Protocol (IP) address.
 *
 *  This class holds only an IPv4 address.
 */

public final class InetAddress 
   implements Serializable
{

/**
 * Specifies the IP address of the InetAddress, packed into an int.
 *
 */
   int address;

/**
 * Address family; not used.
 *
 */
   private int family;

/**
 * The hostName associated with this address
 *
 */

   private String hostName;

// management of dns lookups:
   private static final int MAXCACHESIZE = 20;
   /**
    * Both tables are keyed by the same fully qualified name and are only filled and cleared
    * together under the addressCache lock.
    */
   private static Hashtable addressCache   = null; // (String)name -> (int[])dns entries
   private static Hashtable timestampCache = null; // (String)name -> (Long)timestamp in seconds
   private static final int CACHETIMEOUTDEFAULT = 300;
   /**
    * Compared by reference, so the property is reparsed only when getProperty returns a different
    * String object.
    */
   private static String oldTimeoutString = null;    // optim. avoid repeat getting of props
   private static int cacheTimeout = CACHETIMEOUTDEFAULT;

   /**
    * Fixed entry for "localhost". It is returned without any DNS query or caching.
    */
   private static InetAddress localHost = new InetAddress("localhost", 0x7F000001);

   /**
    * Address 0 is what ServerSocket binds to when no local address is given.
    */
   static InetAddress anyLocalAddress = new InetAddress();
   static
   {
      anyLocalAddress.address = 0;
   }

   InetAddress()
   {
   }

   InetAddress(String hostName, int address)
   {
      this.hostName = hostName;
      this.address = address;
   }

   InetAddress(String hostName, byte[] addressBytes)
   {
      this.hostName = hostName;
      {
         this.address = ArrayUtils.getInt(addressBytes, 0);
      }
   }

   private static int StringToIP(String host) throws UnknownHostException
   {
      int address = 0;

      try
      {
         StringTokenizer st = new StringTokenizer(host, ".");

         for (int i = 0 ; i < 4 ; i++)
         {
            // The first token goes into bits 24-31 and the last into bits 0-7, matching the order
            // getHostAddress prints.
            address |= ((Integer.decode(st.nextToken()).byteValue() & 0x000000ff) << (((3 - i) << 3)));
         }
      }
      catch( Exception e)
      {
         throw new UnknownHostException("Only accepting IPs of the form \"192.168.1.2\"");
      }
      return address;
   }

   /**
    * Only the packed address is compared; hostName is ignored. This agrees with hashCode, which
    * returns the address.
    */
   public boolean equals(Object obj)
   {
      return (obj != null) && (obj instanceof InetAddress) &&
             (((InetAddress)obj).address == address);
   }

   public byte[] getAddress()
   {
      return ArrayUtils.setInt(new byte[4], 0, address);
   }

   public static InetAddress[] getAllByName(String host) throws UnknownHostException
   {
      // Unlike getByName, an empty or null name is an error here rather than localhost.
      if ((host == null) || (host.length() == 0))
      {
         throw new UnknownHostException("empty string");
      }
      char first = host.charAt(0);

      // A leading digit goes through getByName and always yields exactly one address.
      if (Character.isDigit(first))
      {
         InetAddress[] retVal = new InetAddress[1];

         retVal[0] = getByName(host);

         return retVal;
      }
      else // has to be hostname
      {
         return getAllByNameDoDNS(host, false);
      }
   }

   private static InetAddress[] getAllByNameDoDNS(String host, boolean oneAddress) throws UnknownHostException
   {
      verifyStaticObjects();

      if (host.equals("localhost"))
      {
         InetAddress[] arr = new InetAddress[1];

         arr[0] = localHost;

         return arr;
      }
      // non local host, hit DNS

      int[] buffer;

      // construct fully qualified internet name for DNS caching and lookup
      if (host.indexOf('.') < 0) // hostname does not have '.' so can't be fully qualified
      {
         // Names without a dot get the configured domain appended, so "printer" becomes
         // "printer.example.com". This full name is both the cache key and the query. With no
         // domain set, as in getLocalHost, the name stays as it is.
         String domainname = TININet.getDomainname();
         if ((domainname != null) && (domainname.length() > 0))
            host = host + '.' + domainname;
      }

      // check the cache first
      synchronized (addressCache)
      {
         // first see if we have this hostname in the Cache
         buffer = (int[])addressCache.get(host);

         // check to see if it has expired
         Object timestamp = timestampCache.get(host);

         if (timestamp != null)
         {  // the address is in the buffer
            // Timestamps are seconds of uptime, not wall-clock time.
            long currentTimeStamp = TINIOS.uptimeMillis() / 1000L;
            long lastTimeStamp    = ((Long)timestamp).longValue();

            // check the system property "dns.cache.timeout" to see if
            // it has changed
            String timeoutString = System.getProperty("dns.cache.timeout");

            try
            {  // to read the string if not null and if it is different from last time

               if ((timeoutString != null) && (timeoutString != oldTimeoutString))
               {  // we know the property is set and it is different
                  // from the last time we read it

                  cacheTimeout = Integer.parseInt(timeoutString);
                  oldTimeoutString = timeoutString;
               }
            }
            catch (Exception e)
            {  // there is something amiss with the property so set to default
               // After a parse failure oldTimeoutString is not updated, so the same bad value is
               // retried on each cached lookup.
               cacheTimeout = CACHETIMEOUTDEFAULT;
            }

            // An entry is stale only when its age exceeds the timeout. With timeout 300, an entry
            // stored at 1000 s is used through 1300 and refetched at 1301. Stale entries stay
            // until overwritten or cleared.
            if ((currentTimeStamp - lastTimeStamp) > cacheTimeout)
            {  // the buffer is _out of date_
               buffer = null;
            }
         }
         else // there is no timestamp for this, host is not in cache
         {
            buffer = null;
         }
      }

      InetAddress[] inet;

      if (buffer == null) // the host is not in the buffer
      {
         String[] s;

         synchronized (globalDNSClient)
         {
            // The shared client is reconfigured under its lock before every query, so DNS settings
            // changed through TININet take effect on the next lookup.
            globalDNSClient.setPrimaryDNS(TININet.getPrimaryDNS());
            globalDNSClient.setSecondaryDNS(TININet.getSecondaryDNS());
            globalDNSClient.setDNSTimeout(TININet.getDNSTimeout());

            s = globalDNSClient.getByName(host);
         }

         if (s == null)
         {
            throw new UnknownHostException("Could not find an entry for " +host);
         }
         else
         {
            // Now parse the DNSClient type string list into the
            // int[] used by java.net
            buffer = new int[s.length];

            int bufindex = 0;

            for (int i = 0; i < s.length; i++)
            {
               try
               {
                  // Null or unparsable answers are skipped. Only when none parse does the lookup
                  // fail.
                  if (s[i] != null)
                  {
                     buffer[bufindex] = StringToIP(s[i]);
                     bufindex++;
                  }
               }
               catch (Exception e)
               {
               }
            }

            if (bufindex == 0)
            {
                throw new UnknownHostException("No entries for host " + host);
            }

            // keep only the parsed addresses
            if (bufindex < buffer.length)
            {
               int[] trimmed = new int[bufindex];
               System.arraycopy(buffer, 0, trimmed, 0, bufindex);
               buffer = trimmed;
            }

            synchronized (addressCache)
            {
               // When the cache is full, both tables are emptied at once rather than evicting one
               // entry. This caps them at MAXCACHESIZE and keeps them in step.
               if (addressCache.size() >= MAXCACHESIZE)
               {
                  addressCache.clear();
                  timestampCache.clear();
               }

               // add the buffer to the cache
               addressCache.put(host, buffer);

               // set its timestamp
               timestampCache.put(host, new Long((TINIOS.uptimeMillis() / 1000L)));
            }


            // With oneAddress only buffer[0], the first parsed answer, is returned.
            if (oneAddress) // only need one address
            {
               inet = new InetAddress[1];
            }
            else
            {
               inet = new InetAddress[bufindex];
            }
         }
      }
      else // we already have the addresses
      {
         if (oneAddress) // only need one address
         {
            inet = new InetAddress[1];
         }
         else
         {
            inet = new InetAddress[buffer.length];
         }
      }
      // construct the InetAddresses
      for (int i = 0; i < inet.length; i++)
      {
         // Each result gets its own String copy of the fully qualified name.
         inet[i] = new InetAddress();
         inet[i].address = buffer[i];
         inet[i].hostName = new String(host);
      }
      return inet;
   }

   public static InetAddress getByName(String host) throws UnknownHostException
   {
      if ((host == null) || (host.length() == 0))
      {
         // A null or empty name yields the shared localhost instance, not an error.
         return localHost;
      }
      char first = host.charAt(0);

      if (!Character.isDigit(first))
      {
         return getAllByNameDoDNS(host, true)[0];
      }
      else
      {
         try
         {
            int address = StringToIP(host);
            InetAddress ipAddr = new InetAddress();
            ipAddr.address = address;
            return ipAddr;
         }
         catch (UnknownHostException uhe)
         {
            // A leading digit that is not a dotted quad, such as "1host", is treated as a host
            // name.
            return getAllByNameDoDNS(host, true)[0];
         }
      }
   }

   public String getHostAddress()
   {
      int address = this.address;
      StringBuffer theAddressSB = new StringBuffer();

      // >>> keeps the sign bit out, so a first octet of 128 or more prints correctly, e.g. 0xC0
      // prints as 192.
      theAddressSB.append((address >>> 24) & 0xFF);
      theAddressSB.append('.');
      theAddressSB.append((address >>> 16) & 0xFF);
      theAddressSB.append('.');
      theAddressSB.append((address >>> 8) & 0xFF);
      theAddressSB.append('.');
      theAddressSB.append(address & 0xFF);

      return theAddressSB.toString();
   }

   public String getHostName()
   {
      verifyStaticObjects();

      // The name is resolved once and kept in the instance. A failed reverse lookup keeps the
      // dotted form, and it is not retried.
      if (hostName == null)
      {
         // do stuff to get the name
         if ((address & 0xFF000000) == 0x7F000000) // local host
         {
            if (address == 0x7F000001)
            {
               hostName = "localhost";
            }
            else
            {
               hostName = getHostAddress();
            }
         }
         else // non local host, hit DNS
         {
            String[] s;

            synchronized (globalDNSClient)
            {
               globalDNSClient.setPrimaryDNS(TININet.getPrimaryDNS());
               globalDNSClient.setSecondaryDNS(TININet.getSecondaryDNS());
               globalDNSClient.setDNSTimeout(TININet.getDNSTimeout());

               s = globalDNSClient.getByIP(getHostAddress());
            }

            if ((s != null) && (s.length > 0))
            {
               hostName = s[0];
            }
            else
            {
               hostName = getHostAddress();
            }
         }
      }
      return hostName;
   }

   public static InetAddress getLocalHost() throws java.net.UnknownHostException
   {
      byte[] IP = new byte[4];

      TININet.getIPAddress(IP);

      String domainname = TININet.getDomainname();

      if ((domainname == null) || (domainname.length() == 0))
      {
         // The host name is qualified with the domain only when a non-empty domain is configured.
         return new InetAddress(TININet.getHostname(), IP);
      }
      else
      {
         return new InetAddress(TININet.getHostname() + '.' + domainname, IP);
      }
   }

   public int hashCode()
   {
      return address;
   }

   public boolean isMulticastAddress()
   {
      return (address & 0xF0000000) == 0xE0000000;
   }

   public String toString()
   {
      StringBuffer theAddressSB = new StringBuffer();

      theAddressSB.append(getHostName());
      theAddressSB.append('/');
      theAddressSB.append(getHostAddress());

      return theAddressSB.toString();
   }

   // resources
   private static DNSClient   globalDNSClient = null;
   /**
    * Must run before addressCache or globalDNSClient is used, since locking a null field throws
    * NullPointerException. synchronized ensures each object is created only once.
    */
   private static synchronized void verifyStaticObjects()
   {
      if (globalDNSClient == null)
      {
         globalDNSClient = new DNSClient();
      }
      if (addressCache == null)
      {
         addressCache = new Hashtable(MAXCACHESIZE); // map String to IP
      }
      if (timestampCache == null)
      {
         timestampCache = new Hashtable(MAXCACHESIZE); // map String to timestamp
      }
   }
}
