package com.elrorio.inet.protocol.client;

import com.elrorio.bytes.net.Connection;
import com.elrorio.bytes.net.ConnectionSettings;

import java.io.IOException;

/**
 * Opens the connection that a session runs over.
 */
public interface ConnectionFactory {

    Connection connect(ConnectionSettings settings) throws IOException;
}
