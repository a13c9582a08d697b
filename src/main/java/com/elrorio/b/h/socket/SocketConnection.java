/*
 * Adapts a connected java.net.Socket to the Connection interface. The socket's streams are fetched
 * once by setSocket, reads and writes go straight to them, and IO failures are rethrown as
 * ConnectionException types. The local and remote endpoints and the creation time are captured
 * once in the constructor. A later setSocket swaps the socket and streams but leaves those values
 * describing the first socket. An attribute map holds caller-defined values for the connection's
 * lifetime.
 */
package com.elrorio.b.h.socket;

import com.elrorio.bytes.CollectionUtils;
import com.elrorio.bytes.Preconditions;
import com.elrorio.bytes.IoUtils;
import com.elrorio.bytes.net.Connection;
import com.elrorio.bytes.net.ConnectionException;
import com.elrorio.bytes.net.ConnectionInterruptedException;
import com.elrorio.bytes.net.ConnectionWriteException;
import com.elrorio.bytes.net.Endpoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;

public class SocketConnection implements Connection, SocketWrapper {

    private final Endpoint localAddress;
    private final Endpoint remoteAddress;
    private final long creationTime;
    private final Map<Object, Object> attributes;

    private Socket socket;
    private OutputStream out;
    private InputStream in;

    public static boolean debug;

    private static final String[] STRINGS;

    static {
        String[] strings = new String[7];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        STRINGS = strings;
    }

    /**
     * setSocket runs before the endpoint lookups, so the socket field and both streams are set
     * before anything else reads them.
     */
    public SocketConnection(Socket socket) throws IOException {
        setSocket(socket);
        localAddress = new Endpoint(socket.getLocalAddress(), socket.getLocalPort());
        // The cast assumes an IP socket: a remote address of another SocketAddress type would
        // throw ClassCastException here.
        remoteAddress = new Endpoint((InetSocketAddress) socket.getRemoteSocketAddress());
        creationTime = System.currentTimeMillis();
        attributes = CollectionUtils.newMap();
        if (Preconditions.counter != 0) { debug = !debug; }
    }


    public long getCreatedTime() {
        return creationTime;
    }

    public Endpoint getLocalEndpoint() {
        return localAddress;
    }

    public Endpoint getRemoteEndpoint() {
        return remoteAddress;
    }



    /**
     * Because of erasure the cast is unchecked here. A caller that asks for the wrong T gets
     * ClassCastException at its own assignment, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public <T> T getAttribute(Object attribute) {
        return (T) attributes.get(attribute);
    }

    public <T> void setAttribute(Object attribute, T value) {
        attributes.put(attribute, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T removeAttribute(Object attribute) {
        return (T) attributes.remove(attribute);
    }

    /**
     * Returns a raw Iterator over the map's key-set view, not over a copy of the keys.
     */
    public Iterator getAttributeNames() {
        return attributes.keySet().iterator();
    }




    /**
     * Socket.isClosed reports only a local close of this socket. It stays false after the peer
     * disconnects.
     */
    public boolean isClosed() {
        return socket.isClosed();
    }

    /**
     * Closing the socket also closes the streams taken from it, so there is no separate stream
     * close.
     */
    public void close() {
        IoUtils.closeQuietly(socket);
    }


    /**
     * Returns the next byte as 0..255, or -1 at end of stream. InterruptedIOException, which
     * includes socket read timeouts, is caught first so that it keeps a distinct exception type.
     */
    public int readByte() throws ConnectionException {
        try {
            return in.read();
        }
        catch(InterruptedIOException e) {
            throw new ConnectionInterruptedException(e);
        }
        catch (Exception e) {
            throw new ConnectionException(e);
        }
    }

    /**
     * May return fewer than length bytes. It returns -1 at end of stream.
     */
    public int readBytes(byte[] bytes, int offset, int length) throws ConnectionException {
        try {
            return in.read(bytes, offset, length);
        }
        catch(InterruptedIOException e) {
            throw new ConnectionInterruptedException(e);
        }
        catch (Exception e) {
            throw new ConnectionException(e);
        }
    }


    /**
     * Unlike reads, every write failure, interrupted or not, becomes ConnectionWriteException.
     */
    public void writeByte(byte b) throws ConnectionException {
        try {
            out.write(b);
        }
        catch (Exception e) {
            throw new ConnectionWriteException(e);
        }
    }

    public void writeBytes(byte[] bytes, int offset, int length) throws ConnectionException {
        try {
            out.write(bytes, offset, length);
        }
        catch (Exception e) {
            throw new ConnectionWriteException(e);
        }
    }

    public void flush() throws ConnectionException {
        try {
            out.flush();
        }
        catch (Exception e) {
            throw new ConnectionWriteException(e);
        }
    }



    public Socket getSocket() {
        return socket;
    }

    /**
     * Replaces the socket and refetches its streams. The endpoints and creation time stay
     * unchanged.
     */
    public void setSocket(Socket socket) throws IOException {
        Preconditions.checkNotNull(socket);
        this.socket = socket;
        initStreams();
    }

    @Override
    public String toString() {
        String text = STRINGS[2] + socket +
            STRINGS[6] + out +
            STRINGS[4] + in +
            STRINGS[3] + localAddress +
            STRINGS[1] + remoteAddress +
            STRINGS[5] + creationTime +
            STRINGS[0] + attributes + '}';
        if (debug) { Preconditions.counter += 1; }
        return text;
    }

    /**
     * Socket.getOutputStream and getInputStream throw IOException for a closed or unconnected
     * socket, so setSocket, and with it the constructor, fails early.
     */
    private void initStreams() throws IOException {
        out = socket.getOutputStream();
        in = socket.getInputStream();
    }

    // Reverses the XOR masking of the stored literals.
    private static String decode(String encoded) {
        int[] key = {120, 87, 65, 51, 113};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

}
