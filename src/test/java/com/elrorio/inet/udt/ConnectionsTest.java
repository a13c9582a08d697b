/*
 * Checks two Connection implementations end to end over loopback. One is a UDT connection made by
 * UdtConnectionFactory and accepted through UdtServerListener; the other is a TCP connection made
 * by TcpConnectionFactory and accepted as a SocketConnection on a plain ServerSocket. Both run the
 * same exchange, then check that closing one side gives end of stream (-1) on the other.
 */
package com.elrorio.inet.udt;

import com.elrorio.b.h.socket.SocketConnection;
import com.elrorio.bytes.net.Acceptor;
import com.elrorio.bytes.net.AcceptorListener;
import com.elrorio.bytes.net.Address;
import com.elrorio.bytes.net.Connection;
import com.elrorio.bytes.net.ConnectionSettings;
import com.elrorio.bytes.net.Endpoint;
import com.elrorio.inet.protocol.tcp.TcpConnectionFactory;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class ConnectionsTest {

    /**
     * Sends four bytes one way and one byte back, so each side both writes and reads; a flush
     * follows each write so the peer can read it.
     */
    private static void exchange(Connection client, Connection server) throws Exception {
        client.writeBytes("ping".getBytes("UTF-8"), 0, 4);
        client.flush();
        byte[] received = new byte[4];
        // readBytes may deliver fewer bytes than asked, so n advances until all four are in; for
        // example, a first read of 3 leaves a second read of 1 at offset 3.
        for (int n = 0; n < 4; ) {
            n += server.readBytes(received, n, 4 - n);
        }
        assertEquals("ping", new String(received, "UTF-8"));
        server.writeByte((byte) 42);
        server.flush();
        assertEquals(42, client.readByte());
    }

    @Test
    void udtListenerAcceptsTheFactorysConnection() throws Exception {
        ExecutorService executor = Executors.newCachedThreadPool();
        // Endpoint port 0 lets the system pick a port, and the client below connects to the port
        // that getLocalEndpoint reports.
        UdtServerListener listener = new UdtServerListener(new Endpoint("127.0.0.1", 0), 0, executor);
        // Completed from the listener's callback; the get below waits at most 5 seconds for it.
        CompletableFuture<Connection> accepted = new CompletableFuture<Connection>();
        listener.start(new AcceptorListener<Connection>() {
            public void onConnection(Acceptor<Connection> acceptor, Connection connection) {
                accepted.complete(connection);
            }

            public void onError(Acceptor<Connection> acceptor, Exception e) {
                accepted.completeExceptionally(e);
            }
        });
        Connection client = new UdtConnectionFactory().connect(
                new ConnectionSettings(new Address("localhost", listener.getLocalEndpoint().getPort()), 5000));
        Connection server = accepted.get(5, TimeUnit.SECONDS);
        exchange(client, server);
        server.close();
        // After the server side closes, readByte on the client must report end of stream as -1.
        assertEquals(-1, client.readByte());
        client.close();
        assertTrue(client.isClosed());
        listener.stop();
        executor.shutdownNow();
    }

    @Test
    void socketConnectionCarriesBytesBothWays() throws Exception {
        try (ServerSocket listener = new ServerSocket(0)) {
            Connection client = new TcpConnectionFactory(null, null).connect(
                    new ConnectionSettings(new Address("localhost", listener.getLocalPort()), 5000));
            Connection server = new SocketConnection(listener.accept());
            exchange(client, server);
            // The accepted socket's remote port must equal the client's local port, which shows
            // both are ends of the same connection.
            assertEquals(client.getLocalEndpoint().getPort(), server.getRemoteEndpoint().getPort());
            client.close();
            assertEquals(-1, server.readByte());
            server.close();
        }
    }
}
