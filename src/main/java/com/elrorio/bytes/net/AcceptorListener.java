package com.elrorio.bytes.net;

/**
 * Callbacks from an Acceptor: one per accepted connection and one per error.
 */
public interface AcceptorListener<C> {

    void onConnection(Acceptor<C> acceptor, C connection);

    void onError(Acceptor<C> acceptor, Exception e);
}
