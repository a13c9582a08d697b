/*
 * Signals that login succeeded. It has no fields, so readFrom reads nothing past the message
 * number 52.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

/**
 * SSH_MSG_USERAUTH_SUCCESS.
 */
public class SshMsgUserauthSuccess extends Message {

    public static final int TYPE = 52;

    public static Message readFrom(SshReader in) {
        return new SshMsgUserauthSuccess();
    }

    public SshMsgUserauthSuccess() {
        super(TYPE);
    }
}
