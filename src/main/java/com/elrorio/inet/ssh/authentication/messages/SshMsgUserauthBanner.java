/*
 * Holds the banner text the server sends before login. readFrom decodes the text as UTF-8 from a
 * reader that starts just after the message number.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * SSH_MSG_USERAUTH_BANNER: text the server shows before the login.
 */
public class SshMsgUserauthBanner extends Message {

    public static final int TYPE = 53;

    private final String message;

    public static Message readFrom(SshReader in) throws IOException {
        // Only the text is decoded; nothing else in the message is read.
        return new SshMsgUserauthBanner(in.readString());
    }

    public SshMsgUserauthBanner(String message) {
        super(TYPE);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
