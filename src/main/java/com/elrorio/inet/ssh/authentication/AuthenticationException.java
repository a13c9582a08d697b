package com.elrorio.inet.ssh.authentication;

import java.io.IOException;

/**
 * The server did not let the user in, or answered a login request out of turn.
 */
public class AuthenticationException extends IOException {

    public AuthenticationException() {
    }

    public AuthenticationException(String message) {
        super(message);
    }
}
