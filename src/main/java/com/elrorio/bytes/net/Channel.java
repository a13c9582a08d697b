package com.elrorio.bytes.net;

import java.io.IOException;

/**
 * Carries whole messages over a connection.
 */
public interface Channel<T> {

    void send(T message) throws IOException;

    T receive() throws IOException;

    void close();
}
