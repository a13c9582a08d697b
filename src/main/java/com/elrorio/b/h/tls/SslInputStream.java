/*
 * Plaintext input stream over an SslEngineStreams owner. Decoded bytes sit in a buffer sized by
 * BufferAllocator.APPLICATION. The buffer is refilled through unwrapVia only when fully consumed,
 * and reads copy out of it.
 */
package com.elrorio.b.h.tls;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

class SslInputStream extends InputStream {

    final SslEngineStreams owner;
    private final byte[] singleByte;
    private ByteBuffer buffer;


    SslInputStream(SslEngineStreams owner) {
        super();
        this.owner = owner;
        buffer = BufferAllocator.APPLICATION.allocate(SslEngineStreams.getEngine(owner));
        // Flipping the new buffer leaves it empty, with limit 0, so the first read triggers an
        // unwrap.
        buffer.flip();
        singleByte = new byte[1];
    }


    @Override
    public int read() throws IOException {
        int bytesRead = read(singleByte);
        // Masking with 0xff maps byte 0xFF to 255, so it is not mistaken for the -1 end-of-stream
        // value.
        return isEndOfStream(bytesRead) ? -1 : (singleByte[0] & 0xff);
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        if(SslEngineStreams.getUnwrapper(owner).isClosed()) {
            return -1;
        }


        fillBuffer();
        // Copies at most length bytes and may return fewer. It returns -1 when the unwrap decoded
        // nothing.
        return copyFromBuffer(bytes, offset, length);
    }

    @Override
    public int available() throws IOException {
        // Counts only bytes already decoded, not data waiting on the socket.
        return buffer.remaining();
    }

    @Override
    public void close() throws IOException {
        SslEngineStreams.closeInboundOf(owner);
    }


    private boolean isEndOfStream(int bytesRead) {
        return bytesRead == -1;
    }


    private void fillBuffer() throws IOException {
        if(buffer.hasRemaining()) {
            return;
        }

        // clear resets the position to zero, so unwrapBuffer keeps unwrapping until some plaintext
        // arrives.
        buffer.clear();
        buffer = SslEngineStreams.unwrapVia(owner, buffer);
    }



    private int copyFromBuffer(byte[] bytes, int offset, int length) {
        if(!buffer.hasRemaining()) {
            return -1;
        }

        int bytesToCopy = Math.min(length, buffer.remaining());
        buffer.get(bytes, offset, bytesToCopy);
        return bytesToCopy;
    }
}
