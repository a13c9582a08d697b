/*
 * Speaks the transfer protocol as a client over one connection. connect writes the security mode
 * byte, opens the message channel and logs in. Every later operation sends one request and takes
 * its reply through call, send and receive, which log each message and turn an ERROR reply into an
 * IOException. Replies are matched only by their order, so only one request may be outstanding at
 * a time. A stream from openInput or openOutput holds the channel until it is closed, and the
 * transferring flag it sets is what abort reads.
 */
package com.elrorio.inet.protocol.client;

import com.elrorio.bytes.net.Channel;
import com.elrorio.bytes.net.Connection;
import com.elrorio.bytes.net.ConnectionSettings;
import com.elrorio.inet.protocol.RemoteFile;
import com.elrorio.inet.protocol.Session;
import com.elrorio.inet.protocol.messages.Message;
import com.elrorio.inet.transfer.ProgressListener;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The client side of the transfer protocol. The connection opens with one byte, the security
 * mode; then each request gets one reply, OK, ENTRY or ERROR. A listing answers with ENTRY
 * messages closed by OK; a download with DATA messages closed by END; an upload sends DATA
 * messages closed by END, which the server answers.
 */
public class ClientSession implements Session {

    private final SessionConfig config;
    private final ConnectionSettings settings;
    private Connection connection;
    private Channel<Message> channel;
    /**
     * Volatile so that abort, called from another thread, sees a transfer start or end.
     */
    private volatile boolean transferring;

    public ClientSession(SessionConfig config, ConnectionSettings settings) {
        this.config = config;
        this.settings = settings;
    }

    public void connect() throws IOException {
        connection = config.connectionFactory.connect(settings);
        try {
            // The mode byte goes out on the bare connection before the channel exists, so it comes
            // before any TLS handshake the channel factory starts.
            connection.writeByte((byte) config.securityMode);
            connection.flush();
            channel = config.channelFactory.open(connection, config.codec);
            // LOGIN carries the user as text, the protocol version as its number and the password
            // as UTF-8 data; an ERROR reply throws here.
            call(new Message(Message.LOGIN, new String[]{config.credentials.user}, new long[]{config.version},
                    config.credentials.password.getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            // A failed handshake or a refused login closes the connection before the exception
            // goes on.
            connection.close();
            throw e;
        }
    }

    public void disconnect() {
        if (connection != null) {
            connection.close();
        }
    }

    public boolean isConnected() {
        return connection != null && !connection.isClosed();
    }

    public RemoteFile getFile(String path) throws IOException {
        return new RemoteFile(call(new Message(Message.STAT, path)));
    }

    public List<RemoteFile> list(String path) throws IOException {
        send(new Message(Message.LIST, path));
        List<RemoteFile> files = new ArrayList<RemoteFile>();
        // Each ENTRY becomes one file, and the first other reply, normally OK, ends the listing;
        // an ERROR partway through throws from receive.
        for (Message reply = receive(); reply.type == Message.ENTRY; reply = receive()) {
            files.add(new RemoteFile(reply));
        }
        return files;
    }

    public void setLastModified(String path, long time) throws IOException {
        call(new Message(Message.SET_TIME, path, time));
    }

    public byte[] checksum(String path) throws IOException {
        return call(new Message(Message.CHECKSUM, path)).data;
    }

    public void rename(String from, String to) throws IOException {
        call(new Message(Message.RENAME, from, to));
    }

    public void makeDirectory(String path) throws IOException {
        call(new Message(Message.MAKE_DIRECTORY, path));
    }

    public void delete(String path, boolean recursive) throws IOException {
        call(new Message(Message.DELETE, path, recursive ? 1 : 0));
    }

    public String uniqueName(String directory, String name) throws IOException {
        return call(new Message(Message.UNIQUE_NAME, directory, name)).text[0];
    }

    public void download(String path, long offset, OutputStream out, ProgressListener listener) throws IOException {
        InputStream in = openInput(path, offset);
        copy(in, out, listener);
        in.close();
    }

    public void upload(InputStream in, String path, long offset, ProgressListener listener) throws IOException {
        OutputStream out = openOutput(path, offset);
        copy(in, out, listener);
        out.close();
    }

    public InputStream openInput(String path, long offset) throws IOException {
        // The DOWNLOAD reply comes before any DATA, so an error such as a missing file throws here
        // and not from the stream.
        call(new Message(Message.DOWNLOAD, path, offset));
        transferring = true;
        return new InputStream() {
            private byte[] data = new byte[0];
            private int position;

            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
            }

            public int read(byte[] buffer, int offset, int length) throws IOException {
                // Loops past empty messages. END sets transferring to false, and once its data is
                // used up reads return -1; for example, DATA of 3 bytes followed by an empty END
                // gives one read of 3, then -1.
                while (position == data.length) {
                    if (!transferring) {
                        return -1;
                    }
                    Message reply = receive();
                    transferring = reply.type != Message.END;
                    data = reply.data;
                    position = 0;
                }
                int n = Math.min(length, data.length - position);
                System.arraycopy(data, position, buffer, offset, n);
                position += n;
                return n;
            }

            public void close() throws IOException {
                // Draining up to END keeps the channel in step for the next request. Each read
                // moves position to the end of the current message, which discards the rest of it.
                while (read() != -1) {
                    position = data.length;
                }
            }
        };
    }

    public OutputStream openOutput(String path, long offset) throws IOException {
        call(new Message(Message.UPLOAD, path, offset));
        transferring = true;
        // The buffer collects bytes up to bufferSize before they leave as a DATA message; a write
        // at least that large goes straight through as one message.
        return new BufferedOutputStream(new OutputStream() {
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            public void write(byte[] buffer, int offset, int length) throws IOException {
                send(new Message(Message.DATA, Arrays.copyOfRange(buffer, offset, offset + length)));
            }

            public void close() throws IOException {
                // Closing flushes the buffer first, then sends END and waits for the reply, so an
                // error on the server side shows up at close.
                transferring = false;
                call(new Message(Message.END));
            }
        }, config.bufferSize);
    }

    public void abort() {
        // Outside an open stream transfer, abort does nothing.
        if (transferring) {
            disconnect();
        }
    }

    private void copy(InputStream in, OutputStream out, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[config.bufferSize];
        long total = 0;
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            total += n;
            // The listener gets the running byte count; for example, three full reads of a
            // 4096-byte buffer report 4096, 8192 and 12288.
            listener.progress(total);
        }
    }

    private Message call(Message request) throws IOException {
        send(request);
        return receive();
    }

    private void send(Message message) throws IOException {
        config.logger.fine("> " + message);
        channel.send(message);
    }

    private Message receive() throws IOException {
        Message message = channel.receive();
        config.logger.fine("< " + message);
        if (message.type == Message.ERROR) {
            // The first text of the error reply becomes the exception message; the reply has
            // already been logged just above.
            throw new IOException(message.text[0]);
        }
        return message;
    }
}
