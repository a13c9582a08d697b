/*
 * Stores a host string and a port. It resolves the host to an InetAddress on the first getAddress
 * call and caches the result.
 */
package com.elrorio.bytes.net;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * A host and port; the address is looked up when first asked for.
 */
public class Endpoint {

    private final String host;
    private final int port;
    private InetAddress address;

    public Endpoint(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public Endpoint(InetAddress address, int port) {
        // The host becomes the textual IP, and the given address is cached, so getAddress never
        // needs a lookup.
        this(address.getHostAddress(), port);
        this.address = address;
    }

    public Endpoint(InetSocketAddress address) {
        this(address.getAddress(), address.getPort());
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public InetAddress getAddress() throws UnknownHostException {
        if (address == null) {
            // The first call may perform a name lookup and throw UnknownHostException; a
            // successful lookup is reused afterwards.
            address = InetAddress.getByName(host);
        }
        return address;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
