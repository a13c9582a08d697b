/*
 * Client-side password authentication in a single round trip. The request carries a false flag and
 * the user's password, encoded with a fixed charset, and one reply is awaited. On top of the base
 * message types it registers the password-change request. assertSuccess turns that message into a
 * PasswordExpiredException holding the server's prompt, and leaves success and failure to the base
 * class.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthPasswdChangeReq;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Password authentication request on client side.
 *
 * Built request message will be sent to the server.
 */
public class PasswordRequest extends AbstractAuthenticationRequest {
    /**
     * NAME is the method name put in the request. encoding is the charset name used to turn the
     * password, a Java string, into bytes.
     */
    public static final String NAME = decode("");
    private static final String encoding = decode("");

    /**
     * Creates a request instance.
     */
    public PasswordRequest() {
    }

    /**
     * Clones a given request instance.
     *
     * @param original the request instance to clone.
     */
    public PasswordRequest(PasswordRequest original) {
        // Shares the user, service name and session with the original. The outcome fields start
        // fresh.
        super(original);
    }

    @Override
    public Object clone() {
        return new PasswordRequest(this);
    }

    @Override
    protected void onStart() {
        // The base types are registered first, so the change request only adds to them.
        super.onStart();

        // SSH_MSG_USERAUTH_PASSWD_CHANGEREQ
        session.registerMessage(SshMsgUserauthPasswdChangeReq.TYPE, SshMsgUserauthPasswdChangeReq.class);
    }

    @Override
    protected void execute() throws Exception {
        // There is no retry loop: one request and one reply. Banners received before the reply are
        // collected by receiveResponse.
        Message request = createPasswordMessage();
        session.sendMessage(request);

        Message response = receiveResponse();
        assertSuccess(response);
    }

    @Override
    protected void assertSuccess(Message msg) throws AuthenticationException {
        // This must be checked before the base class, which would otherwise report this message as
        // unexpected.
        if (msg instanceof SshMsgUserauthPasswdChangeReq) {
            String promt = ((SshMsgUserauthPasswdChangeReq) msg).getPromt();

            throw new PasswordExpiredException(promt);
        }

        super.assertSuccess(msg);
    }

    private Message createPasswordMessage() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // A false flag means a plain login attempt, not a password change carrying a new password.
        SshBoolean.FALSE.writeTo(out);
        // The password bytes are written as a length-prefixed SSH string, and the whole buffer
        // becomes the method-specific payload of the request.
        SshString.writeValue(user.getPassword().getBytes(encoding), out);

        byte[] data = out.toByteArray();

        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, data);
    }

    /**
     * Decodes a string stored in XOR-masked form.
     */
    private static String decode(String value) {
        // Same scheme as the base class decode, but with its own five keys.
        char[] chars = value.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 24;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
