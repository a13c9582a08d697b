package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthPkOk;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.AlgorithmFactory;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * User authentication request which uses the user key pair to generate request messages
 * which are sent to the ssh server by {@link #execute()}.
 */
public class PublicKeyRequest extends AbstractAuthenticationRequest {
    private static final String unexpectedMessagePrefix = decode("");
    private static final String encoding = decode("");
    public static final String NAME = decode("");

    /**
     * Creates a public key user authentication request.
     */
    public PublicKeyRequest() {
    }

    /**
     * Clones a given public key authentication request.
     *
     * @param original the authentication to clone.
     */
    public PublicKeyRequest(PublicKeyRequest original) {
        super(original);
    }

    @Override
    public Object clone() {
        return new PublicKeyRequest(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // SSH_MSG_USERAUTH_PK_OK
        session.registerMessage(SshMsgUserauthPkOk.TYPE, SshMsgUserauthPkOk.class);
    }

    @Override
    protected void execute() throws Exception {
        Message request = createProbeMessage();
        session.sendMessage(request);

        Message response = receiveResponse();
        assertKeyAccepted(response);

        request = createSignedMessage();
        session.sendMessage(request);

        response = receiveResponse();
        assertSuccess(response);
    }

    /**
     * Returns message which will be sent to server to check if a particular public key with
     * particular algorithm is accepted by the server without signing using the private key.
     *
     * @return test message template.
     * @throws java.io.IOException if message could not be generated.
     */
    private Message createProbeMessage() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        SshBoolean.FALSE.writeTo(out);

        KeyFormat format = getKeyFormat();

        SshString.writeValue(format.getAlgorithm().getBytes(encoding), out);
        SshString.writeValue(format.format(user.getKeyPair().getPublic()), out);

        byte[] data = out.toByteArray();

        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, data);
    }

    /**
     * Returns message which will be sent to server to gain access using a particular algorithm,
     * public key and its signature.
     *
     * @return auth message template.
     * @throws java.io.IOException if message could not be generated.
     */
    private Message createSignedMessage() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        SshBoolean.TRUE.writeTo(out);

        KeyFormat format = getKeyFormat();

        SshString.writeValue(format.getAlgorithm().getBytes(encoding), out);
        SshString.writeValue(format.format(user.getKeyPair().getPublic()), out);
        SshString.writeValue(createSignature(), out);

        byte[] data = out.toByteArray();

        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, data);
    }

    private KeyFormat getKeyFormat() throws TransportException {
        return new AlgorithmFactory().getSshKeyFormat(user.getKeyPair().getPublic().getAlgorithm());
    }

    private byte[] createSignature() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        SshString.writeValue(session.getSessionId(), out);
        SshByte.writeIntTo(50, out);
        SshString.writeValue(user.getName().getBytes(encoding), out);
        SshString.writeValue(serviceName.getBytes(encoding), out);
        SshString.writeValue(NAME.getBytes(encoding), out);
        SshBoolean.writeBooleanTo(true, out);

        KeyFormat format = getKeyFormat();

        SshString.writeValue(format.getAlgorithm().getBytes(encoding), out);
        SshString.writeValue(format.format(user.getKeyPair().getPublic()), out);

        byte[] signature = format.sign(out.toByteArray(), user.getKeyPair().getPrivate());

        return signature;
    }

    private void assertKeyAccepted(Message msg) throws AuthenticationException {
        if (msg instanceof SshMsgUserauthPkOk) {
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
                    key = 60;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 48;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
