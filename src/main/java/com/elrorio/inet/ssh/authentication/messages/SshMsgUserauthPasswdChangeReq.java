/*
 * Carries the server's prompt asking for a new password. Number 60 is also used by other login
 * methods, so the password method's class must be registered for 60 before its request is sent,
 * because registerMessage replaces any earlier class for that number.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * SSH_MSG_USERAUTH_PASSWD_CHANGEREQ (60 in the password method): the password has expired.
 */
public class SshMsgUserauthPasswdChangeReq extends Message {

    public static final int TYPE = 60;

    private final String promt;

    public static Message readFrom(SshReader in) throws IOException {
        // The prompt is read as a UTF-8 string.
        return new SshMsgUserauthPasswdChangeReq(in.readString());
    }

    public SshMsgUserauthPasswdChangeReq(String promt) {
        super(TYPE);
        this.promt = promt;
    }

    public String getPromt() {
        return promt;
    }
}
