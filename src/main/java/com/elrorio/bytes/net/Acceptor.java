package com.elrorio.bytes.net;

/**
 * Accepts connections and hands them to an AcceptorListener.
 */
public interface Acceptor<C> {

    Endpoint getLocalEndpoint();
}
