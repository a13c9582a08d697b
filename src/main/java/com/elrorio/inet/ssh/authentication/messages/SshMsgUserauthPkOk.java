package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

/**
 * SSH_MSG_USERAUTH_PK_OK (60 in the publickey method): the server would accept the probed key.
 */
public class SshMsgUserauthPkOk extends Message {

    public static final int TYPE = 60;

    public static Message readFrom(SshReader in) {
        return new SshMsgUserauthPkOk();
    }

    public SshMsgUserauthPkOk() {
        super(TYPE);
    }
}
