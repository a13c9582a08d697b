/*
 * A ConnectionException whose cause is always an InterruptedIOException.
 */
package com.elrorio.bytes.net;

import java.io.InterruptedIOException;

public class ConnectionInterruptedException extends ConnectionException {

    public ConnectionInterruptedException(InterruptedIOException cause) {
        super(cause);
    }
}
