/*
 * Turns a Connection into blocking streams, optionally routes them through an SSLEngine, and
 * buffers both sides so MessageCodec can write and read whole messages. send flushes after each
 * message so that a request is on the wire before the caller waits for its reply.
 */
package com.elrorio.inet.protocol.messages;

import com.elrorio.b.h.tls.SslEngineStreams;
import com.elrorio.bytes.net.Channel;
import com.elrorio.bytes.net.Connection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLEngine;

/**
 * Messages over a connection, through TLS when an engine is given.
 */
public class MessageChannel implements Channel<Message> {

    private final Connection connection;
    private final MessageCodec codec;
    private final InputStream in;
    private final OutputStream out;

    public MessageChannel(final Connection connection, MessageCodec codec, SSLEngine engine) {
        this.connection = connection;
        this.codec = codec;
        // Plain stream views of the connection; reads, writes and flush pass straight through, so
        // the layers above see the connection's bytes unchanged.
        InputStream input = new InputStream() {
            public int read() throws IOException {
                return connection.readByte();
            }

            public int read(byte[] buffer, int offset, int length) throws IOException {
                return connection.readBytes(buffer, offset, length);
            }
        };
        OutputStream output = new OutputStream() {
            public void write(int b) throws IOException {
                connection.writeByte((byte) b);
            }

            public void write(byte[] buffer, int offset, int length) throws IOException {
                connection.writeBytes(buffer, offset, length);
            }

            public void flush() throws IOException {
                connection.flush();
            }
        };
        // With an engine, the buffered streams below wrap the TLS streams, so the codec sees
        // plaintext while the connection carries encrypted records.
        if (engine != null) {
            SslEngineStreams streams = new SslEngineStreams(engine, input, output);
            input = streams.getInputStream();
            output = streams.getOutputStream();
        }
        in = new BufferedInputStream(input);
        out = new BufferedOutputStream(output);
    }

    public void send(Message message) throws IOException {
        codec.write(message, out);
        // Without this flush the message could stay in the BufferedOutputStream, and the reply the
        // caller then waits for would never come.
        out.flush();
    }

    public Message receive() throws IOException {
        return codec.read(in);
    }

    public void close() {
        connection.close();
    }
}
