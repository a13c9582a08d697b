/*
 * Listens for incoming UDT connections as a service that can be started and stopped. doStart binds
 * a UDTServerSocket to the configured endpoint, records the local endpoint actually bound, and
 * submits this runnable to the executor. run then accepts sockets while the service is running,
 * wraps each in a UdtAcceptedConnection and hands it to the listener. A failure while wrapping a
 * socket goes to listener.onError and the loop continues. A failure in accept itself is reported
 * and ends the loop. doStop shuts the server socket down.
 */
package com.elrorio.inet.udt;

import com.elrorio.bytes.Preconditions;
import com.elrorio.bytes.net.Acceptor;
import com.elrorio.bytes.net.AcceptorListener;
import com.elrorio.bytes.net.Connection;
import com.elrorio.bytes.net.Endpoint;
import com.elrorio.bytes.service.AbstractService;

import java.util.concurrent.ExecutorService;

import udt.UDPEndPoint;
import udt.UDTServerSocket;
import udt.UDTSocket;

public class UdtServerListener extends AbstractService<AcceptorListener<Connection>> implements Acceptor<Connection>, Runnable {

    private final Endpoint bindEndpoint;
    private final long timeout;
    private final ExecutorService executor;
    private UDTServerSocket serverSocket;
    /**
     * Null until doStart runs; afterwards it holds the bound address and port, which can differ
     * from bindEndpoint, for example when that endpoint asks for port 0.
     */
    private Endpoint localEndpoint;

    public UdtServerListener(Endpoint bindEndpoint, long timeout, ExecutorService executor) {
        Preconditions.checkNotNull(bindEndpoint);
        this.bindEndpoint = bindEndpoint;
        // Zero is allowed; a negative timeout is rejected using the message at index 4.
        Preconditions.checkMinimum(timeout, 0L, messages[4]);
        this.timeout = timeout;
        Preconditions.checkNotNull(executor);
        this.executor = executor;
    }

    public Endpoint getLocalEndpoint() {
        return localEndpoint;
    }

    public void run() {
        boolean debug = UdtAcceptedConnection.debugMode;
        try {
            // isRunning is checked only after each accept returns, so a stop takes effect only
            // once the pending accept ends.
            while (isRunning()) {
                UDTSocket socket = serverSocket.accept();
                dispatchSocket(socket);
                // When debugMode was true as run began, the loop ends after the first dispatched
                // socket.
                if (debug) {
                    return;
                }
            }
        } catch (Exception e) {
            // Reached for exceptions thrown by accept; the error is reported once and run returns,
            // so no further connections are accepted.
            listener.onError(this, e);
        }
    }

    @Override
    public String toString() {
        // The labels come from the messages array in the order 1, 3, 2, 0, each placed before one
        // field.
        return messages[1] + bindEndpoint
                + messages[3] + executor
                + messages[2] + serverSocket
                + messages[0] + localEndpoint
                + '}';
    }

    @Override
    protected void doStart() throws Exception {
        UDPEndPoint endpoint = new UDPEndPoint(bindEndpoint.getAddress(), bindEndpoint.getPort(), timeout);
        serverSocket = new UDTServerSocket(endpoint);
        localEndpoint = new Endpoint(serverSocket.getEndpoint().getLocalAddress(), serverSocket.getEndpoint().getLocalPort());
        // Submitted last, after serverSocket and localEndpoint are set, so run starts with both
        // fields assigned.
        executor.submit(this);
    }

    @Override
    protected void doStop() {
        // Relies on doStart having assigned serverSocket.
        serverSocket.shutDown();
    }

    private void dispatchSocket(UDTSocket socket) {
        try {
            // The connection constructor can throw IOException; it is reported without stopping
            // the accept loop.
            listener.onConnection(this, new UdtAcceptedConnection(socket));
        } catch (Exception e) {
            listener.onError(this, e);
        }
    }

    private static final String[] messages;

    // decodes the texts used by toString and the argument check
    static {
        String[] scrambled = {"", "", "", "", ""};
        String[] decoded = new String[5];
        for (int n = 0; n < scrambled.length; n++) {
            char[] chars = scrambled[n].toCharArray();
            int length = chars.length;
            for (int i = 0; length > i; i++) {
                char c = chars[i];
                // Each string is decoded separately with the same scheme: XOR with one of five
                // fixed characters chosen by index modulo 5.
                switch (i % 5) {
                    case 0: {
                        c = (char) (c ^ 'N');
                        break;
                    }
                    case 1: {
                        c = (char) (c ^ '\'');
                        break;
                    }
                    case 2: {
                        c = (char) (c ^ '^');
                        break;
                    }
                    case 3: {
                        c = (char) (c ^ 'B');
                        break;
                    }
                    default: {
                        c = (char) (c ^ '0');
                    }
                }
                chars[i] = c;
            }
            decoded[n] = new String(chars).intern();
        }
        messages = decoded;
    }
}
