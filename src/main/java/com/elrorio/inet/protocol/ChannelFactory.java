package com.elrorio.inet.protocol;

import com.elrorio.bytes.net.Connection;
import com.elrorio.inet.protocol.messages.MessageCodec;

import java.io.IOException;

/**
 * Opens the message channel of a session over its connection.
 */
public interface ChannelFactory<T> {

    T open(Connection connection, MessageCodec codec) throws IOException;
}
