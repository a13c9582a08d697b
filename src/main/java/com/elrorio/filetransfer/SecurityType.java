package com.elrorio.filetransfer;

/**
 * Whether the accelerated client's session runs inside TLS; {@code mode} is the byte that opens
 * the connection and tells the server.
 */
public enum SecurityType {
    NONE(0),
    TLS(1);

    public final int mode;

    SecurityType(int mode) {
        this.mode = mode;
    }
}
