/*
 * Carries the server's login refusal as one comma-separated string of method names, kept exactly
 * as received. RequestFailureException uses it as its message.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * SSH_MSG_USERAUTH_FAILURE: the methods that can continue, and whether this one partly succeeded.
 */
public class SshMsgUserauthFailure extends Message {

    public static final int TYPE = 51;

    private final String methods;

    public static Message readFrom(SshReader in) throws IOException {
        // The name-list is kept as a single string and is not split here.
        return new SshMsgUserauthFailure(in.readString());
    }

    public SshMsgUserauthFailure(String methods) {
        super(TYPE);
        this.methods = methods;
    }

    public String getMethods() {
        return methods;
    }
}
