/*
 * Immutable settings for opening a connection: the remote endpoint, an optional local endpoint and
 * a timeout.
 */
package com.elrorio.bytes.net;

public class ConnectionSettings {

    private final Endpoint remoteEndpoint;
    private final Endpoint localEndpoint;
    private final long timeout;

    public ConnectionSettings(Endpoint remoteEndpoint, long timeout) {
        // With no local endpoint given, getLocalEndpoint returns null.
        this(remoteEndpoint, null, timeout);
    }

    public ConnectionSettings(Endpoint remoteEndpoint, Endpoint localEndpoint, long timeout) {
        this.remoteEndpoint = remoteEndpoint;
        this.localEndpoint = localEndpoint;
        this.timeout = timeout;
    }

    public Endpoint getRemoteEndpoint() {
        return remoteEndpoint;
    }

    public Endpoint getLocalEndpoint() {
        return localEndpoint;
    }

    /**
     * Returned exactly as it was passed in; no unit conversion is done here.
     */
    public long getTimeout() {
        return timeout;
    }
}
