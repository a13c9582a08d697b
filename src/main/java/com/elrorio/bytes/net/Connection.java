/*
 * Contract for a byte connection to a peer, with single and bulk reads and writes, flushing,
 * endpoints, a creation time and a map of attributes.
 */
package com.elrorio.bytes.net;

import java.util.Iterator;

/**
 * A byte connection to a peer, with attributes.
 */
public interface Connection {

    /**
     * Each read and write method, and flush, report I/O failures as ConnectionException.
     */
    int readByte() throws ConnectionException;

    int readBytes(byte[] buffer, int offset, int length) throws ConnectionException;

    void writeByte(byte b) throws ConnectionException;

    void writeBytes(byte[] buffer, int offset, int length) throws ConnectionException;

    void flush() throws ConnectionException;

    long getCreatedTime();

    Endpoint getLocalEndpoint();

    Endpoint getRemoteEndpoint();

    <T> T getAttribute(Object key);

    <T> void setAttribute(Object key, T value);

    <T> T removeAttribute(Object key);

    /**
     * Returns a raw Iterator over the attribute keys.
     */
    Iterator getAttributeNames();

    boolean isClosed();

    void close();
}
