/*
 * Connection backed by a socket that callers can read and replace.
 */
package com.elrorio.b.h.socket;

import com.elrorio.bytes.net.Connection;

import java.io.IOException;
import java.net.Socket;

public interface SocketWrapper extends Connection {

    Socket getSocket();

    void setSocket(Socket socket) throws IOException;
}
