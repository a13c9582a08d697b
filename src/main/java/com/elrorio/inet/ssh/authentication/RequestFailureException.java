package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;

/**
 * The server refused a login request; the message lists the methods that may continue.
 */
public class RequestFailureException extends AuthenticationException {

    public RequestFailureException(SshMsgUserauthFailure failure) {
        super(failure.getMethods());
    }
}
