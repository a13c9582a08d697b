/*
 * Opens a TCP socket, binds it to the settings' local endpoint when one is given, connects it to
 * the remote endpoint within the settings' timeout, and hands it on as a SocketConnection.
 */
package com.elrorio.inet.protocol.tcp;

import com.elrorio.b.h.socket.SocketConnection;
import com.elrorio.bytes.net.Connection;
import com.elrorio.bytes.net.ConnectionSettings;
import com.elrorio.bytes.net.Endpoint;
import com.elrorio.inet.protocol.client.ConnectionFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Connects over TCP, through the given socket factory or proxy when set.
 */
public class TcpConnectionFactory implements ConnectionFactory {

    private final SocketFactory socketFactory;
    private final Proxy proxy;

    public TcpConnectionFactory(SocketFactory socketFactory, Proxy proxy) {
        this.socketFactory = socketFactory;
        this.proxy = proxy;
    }

    public Connection connect(ConnectionSettings settings) throws IOException {
        // A proxy takes precedence over the socket factory, which takes precedence over a plain
        // Socket; a plain Socket also follows the JVM's SOCKS properties.
        Socket socket = proxy != null ? new Socket(proxy) : socketFactory != null ? socketFactory.createSocket() : new Socket();
        Endpoint local = settings.getLocalEndpoint();
        if (local != null) {
            socket.bind(new InetSocketAddress(local.getAddress(), local.getPort()));
        }
        Endpoint remote = settings.getRemoteEndpoint();
        socket.connect(new InetSocketAddress(remote.getHost(), remote.getPort()), (int) settings.getTimeout());
        // The same timeout, in milliseconds as Socket takes it, bounds the connect and then every
        // blocking read; 0 means no limit.
        socket.setSoTimeout((int) settings.getTimeout());
        return new SocketConnection(socket);
    }
}
