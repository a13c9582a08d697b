/*
 * A ConnectionException for failures while writing, wrapping their cause.
 */
package com.elrorio.bytes.net;

public class ConnectionWriteException extends ConnectionException {

    public ConnectionWriteException(Throwable cause) {
        super(cause);
    }
}
