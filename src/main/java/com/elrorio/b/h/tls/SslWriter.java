/*
 * Encrypts data through an SSLEngine into one reusable packet buffer and writes each wrapped
 * record to an OutputStream, flushing after every wrap.
 */
package com.elrorio.b.h.tls;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

/**
 * Wraps application data through the engine and writes the TLS records to a stream.
 */
class SslWriter {

    private final SSLEngine engine;
    private final OutputStream out;
    private ByteBuffer packets;
    private boolean closed;

    SslWriter(SSLEngine engine, OutputStream out) {
        this.engine = engine;
        this.out = out;
        this.packets = BufferAllocator.PACKET.allocate(engine);
    }

    boolean isClosed() {
        return closed;
    }

    void wrap(ByteBuffer src) throws IOException {
        while (true) {
            // Clearing before each attempt makes every wrap, including a retry after growing,
            // write from position zero.
            packets.clear();
            SSLEngineResult result = engine.wrap(src, packets);
            // On overflow the buffer grows by one packet size and the wrap is tried again; nothing
            // is written for the failed attempt.
            if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                packets = BufferAllocator.PACKET.grow(engine, packets);
                continue;
            }
            out.write(packets.array(), packets.arrayOffset(), packets.position());
            out.flush();
            // Closed is set when the engine reports CLOSED, and that last record has already been
            // written.
            closed = result.getStatus() == SSLEngineResult.Status.CLOSED;
            return;
        }
    }
}
