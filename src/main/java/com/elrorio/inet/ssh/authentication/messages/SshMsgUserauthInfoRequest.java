/*
 * Marks a keyboard-interactive prompt from the server. readFrom builds the message from its number
 * alone and reads none of the fields.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

/**
 * SSH_MSG_USERAUTH_INFO_REQUEST (60 in the keyboard-interactive method): the server's prompts.
 */
public class SshMsgUserauthInfoRequest extends Message {

    /**
     * Number 60 is shared by several method-specific messages; which class decodes it depends on
     * the one registered last.
     */
    public static final int TYPE = 60;

    public static Message readFrom(SshReader in) {
        return new SshMsgUserauthInfoRequest();
    }

    public SshMsgUserauthInfoRequest() {
        super(TYPE);
    }
}
