package com.elrorio.inet.ssh.transport;

import java.io.IOException;

/**
 * A fault of the SSH transport: a protocol violation, a failed check, or the peer's disconnect.
 */
public class TransportException extends IOException {

    public TransportException(String message) {
        super(message);
    }
}
