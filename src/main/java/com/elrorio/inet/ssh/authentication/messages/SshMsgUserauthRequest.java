/*
 * Encodes a login request: the message number, then the user name, the service name and the method
 * name, each as a UTF-8 string, then the method's own fields.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * SSH_MSG_USERAUTH_REQUEST: user, service, method, then the method's own fields.
 */
public class SshMsgUserauthRequest extends Message {

    public static final int TYPE = 50;

    private final String user;
    private final String service;
    private final String method;
    private final byte[] methodData;

    public SshMsgUserauthRequest(String user, String service, String method, byte[] methodData) {
        super(TYPE);
        this.user = user;
        this.service = service;
        this.method = method;
        this.methodData = methodData;
    }

    @Override
    public void writeTo(SshWriter out) throws IOException {
        super.writeTo(out);
        out.writeString(user);
        out.writeString(service);
        out.writeString(method);
        // methodData is appended as it is, without a length prefix, so the caller must pass fields
        // that are already SSH-encoded.
        out.write(methodData);
    }
}
