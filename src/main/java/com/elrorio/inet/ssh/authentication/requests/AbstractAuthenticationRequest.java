/*
 * Base for client-side SSH user authentication requests that run as tasks. Callers first set a
 * user, service name and transport session, and isValid requires all three. onStart resets the
 * outcome and registers the failure, success and banner message types on the session. A subclass's
 * execute then sends its requests and reads replies through receiveResponse, which gathers banner
 * text, and passes the final reply to assertSuccess. onError stores the throwable, and onDone sets
 * successful only when none was stored.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.bytes.tasks.AbstractTask;
import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.RequestFailureException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;

import java.io.IOException;

/**
 * <p>Most basic implementation of {@link AuthenticationRequest} for concrete methods.</p>
 * <p/>
 * <p>This class will prepare user authentication request for execution (see {@link AbstractTask}).</p>
 */
public abstract class AbstractAuthenticationRequest extends AbstractTask implements AuthenticationRequest {
    /**
     * Messages are unmasked once at class load by decode. Index 0 is the invalid-state message
     * used by assertIsValid, and index 1 is the prefix for unexpected replies in assertSuccess.
     */
    private static final String[] messages = {decode(""), decode("")};

    protected User user;
    protected String serviceName;
    protected TransportClient session;
    protected boolean successful;

    protected String banner;
    protected Throwable error;

    protected AbstractAuthenticationRequest() {
    }

    /**
     * Copies only the configuration. successful, banner and error keep their defaults, so a clone
     * starts with no outcome.
     */
    protected AbstractAuthenticationRequest(AbstractAuthenticationRequest original) {
        user = original.user;
        serviceName = original.serviceName;
        session = original.session;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        // setUser accepts null, which just leaves isValid false, but a null service name is
        // rejected here.
        Preconditions.checkNotNull(serviceName);

        this.serviceName = serviceName;
    }

    public TransportClient getTransportSession() {
        return session;
    }

    public void setTransportSession(TransportClient session) {
        Preconditions.checkNotNull(session);

        this.session = session;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public boolean isValid() {
        return user != null && serviceName != null && session != null;
    }

    public String getBanner() {
        return banner;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public abstract Object clone();

    /**
     * Method to assure correct state of request being executed.
     */
    protected void assertIsValid() {
        // Passes isValid() and the first message to Preconditions.checkState, so a request missing
        // a user, service or session can be stopped before it sends anything.
        Preconditions.checkState(isValid(), messages[0]);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Resets the outcome so that a rerun of the same instance does not report a stale result.
        // The banner starts empty so that receiveResponse can append to it.
        successful = false;
        banner = "";
        // SSH_MSG_USERAUTH_FAILURE, SSH_MSG_USERAUTH_SUCCESS and SSH_MSG_USERAUTH_BANNER
        session.registerMessage(SshMsgUserauthFailure.TYPE, SshMsgUserauthFailure.class);
        session.registerMessage(SshMsgUserauthSuccess.TYPE, SshMsgUserauthSuccess.class);
        session.registerMessage(SshMsgUserauthBanner.TYPE, SshMsgUserauthBanner.class);
        error = null;
    }

    @Override
    protected void onDone() {
        super.onDone();

        // The result depends only on whether onError recorded a throwable during this run.
        successful = error == null;
    }

    @Override
    protected void onError(Throwable t) {
        // Kept for getError and for the check in onDone.
        error = t;
    }

    protected Message receiveResponse() throws IOException {
        // Blocks until a message that is neither null nor a banner arrives. Null results are
        // skipped and the read is retried. Banner texts are joined with no separator, so "A" then
        // "B" gives "AB".
        while (true) {
            Message msg = session.receiveMessage();

            if (msg instanceof SshMsgUserauthBanner) {
                banner += ((SshMsgUserauthBanner) msg).getMessage();
            } else if (msg != null) {
                return msg;
            }
        }
    }

    protected void assertSuccess(Message msg) throws AuthenticationException {
        // Success returns normally, a failure message becomes RequestFailureException, and any
        // other message is unexpected.
        boolean success = msg instanceof SshMsgUserauthSuccess;

        if (success) {
            return;
        }

        success = msg instanceof SshMsgUserauthFailure;

        if (success) {
            throw new RequestFailureException((SshMsgUserauthFailure) msg);
        }

        // The message's string form follows the prefix, for example a method-specific reply that a
        // subclass did not handle first.
        throw new AuthenticationException(messages[1] + msg);
    }

    /**
     * Decodes a string stored in XOR-masked form.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();

        // Each char is XORed with a key chosen by its position modulo 5. Applying the same keys
        // again restores the input, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 39;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
