package com.elrorio.filetransfer;

/**
 * How FTPS secures a connection: the AUTH mechanism, and the protocol of its TLS context.
 */
public enum SecurityMode {
    TLS, SSL
}
