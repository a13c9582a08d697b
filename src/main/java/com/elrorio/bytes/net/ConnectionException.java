/*
 * An IOException that wraps the underlying cause of a connection failure.
 */
package com.elrorio.bytes.net;

import java.io.IOException;

public class ConnectionException extends IOException {

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
