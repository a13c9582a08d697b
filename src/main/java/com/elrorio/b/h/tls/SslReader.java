/*
 * Feeds TLS records from an InputStream to an SSLEngine. The packets buffer stays in read mode
 * between calls. unwrap asks the engine to decode it and grows the destination on overflow. On
 * underflow it calls readPackets, which appends more stream bytes and flips the buffer back to
 * read mode.
 */
package com.elrorio.b.h.tls;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

/**
 * Reads TLS records from a stream and unwraps them through the engine.
 */
class SslReader {

    private final SSLEngine engine;
    private final InputStream in;
    private ByteBuffer packets;
    private boolean closed;

    SslReader(SSLEngine engine, InputStream in) {
        this.engine = engine;
        this.in = in;
        this.packets = BufferAllocator.PACKET.allocate(engine);
        // Flipping at once leaves the buffer in read mode with nothing to unwrap, so the first
        // unwrap underflows and reads from the stream.
        this.packets.flip();
    }

    boolean isClosed() {
        return closed;
    }

    /**
     * Unwraps into dst, reading from the stream when no whole record is buffered; returns dst
     * or a larger copy of it.
     */
    ByteBuffer unwrap(ByteBuffer dst) throws IOException {
        while (true) {
            SSLEngineResult result = engine.unwrap(packets, dst);
            switch (result.getStatus()) {
                case CLOSED:
                    closed = true;
                    return dst;
                case BUFFER_OVERFLOW:
                    // The grown copy keeps the bytes decoded so far, and the loop retries the
                    // unwrap into it.
                    dst = BufferAllocator.APPLICATION.grow(engine, dst);
                    break;
                case BUFFER_UNDERFLOW:
                    // End of stream marks the reader closed and returns what was decoded so far.
                    if (!readPackets()) {
                        closed = true;
                        return dst;
                    }
                    break;
                default:
                    return dst;
            }
        }
    }

    private boolean readPackets() throws IOException {
        // Compact moves unread bytes to the front and switches to write mode. If the buffer is
        // still full, a record larger than the buffer is pending, so the buffer grows.
        packets.compact();
        if (!packets.hasRemaining()) {
            packets = BufferAllocator.PACKET.grow(engine, packets);
        }
        int n = in.read(packets.array(), packets.arrayOffset() + packets.position(), packets.remaining());
        if (n > 0) {
            packets.position(packets.position() + n);
        }
        packets.flip();
        // A read of zero bytes still counts as open; only -1 gives false.
        return n >= 0;
    }
}
