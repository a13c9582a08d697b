/*
 * Turns one SSH session channel running the sftp subsystem into a pair of byte streams. connect
 * opens the layers in order: socket, TransportClient handshake, ssh-userauth, authenticate, then
 * openChannel. It then drops the read timeout and starts a daemon thread running pump. handle and
 * the inner streams share the channel state under lock: handle queues incoming DATA and grows
 * remoteWindow, ChannelInputStream drains the queue and returns window through consume, and
 * ChannelOutputStream spends remoteWindow. close, a server CLOSE or a failed receive wakes every
 * waiter.
 */
package com.elrorio.inet.transport.stack;

import com.elrorio.bytes.IoUtils;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.requests.PasswordRequest;
import com.elrorio.inet.ssh.authentication.requests.PublicKeyRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * The layers under an SFTP client: socket, SSH transport, authentication, a session channel and
 * the "sftp" subsystem (RFC 4254), whose data streams it hands on.
 */
public class TransportStack {

    /**
     * Local receive window offered on open, 2,097,152 bytes; consume returns window once half of
     * it, 1,048,576 bytes, has been used.
     */
    private static final int WINDOW = 1 << 21;
    /**
     * Largest packet offered to the server, 32,768 bytes; it also caps remoteMaxPacket and so
     * every outgoing chunk.
     */
    private static final int MAX_PACKET = 1 << 15;
    /**
     * Connection protocol message numbers; openChannel registers the incoming ones so that handle
     * gets their raw payload.
     */
    private static final int GLOBAL_REQUEST = 80;
    private static final int REQUEST_FAILURE = 82;
    private static final int CHANNEL_OPEN = 90;
    private static final int OPEN_CONFIRMATION = 91;
    private static final int OPEN_FAILURE = 92;
    private static final int WINDOW_ADJUST = 93;
    private static final int DATA = 94;
    private static final int EXTENDED_DATA = 95;
    private static final int EOF = 96;
    private static final int CLOSE = 97;
    private static final int REQUEST = 98;
    private static final int SUCCESS = 99;
    private static final int FAILURE = 100;

    protected final SshParameters parameters;
    protected InputStream inputStream;
    protected OutputStream outputStream;

    private final Object lock = new Object();
    /**
     * DATA payloads in arrival order; offset is how far into the first one reading has got.
     */
    private final LinkedList<byte[]> received = new LinkedList<byte[]>();
    private Socket socket;
    private TransportClient transport;
    private boolean opened;
    /**
     * The server's channel number from OPEN_CONFIRMATION; channelMessage puts it at the start of
     * every outgoing channel message.
     */
    private long remoteId;
    /**
     * Bytes the server still accepts: WINDOW_ADJUST adds to it and each written chunk subtracts
     * from it.
     */
    private long remoteWindow;
    private long remoteMaxPacket;
    /**
     * Null until the subsystem request is answered, then TRUE for SUCCESS or FALSE for FAILURE.
     */
    private Boolean requestReply;
    private int offset;
    /**
     * Bytes read from the local window and not yet returned by WINDOW_ADJUST.
     */
    private long consumed;
    private boolean eof;
    private volatile boolean closed;
    private boolean closeSent;
    /**
     * The IOException that ended pump; the streams rethrow it.
     */
    private IOException failure;

    public TransportStack(SshParameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Opens every layer within the given time; afterwards the streams carry the subsystem's data.
     */
    public void connect(long timeoutMillis) throws IOException {
        // Socket takes an int, so 5,000,000,000 becomes 2,147,483,647; the value bounds the
        // connect and each read during setup.
        int timeout = (int) Math.min(timeoutMillis, Integer.MAX_VALUE);
        // Until it is set true at the end, any exception, checked or not, makes the finally block
        // close whatever was opened.
        boolean connected = false;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(parameters.getSshHostname(), parameters.getSshPort()), timeout);
            socket.setSoTimeout(timeout);
            transport = new TransportClient(socket.getInputStream(), socket.getOutputStream());
            transport.connect();
            transport.requestService("ssh-userauth");
            authenticate();
            openChannel();
            // Lets the pump thread wait indefinitely on an idle channel without its reads timing
            // out.
            socket.setSoTimeout(0);

            Thread reader = new Thread(new Runnable() {
                public void run() {
                    pump();
                }
            }, "ssh-channel");
            reader.setDaemon(true);
            reader.start();
            // Assigned last, so isConnected turns true only once every layer is up.
            inputStream = new ChannelInputStream();
            outputStream = new ChannelOutputStream();
            connected = true;
        } finally {
            if (!connected) {
                close();
            }
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public boolean isConnected() {
        return inputStream != null && !closed;
    }

    /**
     * Closes the channel, disconnects the transport and closes the socket.
     */
    public void close() {
        // transport is null when the socket failed before the handshake.
        if (transport != null) {
            try {
                closeChannel();
                transport.disconnect();
            } catch (IOException e) {
                // the socket goes below in any case
            }
        }
        IoUtils.closeQuietly(socket);
        // Wakes blocked streams: readers drain whatever is queued and then get -1, and writers
        // throw.
        synchronized (lock) {
            eof = true;
            closed = true;
            lock.notifyAll();
        }
    }

    /**
     * Logs in with the key file when the parameters name one, else with the password.
     */
    void authenticate() throws IOException {
        // The password doubles as the key file's passphrase, with null becoming empty.
        String password = parameters.getSshPassword();
        KeyPair keyPair = null;
        AuthenticationRequest request = new PasswordRequest();
        if (parameters.getPrivateKey() != null) {
            KeyPairFormat format = new DSAFormat();
            try {
                byte[] keyFile = Files.readAllBytes(parameters.getPrivateKey().toPath());
                keyPair = format.restoreKeyPair(keyFile, password == null ? "" : password);
            } catch (FormatException | IllegalArgumentException e) {
                throw new AuthenticationException(e.getMessage());
            }
            request = new PublicKeyRequest();
        }
        request.setUser(new User(parameters.getSshUsername(), password, keyPair));
        request.setServiceName("ssh-connection");
        request.setTransportSession(transport);
        request.run();

        // An IOException error is rethrown as is; anything else is wrapped with the error as its
        // cause.
        if (!request.isSuccessful()) {
            Throwable error = request.getError();
            if (error instanceof IOException) {
                throw (IOException) error;
            }
            AuthenticationException e = new AuthenticationException(String.valueOf(error));
            e.initCause(error);
            throw e;
        }
    }

    private void openChannel() throws IOException {
        transport.registerMessage(GLOBAL_REQUEST, SshMsgUnknown.class);
        // Registers OPEN_CONFIRMATION through FAILURE, 91 to 100.
        for (int type = OPEN_CONFIRMATION; type <= FAILURE; type++) {
            transport.registerMessage(type, SshMsgUnknown.class);
        }

        SshWriter open = new SshWriter();
        // The payload is the type, local channel 0, WINDOW and MAX_PACKET. Only this one channel
        // exists, so handle skips the recipient number of incoming messages.
        open.writeString("session");
        open.writeUint32(0);
        open.writeUint32(WINDOW);
        open.writeUint32(MAX_PACKET);
        send(CHANNEL_OPEN, open);
        // OPEN_FAILURE throws out of handle and so out of connect.
        while (!opened) {
            handle(transport.receiveMessage());
        }

        SshWriter subsystem = channelMessage();
        subsystem.writeString("subsystem");
        subsystem.writeBoolean(true);
        subsystem.writeString("sftp");
        send(REQUEST, subsystem);
        // Also stops on a server CLOSE; requestReply then stays null and the check below throws.
        while (requestReply == null && !closed) {
            handle(transport.receiveMessage());
        }
        if (!Boolean.TRUE.equals(requestReply)) {
            throw new TransportException("The server refused the sftp subsystem");
        }
    }

    private void pump() {
        try {
            // closed is checked only between messages; the first IOException is stored, waiters
            // are woken and the thread ends.
            while (!closed) {
                handle(transport.receiveMessage());
            }
        } catch (IOException e) {
            synchronized (lock) {
                failure = e;
                lock.notifyAll();
            }
        }
    }

    private void handle(Message msg) throws IOException {
        if (!(msg instanceof SshMsgUnknown)) {
            return;
        }
        SshReader in = new SshReader(((SshMsgUnknown) msg).getData());
        int type = msg.getType();
        // The request name is skipped; a reply, REQUEST_FAILURE with no payload, goes out only
        // when the server wants one.
        if (type == GLOBAL_REQUEST) {
            in.readString();
            if (in.readBoolean()) {
                send(REQUEST_FAILURE, new SshWriter());
            }
            return;
        }

        in.readUint32();
        int answer = 0;
        long adjust = 0;
        // State changes under lock, and notifyAll wakes waiting streams; replies go out after the
        // lock is released.
        synchronized (lock) {
            switch (type) {
                case OPEN_CONFIRMATION:
                    remoteId = in.readUint32();
                    remoteWindow = in.readUint32();
                    // A server offer of 65,536 becomes 32,768.
                    remoteMaxPacket = Math.min(in.readUint32(), MAX_PACKET);
                    opened = true;
                    break;
                case OPEN_FAILURE:
                    // Skips the reason code; the description becomes the exception message.
                    in.readUint32();
                    throw new TransportException(in.readString());
                case WINDOW_ADJUST:
                    remoteWindow += in.readUint32();
                    break;
                case DATA:
                    // Window returns only as bytes are read, so a reader that stops pulling halts
                    // the server's sending once the window runs out.
                    received.add(in.readStringAsByteArray());
                    break;
                case EXTENDED_DATA:
                    // Extended data is discarded, but its length goes back to the window at once.
                    in.readUint32();
                    adjust = consume(in.readStringAsByteArray().length);
                    break;
                case EOF:
                    eof = true;
                    break;
                case CLOSE:
                    eof = true;
                    closed = true;
                    answer = CLOSE;
                    break;
                case REQUEST:
                    // Server channel requests are never granted; FAILURE goes out only when a
                    // reply is wanted.
                    in.readString();
                    answer = in.readBoolean() ? FAILURE : 0;
                    break;
                case SUCCESS:
                case FAILURE:
                    requestReply = Boolean.valueOf(type == SUCCESS);
                    break;
            }
            lock.notifyAll();
        }
        if (answer == CLOSE) {
            closeChannel();
        } else if (answer == FAILURE) {
            send(FAILURE, channelMessage());
        }
        adjustWindow(adjust);
    }

    /** Counts bytes taken from the local window; returns how much to give back, once half is used. */
    private long consume(int length) {
        consumed += length;
        // Callers hold lock. With 32,768-byte reads, the 32nd read brings consumed to 1,048,576,
        // which is returned and reset to 0.
        if (consumed < WINDOW / 2) {
            return 0;
        }
        long adjust = consumed;
        consumed = 0;
        return adjust;
    }

    private void adjustWindow(long bytes) throws IOException {
        if (bytes > 0 && !closed) {
            SshWriter adjust = channelMessage();
            adjust.writeUint32(bytes);
            send(WINDOW_ADJUST, adjust);
        }
    }

    private void closeChannel() throws IOException {
        // Check and set under lock, so a local close and a server CLOSE send only one CLOSE
        // between them; none goes out if the channel never opened.
        synchronized (lock) {
            if (!opened || closeSent) {
                return;
            }
            closeSent = true;
        }
        send(CLOSE, channelMessage());
    }

    private SshWriter channelMessage() throws IOException {
        SshWriter payload = new SshWriter();
        payload.writeUint32(remoteId);
        return payload;
    }

    private void send(int type, SshWriter payload) throws IOException {
        transport.sendMessage(new SshMsgUnknown(type, payload.toByteArray()));
    }

    private void waitForChange() throws IOException {
        try {
            // Caller must hold lock; an interrupt becomes InterruptedIOException.
            lock.wait();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    private class ChannelInputStream extends InputStream {

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            int count;
            long adjust;
            synchronized (lock) {
                while (received.isEmpty() && !eof && failure == null) {
                    waitForChange();
                }
                // Queued data is served even after EOF or a failure; once the queue is empty, -1
                // if EOF was seen, else the stored failure.
                if (received.isEmpty()) {
                    if (!eof) {
                        throw failure;
                    }
                    return -1;
                }
                byte[] chunk = received.getFirst();
                // With a 100-byte chunk at offset 60 and len 1,000, 40 bytes are copied and the
                // chunk is dropped.
                count = Math.min(len, chunk.length - offset);
                System.arraycopy(chunk, offset, b, off, count);
                offset += count;
                if (offset == chunk.length) {
                    received.removeFirst();
                    offset = 0;
                }
                adjust = consume(count);
            }
            adjustWindow(adjust);
            return count;
        }
    }

    private class ChannelOutputStream extends OutputStream {

        private boolean eofSent;

        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        /** Sends the bytes in order, as soon as the server's window lets it; each call is sent whole. */
        @Override
        public synchronized void write(byte[] b, int off, int len) throws IOException {
            // The stream's monitor is held across waits, so other writers queue behind this call;
            // lock.wait releases only lock.
            while (len > 0) {
                int count;
                synchronized (lock) {
                    while (remoteWindow == 0 && !closed && failure == null) {
                        waitForChange();
                    }
                    if (failure != null) {
                        throw failure;
                    }
                    if (closed) {
                        throw new IOException("Channel closed");
                    }
                    // len 100,000, window 50,000 and limit 32,768 give chunks of 32,768 and
                    // 17,232, then a wait for WINDOW_ADJUST.
                    count = (int) Math.min(len, Math.min(remoteWindow, remoteMaxPacket));
                    remoteWindow -= count;
                }
                // Sent outside lock so that pump can keep handling messages meanwhile.
                SshWriter data = channelMessage();
                data.writeString(Arrays.copyOfRange(b, off, off + count));
                send(DATA, data);
                off += count;
                len -= count;
            }
        }

        /** Sends EOF: the server sees the end of its input. */
        @Override
        public synchronized void close() throws IOException {
            // Only half-closes: reading goes on until the server closes; TransportStack.close
            // closes the channel.
            if (!eofSent && !closed) {
                eofSent = true;
                send(EOF, channelMessage());
            }
        }
    }
}
