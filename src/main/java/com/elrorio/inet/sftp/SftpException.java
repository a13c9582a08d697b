/*
 * Carries an SFTP status code with the failure: the code-taking constructor keeps the server's
 * code, while the cause-taking one marks the error as FAILURE (4).
 */
package com.elrorio.inet.sftp;

import java.io.IOException;

/**
 * An SFTP request failed: the server's status code, or the I/O error beneath.
 */
public class SftpException extends IOException {

    public static final int SSH_FX_EOF = 1;
    public static final int SSH_FX_NO_SUCH_FILE = 2;
    public static final int SSH_FX_FAILURE = 4;
    public static final int SSH_FX_BAD_MESSAGE = 5;

    private final int status;

    public SftpException(String message, int status) {
        super(message);
        this.status = status;
    }

    public SftpException(String message, Exception cause) {
        super(message, cause);
        this.status = SSH_FX_FAILURE;
    }

    public static SftpException wrap(Exception e) {
        // An SftpException passes through unchanged so its status survives; anything else is
        // wrapped with its own message as FAILURE.
        return e instanceof SftpException ? (SftpException) e : new SftpException(e.getMessage(), e);
    }

    public int getStatus() {
        return status;
    }

    public Exception getException() {
        return (Exception) getCause();
    }
}
