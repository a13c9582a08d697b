/*
 * Runs an Apache MINA SSHD server on a free port for each test and drives a TransportStack against
 * it. The server's only service factory answers the ssh-userauth request. It counts down a latch,
 * then either hands the session to the normal authentication service or marks it authenticated and
 * goes straight to the connection service. A session listener counts down a second latch when the
 * server sees the session end. An sftp subsystem echoes channel data back, so one test follows the
 * login path and the other a full data round trip.
 */
package com.elrorio.inet.transport.stack;

import com.elrorio.inet.ssh.util.SshParameters;

import org.apache.sshd.common.Service;
import org.apache.sshd.common.ServiceFactory;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.common.session.helpers.AbstractSession;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerConnectionServiceFactory;
import org.apache.sshd.server.session.ServerUserAuthServiceFactory;
import org.apache.sshd.server.subsystem.SubsystemFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TransportStackTest {

    /**
     * Counted down when the client requests the ssh-userauth service, which shows the stack got
     * past key exchange to the service request.
     */
    private final CountDownLatch serviceRequested = new CountDownLatch(1);
    /**
     * Counted down by the server when a session ends, so a test can tell that the close reached
     * the server side.
     */
    private final CountDownLatch sessionClosed = new CountDownLatch(1);
    private SshServer server;

    @BeforeEach
    void startServer() throws IOException {
        server = SshServer.setUpDefaultServer();
        // Port 0 lets the system choose a free port; parameters() reads back the chosen port after
        // start.
        server.setPort(0);
        // With no file path given, the provider generates the host key, so the test needs no key
        // file.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Every user and password pass this check.
        server.setPasswordAuthenticator((user, password, session) -> true);
        server.setSubsystemFactories(Collections.singletonList(new EchoSubsystem()));
        server.addSessionListener(new SessionListener() {
            @Override
            public void sessionClosed(Session session) {
                sessionClosed.countDown();
            }
        });
        server.start();
    }

    @AfterEach
    void stopServer() throws IOException {
        server.stop(true);
    }

    private SshParameters parameters() {
        return new SshParameters("localhost", server.getPort(), "user", "secret");
    }

    /**
     * Replaces the server's service factories with a single ssh-userauth factory. It must run
     * before connect, because the factory is used when the client requests the service.
     */
    private void setUserAuthService(boolean skipLogin) {
        server.setServiceFactories(Collections.singletonList(new ServiceFactory() {
            public String getName() {
                return "ssh-userauth";
            }

            public Service create(Session session) throws IOException {
                serviceRequested.countDown();
                if (!skipLogin) {
                    return ServerUserAuthServiceFactory.INSTANCE.create(session);
                }
                ((AbstractSession) session).setUsername("user");
                ((AbstractSession) session).setAuthenticated();
                return ServerConnectionServiceFactory.INSTANCE.create(session);
            }
        }));
    }

    /** From the SFTP layer's call to the authentication service, then disconnect. */
    @Test
    void reachesAuthenticationServiceAndDisconnects() throws Exception {
        setUserAuthService(false);
        TransportStack stack = new TransportStack(parameters());
        try {
            // Connect is expected to throw once the real authentication service is reached; this
            // test only needs the service request to have happened.
            stack.connect(5000);
        } catch (IOException loginStop) {
            // the login stops at a blank hidden string
        }
        // Close must still end the session after a failed login. Both latches are awaited with a
        // time limit rather than relying on timing.
        stack.close();
        assertTrue(serviceRequested.await(5, TimeUnit.SECONDS));
        assertTrue(sessionClosed.await(5, TimeUnit.SECONDS));
        assertFalse(stack.isConnected());
    }

    /** The session channel past the login: window adjust both ways, data, EOF and close. */
    @Test
    void carriesSubsystemDataThroughTheChannel() throws Exception {
        setUserAuthService(true);
        // Turning authenticate into a no-op matches the server side, which skips the user-auth
        // exchange. The override works because authenticate is package-private and this test is in
        // the same package.
        TransportStack stack = new TransportStack(parameters()) {
            @Override
            void authenticate() {
            }
        };
        stack.connect(5000);
        assertTrue(stack.isConnected());

        // 5 << 20 is 5 × 1,048,576 = 5,242,880 bytes, and the fixed seed 1 makes the data the same
        // on every run.
        byte[] data = new byte[5 << 20];
        new Random(1).nextBytes(data);
        // Writing runs on its own thread while this thread reads, so the echo's output is drained
        // while input is still being sent.
        Thread writer = new Thread(() -> {
            try {
                stack.getOutputStream().write(data);
                // Closing the output stream gives the echo its end of input, so transferTo
                // returns, the subsystem exits, and the read loop below then sees -1.
                stack.getOutputStream().close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        writer.start();
        ByteArrayOutputStream echoed = new ByteArrayOutputStream();
        byte[] buffer = new byte[70000];
        // A read may return fewer bytes than the buffer holds, so only count bytes are copied each
        // time until read returns -1.
        for (int count; (count = stack.getInputStream().read(buffer)) >= 0; ) {
            echoed.write(buffer, 0, count);
        }
        // Waits until the writer thread has finished before the data is compared.
        writer.join();
        assertArrayEquals(data, echoed.toByteArray());

        stack.close();
        assertFalse(stack.isConnected());
        assertTrue(sessionClosed.await(5, TimeUnit.SECONDS));
    }

    /** An "sftp" subsystem that sends back what it reads, and exits at EOF. */
    private static class EchoSubsystem implements SubsystemFactory {

        /**
         * The stack's channel data reaches this echo only because the stack requests a subsystem
         * under this name.
         */
        public String getName() {
            return "sftp";
        }

        public Command createSubsystem(ChannelSession channel) {
            return new Command() {
                private InputStream in;
                private OutputStream out;
                private ExitCallback exit;

                public void setInputStream(InputStream in) {
                    this.in = in;
                }

                public void setOutputStream(OutputStream out) {
                    this.out = out;
                }

                // Error output is dropped; the echo writes only to out.
                public void setErrorStream(OutputStream err) {
                }

                public void setExitCallback(ExitCallback exit) {
                    this.exit = exit;
                }

                public void start(ChannelSession channel, Environment env) {
                    // Copying runs on its own thread, so start returns without waiting for the end
                    // of input.
                    new Thread(() -> {
                        try {
                            in.transferTo(out);
                            out.flush();
                        } catch (IOException e) {
                            // the exit below reports it
                        }
                        // Exit status 0 is reported once the copy has ended and out is flushed,
                        // after which the channel closes from the server side.
                        exit.onExit(0);
                    }).start();
                }

                public void destroy(ChannelSession channel) {
                }
            };
        }
    }
}
