/*
 * Checked wrapper for SSL setup failures, keeping the original cause.
 */
package com.elrorio.b.h.tls;

public class SslWrapperException extends Exception {

    public SslWrapperException(Throwable e) {
        super(e);
    }
}
