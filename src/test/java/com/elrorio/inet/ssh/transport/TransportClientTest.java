/*
 * Tests TransportClient against an Apache SSHD server started for each test on a free port, where
 * password login always fails. connect opens a plain socket, wraps its input so a test can flip
 * one bit of the next read by setting corrupt, runs the key exchange and requests ssh-userauth.
 * The tests then push packets from the server's session and read them with receiveMessage. The
 * server's reserved-message handler puts the sequence number of each SSH_MSG_UNIMPLEMENTED the
 * client sends into the unimplemented queue. A separate test checks signing and verifying through
 * the key formats.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;

import org.apache.sshd.common.SshConstants;
import org.apache.sshd.common.future.KeyExchangeFuture;
import org.apache.sshd.common.session.ReservedSessionMessagesHandler;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.helpers.AbstractSession;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TransportClientTest {

    /**
     * Filled by the server's handler and polled by the test, which is why a blocking queue is
     * used.
     */
    private final BlockingQueue<Long> unimplemented = new LinkedBlockingQueue<Long>();
    private SshServer server;
    private Socket socket;
    /**
     * Set by a test and cleared by the wrapped read after it has flipped one bit.
     */
    private volatile boolean corrupt;

    @BeforeEach
    void startServer() throws IOException {
        server = SshServer.setUpDefaultServer();
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> false);
        server.setReservedSessionMessagesHandler(new ReservedSessionMessagesHandler() {
            @Override
            public boolean handleUnimplementedMessage(Session session, int cmd, Buffer buffer) {
                // Only UNIMPLEMENTED is claimed, and its uint, the rejected packet's sequence
                // number, is queued; add returns true, so those messages count as handled, and
                // every other command returns false.
                return cmd == SshConstants.SSH_MSG_UNIMPLEMENTED && unimplemented.add(buffer.getUInt());
            }
        });
        server.start();
    }

    @AfterEach
    void stopServer() throws IOException {
        if (socket != null) {
            socket.close();
        }
        server.stop(true);
    }

    private TransportClient connect() throws IOException {
        socket = new Socket("localhost", server.getPort());
        InputStream in = new FilterInputStream(socket.getInputStream()) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int count = super.read(b, off, len);
                // Only the low bit of the first byte of the next non-empty read is flipped, and
                // the flag is then cleared, so exactly one packet is damaged.
                if (corrupt && count > 0) {
                    b[off] ^= 1;
                    corrupt = false;
                }
                return count;
            }
        };
        TransportClient client = new TransportClient(in, socket.getOutputStream());
        client.connect();
        client.requestService("ssh-userauth");
        return client;
    }

    private AbstractSession serverSession() {
        // Each test connects a single client, so the first active session is the one to drive.
        return (AbstractSession) server.getActiveSessions().get(0);
    }

    @Test
    void rekeysThenHandlesIgnoreUnknownAndUnimplemented() throws Exception {
        TransportClient client = connect();
        byte[] sessionId = client.getSessionId().clone();
        AbstractSession session = serverSession();
        // The server starts a new key exchange, and an UNIMPLEMENTED packet is sent while it is in
        // progress; the client must still hand back message 78.
        KeyExchangeFuture rekey = session.reExchangeKeys();
        sendUnimplemented(session, 78);
        assertEquals(78, assertInstanceOf(SshMsgUnimplemented.class, client.receiveMessage()).getMessageNo());
        rekey.verify(5, TimeUnit.SECONDS);
        // Under SSH the session id comes from the first key exchange, so it must stay the same
        // after the rekey.
        assertArrayEquals(sessionId, client.getSessionId());

        session.sendIgnoreMessage(new byte[] {1, 2, 3});
        // An IGNORE and a packet of unknown type 200 come before message 77; the client must skip
        // the first, answer the second with UNIMPLEMENTED, and return only 77.
        session.writePacket(session.createBuffer((byte) 200, 8));
        sendUnimplemented(session, 77);
        assertEquals(77, assertInstanceOf(SshMsgUnimplemented.class, client.receiveMessage()).getMessageNo());
        assertTrue(unimplemented.poll(5, TimeUnit.SECONDS) != null, "the unknown message is answered");
    }

    private static void sendUnimplemented(AbstractSession session, int sequence) throws IOException {
        // 8 is the buffer's size hint; the payload is just the uint sequence number.
        Buffer buffer = session.createBuffer(SshConstants.SSH_MSG_UNIMPLEMENTED, 8);
        buffer.putUInt(sequence);
        session.writePacket(buffer);
    }

    @Test
    void refusesPacketWithBadMac() throws Exception {
        TransportClient client = connect();
        // The flipped bit falls in the packet read next, so the IGNORE fails its integrity check
        // and receiveMessage must throw TransportException.
        corrupt = true;
        serverSession().sendIgnoreMessage(new byte[32]);
        assertThrows(TransportException.class, client::receiveMessage);
    }

    @Test
    void refusesATruncatedServiceAccept() throws Exception {
        TransportClient client = connect();
        // A SERVICE_ACCEPT with no service name is too short, and reading it must throw
        // IOException.
        serverSession().writePacket(serverSession().createBuffer(SshConstants.SSH_MSG_SERVICE_ACCEPT, 8));
        assertThrows(IOException.class, client::receiveMessage);
    }

    @Test
    void keyFormatsSignAndVerify() throws Exception {
        AlgorithmFactory factory = new AlgorithmFactory();
        byte[] data = {1, 2, 3};
        for (String algorithm : new String[] {"RSA", "DSA", "EC", "Ed25519"}) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
            // Ed25519 has no size to set; DSA uses 1024, EC 256 and RSA 2048.
            if (!algorithm.equals("Ed25519")) {
                generator.initialize(algorithm.equals("DSA") ? 1024 : algorithm.equals("EC") ? 256 : 2048);
            }
            KeyPair keys = generator.generateKeyPair();
            KeyFormat format = factory.getSshKeyFormat(keys.getPublic().getAlgorithm());
            byte[] signature = format.sign(data, keys.getPrivate());
            // The public key goes through format and parse before verifying, so the encoding is
            // checked along with the signature.
            assertTrue(format.verify(data, signature, format.parse(format.format(keys.getPublic()))), algorithm);
            // The same signature on different data must fail.
            assertFalse(format.verify(new byte[] {1, 2}, signature, keys.getPublic()), algorithm);
        }
    }
}
