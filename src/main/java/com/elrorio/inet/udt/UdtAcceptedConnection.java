/*
 * Wraps a UDT socket that a server accepted so it can be used as a Connection. The constructor
 * records the local and remote endpoints, the socket's streams and the creation time once. Every
 * read, write and flush is passed to those streams, and an IOException is rethrown as
 * ConnectionException or ConnectionWriteException. Attributes are kept in a map owned by each
 * connection. Closing marks the connection closed, then tries to send a Shutdown packet to the
 * peer and closes the socket even if that send fails.
 */
package com.elrorio.inet.udt;

import com.elrorio.bytes.CollectionUtils;
import com.elrorio.bytes.Preconditions;
import com.elrorio.bytes.net.Connection;
import com.elrorio.bytes.net.ConnectionException;
import com.elrorio.bytes.net.ConnectionWriteException;
import com.elrorio.bytes.net.Endpoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import udt.Session;
import udt.UDTSocket;
import udt.packets.Destination;
import udt.packets.Shutdown;

public class UdtAcceptedConnection implements Connection {

    private final UDTSocket socket;
    private final Endpoint localEndpoint;
    private final Endpoint remoteEndpoint;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final long createdTime;
    private final Map<Object, Object> attributes;
    /**
     * Set only by close and never reset; reads and writes do not check it.
     */
    private boolean closed;

    public UdtAcceptedConnection(UDTSocket socket) throws IOException {
        // debugMode is read once into a local so the whole constructor uses one value; when it is
        // set, each construction increments the shared Preconditions.counter, which
        // UdtClientConnection's constructor checks.
        boolean debug = debugMode;
        Preconditions.checkNotNull(socket);
        this.socket = socket;
        this.localEndpoint = new Endpoint(this.socket.getEndpoint().getLocalAddress(), this.socket.getEndpoint().getLocalPort());
        // The remote side comes from the session's destination, because the socket's endpoint only
        // supplies the local address and port.
        Destination destination = this.socket.getSession().getDestination();
        this.remoteEndpoint = new Endpoint(destination.getAddress(), destination.getPort());
        this.inputStream = this.socket.getInputStream();
        this.outputStream = this.socket.getOutputStream();
        this.createdTime = System.currentTimeMillis();
        this.attributes = CollectionUtils.newMap();
        if (debug) {
            Preconditions.counter++;
        }
    }

    /**
     * Returns the byte as 0 to 255, or -1 at end of stream, as InputStream.read does; any
     * exception, not only IOException, is wrapped.
     */
    public int readByte() throws ConnectionException {
        try {
            return inputStream.read();
        } catch (Exception e) {
            throw new ConnectionException(e);
        }
    }

    public int readBytes(byte[] buffer, int offset, int length) throws ConnectionException {
        try {
            return inputStream.read(buffer, offset, length);
        } catch (Exception e) {
            throw new ConnectionException(e);
        }
    }

    public void writeByte(byte b) throws ConnectionException {
        try {
            outputStream.write(b);
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    public void writeBytes(byte[] buffer, int offset, int length) throws ConnectionException {
        try {
            outputStream.write(buffer, offset, length);
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    public void flush() throws ConnectionException {
        try {
            outputStream.flush();
        } catch (IOException e) {
            // Flush failures surface as ConnectionWriteException, while write failures in this
            // class use the plain ConnectionException.
            throw new ConnectionWriteException(e);
        }
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public Endpoint getLocalEndpoint() {
        return localEndpoint;
    }

    public Endpoint getRemoteEndpoint() {
        return remoteEndpoint;
    }

    /**
     * The cast is unchecked: asking for the wrong type throws ClassCastException where the caller
     * assigns the result, not here; a missing key yields null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getAttribute(Object key) {
        return (T) attributes.get(key);
    }

    public <T> void setAttribute(Object key, T attr) {
        attributes.put(key, attr);
    }

    @SuppressWarnings("unchecked")
    public <T> T removeAttribute(Object key) {
        return (T) attributes.remove(key);
    }

    @SuppressWarnings("unchecked")
    public Iterator getAttributeNames() {
        return attributes.keySet().iterator();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        try {
            // closed is set before any I/O so the connection reports closed even when the shutdown
            // send or socket close throws; an IOException from either is swallowed, so close never
            // throws it.
            closed = true;
            try {
                sendShutdown();
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    // tells the peer that the session ends, if the session is still ready and active
    private void sendShutdown() throws IOException {
        Session session = socket.getSession();
        // When debugMode is false, the Shutdown is sent only if the session is both ready and
        // active; when it is true, readiness alone decides and activity is not checked.
        boolean shutdownRequired = session.isReady();
        if (!debugMode) {
            if (!shutdownRequired) {
                return;
            }
            shutdownRequired = session.isActive();
        }
        if (shutdownRequired) {
            Shutdown sd = new Shutdown();
            // The packet is addressed to the peer's socket ID from the session destination and
            // sent through the socket's UDP endpoint.
            sd.setDestinationID(session.getDestination().getSocketID());
            sd.setSession(session);
            socket.getEndpoint().doSend(sd);
        }
    }

    /**
     * Static and unsynchronized, so one value is shared by every accepted connection, the client
     * connection, the factory and the server listener, and UdtClientConnection can flip it.
     */
    public static boolean debugMode;
}
