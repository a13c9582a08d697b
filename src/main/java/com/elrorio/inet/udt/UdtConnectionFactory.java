/*
 * Opens outgoing UDT connections. connect builds a UDP endpoint from the settings, wraps it in a
 * UDTClient with the configured timeout, connects to the remote host and port, and returns a
 * UdtClientConnection. If connecting is interrupted or fails with an IOException, the client is
 * shut down before the error propagates. An interrupt is turned into an InterruptedIOException.
 */
package com.elrorio.inet.udt;

import com.elrorio.bytes.net.Connection;
import com.elrorio.bytes.net.ConnectionSettings;
import com.elrorio.bytes.net.Endpoint;
import com.elrorio.inet.protocol.client.ConnectionFactory;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;

import udt.UDPEndPoint;
import udt.UDTClient;

public class UdtConnectionFactory implements ConnectionFactory {

    public Connection connect(ConnectionSettings settings) throws IOException {
        UDTClient client = new UDTClient(createEndPoint(settings), settings.getTimeout());
        try {
            client.connect(settings.getRemoteEndpoint().getHost(), settings.getRemoteEndpoint().getPort());
            return new UdtClientConnection(client, settings.getRemoteEndpoint());
        } catch (InterruptedException e) {
            client.shutdown();
            // Converted so callers only see IOException; the InterruptedException is not attached
            // as a cause.
            throw new InterruptedIOException();
        } catch (IOException e) {
            client.shutdown();
            throw e;
        }
    }

    private UDPEndPoint createEndPoint(ConnectionSettings settings) throws IOException {
        boolean debug = UdtAcceptedConnection.debugMode;
        Endpoint ep = settings.getLocalEndpoint();
        // With debugMode false, a null local endpoint falls back to the default host and port 0;
        // with debugMode true the configured endpoint is used directly and must not be null.
        InetAddress localAddress = !debug ? ep == null ? InetAddress.getByName(defaultHost) : ep.getAddress() : ep.getAddress();
        int localPort = !debug ? ep == null ? 0 : ep.getPort() : ep.getPort();
        return new UDPEndPoint(localAddress, localPort, settings.getTimeout());
    }

    private static final String defaultHost;

    // decodes the host used when no local endpoint is configured
    static {
        char[] arr = "".toCharArray();
        char[] arrc = arr;
        int n = arr.length;
        for (int i = 0; n > i; ++i) {
            char c = arrc[i];
            // Same scheme as the other static decoders: XOR with one of five fixed characters
            // chosen by index modulo 5.
            switch (i % 5) {
                case 0: {
                    c = (char) (c ^ 'g');
                    break;
                }
                case 1: {
                    c = (char) (c ^ '\u001e');
                    break;
                }
                case 2: {
                    c = (char) (c ^ 'l');
                    break;
                }
                case 3: {
                    c = (char) (c ^ '^');
                    break;
                }
                default: {
                    c = (char) (c ^ '3');
                }
            }
            arrc[i] = c;
        }
        String string = new String(arrc);
        defaultHost = string.intern();
    }
}
