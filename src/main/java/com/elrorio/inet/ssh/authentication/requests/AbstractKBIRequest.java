package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * <p>Abstract implementation of keyboard-interactive user authentication request.</p>
 *
 * <p>Basic implementation in this class prepares valid message to initiate request, handles received response and takes care
 * of request data encoding. Loop formed to handle server responses in {@link #execute()} method allows to handle extensible
 * authentication cases, which means that user will be asked for authentication data at login time.<br/>
 * Derived classes should implement {@link #processServerRequest(SshMsgUserauthInfoRequest)} method
 * to provide client logic for additional authentication requests.</p>
 */
public abstract class AbstractKBIRequest extends AbstractAuthenticationRequest {
    private static final String unexpectedMessagePrefix = decode("");

    public static final String NAME = decode("");

    protected static final String CHARSET_NAME = decode("");

    protected AbstractKBIRequest() {
    }

    protected AbstractKBIRequest(AbstractKBIRequest original) {
        super(original);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // SSH_MSG_USERAUTH_INFO_REQUEST
        session.registerMessage(SshMsgUserauthInfoRequest.TYPE, SshMsgUserauthInfoRequest.class);
    }

    @Override
    protected void execute() throws Exception {
        Message msg = getInitialRequestMessage();

        session.sendMessage(msg);

        do {
            msg = receiveResponse();

            if (!(msg instanceof SshMsgUserauthInfoRequest)) {
                assertSuccess(msg);
                break;
            }

            msg = processServerRequest((SshMsgUserauthInfoRequest) msg);

            session.sendMessage(msg);
        } while (status.isRunning());
    }

    /**
     * Method to evaluate server request message to generate response.
     *
     * @param msg request from server.
     * @return response message.
     * @throws java.io.IOException if responses could not be generated.
     */
    protected abstract Message processServerRequest(SshMsgUserauthInfoRequest msg) throws IOException;

    protected Message getInitialRequestMessage() throws IOException {
        ByteArrayOutputStream bis = new ByteArrayOutputStream();

        SshString.writeValue(new byte[] {}, bis);
        SshString.writeValue(new byte[] {}, bis);

        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, bis.toByteArray());
    }

    protected void assertIsInfoRequest(Message msg) throws AuthenticationException {
        if (msg instanceof SshMsgUserauthInfoRequest) {
            return;
        }

        throw new AuthenticationException(unexpectedMessagePrefix + msg);
    }

    /**
     * Decodes a string stored in XOR-masked form.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 32;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
