/*
 * An Endpoint built from a host name and port, adding nothing else.
 */
package com.elrorio.bytes.net;

public class Address extends Endpoint {

    public Address(String host, int port) {
        super(host, port);
    }
}
