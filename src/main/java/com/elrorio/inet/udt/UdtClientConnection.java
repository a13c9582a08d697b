/*
 * Wraps a connected UDTClient as a Connection for the outgoing side. The constructor records a
 * best-effort local endpoint, the caller's remote endpoint, the client's streams and the creation
 * time. It also stores the client's statistics object as an attribute, under a key that the static
 * initializer builds once. Reads, writes and flush are passed to the streams, and failures are
 * wrapped in connection exceptions. close shuts the client down and marks the connection closed
 * only if that succeeds.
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

import udt.UDTClient;

public class UdtClientConnection implements Connection {

    private final UDTClient client;
    private final Endpoint localEndpoint;
    private final Endpoint remoteEndpoint;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final long createdTime;
    private final Map<Object, Object> attributes;
    /**
     * Becomes true only after client.shutdown returns without an IOException; a failed shutdown
     * leaves it false.
     */
    private boolean closed;

    public UdtClientConnection(UDTClient client, Endpoint remoteEndpoint) throws IOException {
        // The flag is captured first. The shared counter is non-zero once any accepted connection
        // was built in debug mode, and in that case the last step sets the shared flag to the
        // opposite of this captured value.
        boolean debug = UdtAcceptedConnection.debugMode;
        Preconditions.checkNotNull(client);
        this.client = client;
        // Must come after client is assigned, because createLocalEndpoint reads that field.
        this.localEndpoint = createLocalEndpoint();
        Preconditions.checkNotNull(remoteEndpoint);
        this.remoteEndpoint = remoteEndpoint;
        this.inputStream = client.getInputStream();
        this.outputStream = client.getOutputStream();
        this.createdTime = System.currentTimeMillis();
        this.attributes = CollectionUtils.newMap();
        // Stored at construction, so getAttribute with this key returns the client's statistics
        // object directly; removeAttribute can drop it like any other attribute.
        setAttribute(statisticsKey, client.getStatistics());
        if (Preconditions.counter != 0) {
            UdtAcceptedConnection.debugMode = !debug;
        }
    }

    public int readByte() throws ConnectionException {
        try {
            return inputStream.read();
        } catch (Exception e) {
            throw new ConnectionException(e);
        }
    }

    /**
     * Returns the count read, or -1 at end of stream; offset and length are passed through
     * unchecked, so bad bounds surface as the stream's own exception wrapped in
     * ConnectionException.
     */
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
            // Unlike writeByte, a bulk write failure is reported as ConnectionWriteException.
            throw new ConnectionWriteException(e);
        }
    }

    public void flush() throws ConnectionException {
        try {
            outputStream.flush();
        } catch (IOException e) {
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
            // An IOException here is swallowed before closed is set, so isClosed keeps reporting
            // the connection as open.
            client.shutdown();
            closed = true;
        } catch (IOException e) {
            // ignore
        }
    }

    private Endpoint createLocalEndpoint() {
        try {
            // Uses the textual host address of the client's UDP endpoint; any failure, including a
            // null endpoint or address, gives an Endpoint with an empty host and port 0 instead of
            // failing construction.
            return new Endpoint(client.getEndpoint().getLocalAddress().getHostAddress(), client.getEndpoint().getLocalPort());
        } catch (Exception e) {
            return new Endpoint("", 0);
        }
    }

    private static final String statisticsKey;

    // decodes the attribute key under which the connection statistics are stored
    static {
        char[] scramble = "".toCharArray();
        char[] chars = scramble;
        int length = scramble.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            // Each character is XORed with one of five fixed characters picked by its index modulo
            // 5, so indexes 0 and 5 share one key, 1 and 6 the next, and so on.
            switch (i % 5) {
                case 0: {
                    c = (char) (c ^ '5');
                    break;
                }
                case 1: {
                    c = (char) (c ^ ';');
                    break;
                }
                case 2: {
                    c = (char) (c ^ 'A');
                    break;
                }
                case 3: {
                    c = (char) (c ^ '<');
                    break;
                }
                default: {
                    c = (char) (c ^ 'i');
                }
            }
            chars[i] = c;
        }
        String s = new String(chars);
        // Interned so the key is one shared String instance for every connection.
        statisticsKey = s.intern();
    }
}
