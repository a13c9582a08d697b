/*
 * Runs an SSLEngine handshake over an SslReader and an SslWriter that share the engine, acting on
 * each handshake status in turn. Delegated tasks run on the calling thread, wraps send records
 * that carry no application data, and unwraps read records. It stops when the status is none of
 * these. onClosed closes outbound and keeps wrapping until the engine has sent its closing
 * records.
 */
package com.elrorio.b.h.tls;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;

/**
 * Drives the engine's handshake until it needs no more network traffic.
 */
class SslHandshaker {

    private final SSLEngine engine;
    private final SslReader reader;
    private final SslWriter writer;
    /**
     * A zero-length source for wraps that carry only handshake or close records.
     */
    private final ByteBuffer empty = ByteBuffer.allocate(0);
    private boolean done;

    SslHandshaker(SSLEngine engine, SslReader reader, SslWriter writer) {
        this.engine = engine;
        this.reader = reader;
        this.writer = writer;
    }

    void handshake() throws IOException {
        ByteBuffer scratch = null;
        // If either side closes before the handshake finishes, the loop ends with done still false
        // and an EOFException follows.
        while (!reader.isClosed() && !writer.isClosed()) {
            HandshakeStatus status = engine.getHandshakeStatus();
            if (status == HandshakeStatus.NEED_TASK) {
                Runnable task;
                while ((task = engine.getDelegatedTask()) != null) {
                    task.run();
                }
            } else if (status == HandshakeStatus.NEED_WRAP) {
                writer.wrap(empty);
            } else if (status == HandshakeStatus.NEED_UNWRAP || status == HandshakeStatus.NEED_UNWRAP_AGAIN) {
                // Reuses the buffer the last unwrap returned, so a buffer grown on overflow is
                // kept for later unwraps.
                scratch = reader.unwrap(scratch != null ? scratch : BufferAllocator.APPLICATION.allocate(engine));
            } else {
                done = true;
                return;
            }
        }
        if (!done) {
            throw new EOFException();
        }
    }

    void onClosed() throws IOException {
        engine.closeOutbound();
        while (!writer.isClosed() && !engine.isOutboundDone()) {
            writer.wrap(empty);
        }
    }
}
