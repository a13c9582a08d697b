/*
 * Plaintext output stream over an SslEngineStreams owner. Each write is cut into chunks no larger
 * than the buffer, and each chunk is wrapped through wrapVia before the next is copied. An
 * IOException is raised if the writer is closed at the start, or closes while input remains.
 */
package com.elrorio.b.h.tls;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

class SslOutputStream extends OutputStream {

    private final byte[] singleByte;
    private final ByteBuffer buffer;
    final SslEngineStreams owner;



    SslOutputStream(SslEngineStreams owner) {
        super();
        this.owner = owner;
        buffer = BufferAllocator.APPLICATION.allocate(SslEngineStreams.getEngine(owner));
        singleByte = new byte[1];
    }



    @Override
    public void write(int b) throws IOException {
        // The cast keeps the low 8 bits, as the OutputStream contract requires.
        singleByte[0] = (byte) b;
        write(singleByte);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        checkOpen();

        while(length > 0) {
            fillBuffer(bytes, offset, length);
            // remaining() still equals the bytes just copied, so length and offset are advanced
            // before the flush consumes the buffer. For example, with capacity 16384 and length
            // 20000, the first pass copies 16384 bytes and leaves 3616 for the second.
            length -= buffer.remaining();
            offset += buffer.remaining();

            flushBuffer();
            checkOpenWhilePending(length);
        }
    }

    @Override
    public void close() throws IOException {
        // Closes only the engine's outbound side and does not flush the raw stream.
        SslEngineStreams.closeOutboundOf(owner);
    }


    private void flushBuffer() throws IOException {
        SslEngineStreams.wrapVia(owner, buffer);
    }


    private void checkOpen() throws IOException {
        if(SslEngineStreams.getWrapper(owner).isClosed()) {
            throw new IOException(message);
        }
    }

    private void fillBuffer(byte[] bytes, int offset, int length) {
        buffer.clear();
        // The chunk is capped by the buffer's capacity, so large arrays take several passes.
        int bytesToWrite = Math.min(length, buffer.capacity());
        buffer.put(bytes, offset, bytesToWrite);
        buffer.flip();
    }




    // Fails when the writer closed while data is still pending.
    private void checkOpenWhilePending(int length) throws IOException {
        if(!SslEngineStreams.getWrapper(owner).isClosed()) {
            return;
        }

        // A writer that closes exactly as the last chunk is sent does not fail, because nothing is
        // pending.
        if(length > 0) {
            throw new IOException(message);
        }
    }

    private static final String message = decode("");

    // Reverses the XOR masking of the stored literal.
    private static String decode(String encoded) {
        int[] key = {62, 106, 6, 110, 84};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
}
