package com.fenlavan.tininet.dhcp;

/**
 * Told by a {@link DHCPClient DHCPClient} of the state of its lease. Every method is called on
 * the DHCP thread.
 */
public interface DHCPListener
{
    /**
     * An error stopped the client from getting or keeping a lease.
     * @param message what went wrong.
     */
    void ipError(String message);

    /**
     * An IP address has been leased and the network is configured with it.
     */
    void ipLeased();

    /**
     * The leased IP address has been lost.
     */
    void ipLost();

    /**
     * The lease of the IP address has been renewed.
     */
    void ipRenewed();
}
