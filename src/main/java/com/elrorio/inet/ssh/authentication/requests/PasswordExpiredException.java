package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.ssh.authentication.AuthenticationException;

/**
 * Exception used to notify caller that login execution has been failed because of password was expired
 * and password change must be performed before retrying opening of transport.
 */
public class PasswordExpiredException extends AuthenticationException {
    private final String promt;

    /**
     * Creates an exception instance for given prompt.
     *
     * @param promt server password set request.
     */
    public PasswordExpiredException(String promt) {
        Preconditions.checkNotNull(promt);

        this.promt = promt;
    }

    /**
     * Returns a prompt for password change.
     *
     * @return password change prompt.
     */
    public String getPromt() {
        return promt;
    }
}
