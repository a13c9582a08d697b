/*
 * Wraps the input stream opened on a data channel so that every read, skip and mark call passes
 * straight through, while closing also ends the transfer. The constructor opens the stream at
 * once. close() then closes it, releases the channel and asks the session to finish the transfer,
 * in that order.
 */
package com.elrorio.inet.cookie;

import com.elrorio.bytes.IoUtils;
import java.io.IOException;
import java.io.InputStream;

class ConnectionInputStream extends InputStream {

    private final FtpSession session;
    private final DataChannel channel;
    private final InputStream stream;

    public ConnectionInputStream(FtpSession session, DataChannel channel) throws CookieException {

        this.session = session;
        this.channel = channel;
        // The stream is opened in the constructor, so the channel must already be ready for
        // reading when this object is built.
        stream = this.channel.openInputStream();
    }

    public int available() throws IOException {

        return stream.available();
    }

    public int read() throws IOException {

        return stream.read();
    }

    public void close() {

        // The stream is closed quietly so that the channel release and the transfer finish below
        // still run if closing the stream fails.
        IoUtils.closeQuietly(stream);
        channel.release();
        try {
            session.finishTransfer();
        } catch (CookieException e) {
            // failures while finishing the transfer are ignored on close
        }
    }

    public void reset() throws IOException {

        stream.reset();
    }

    public boolean markSupported() {

        return stream.markSupported();
    }

    public void mark(int i) {

        stream.mark(i);
    }

    public long skip(long l) throws IOException {

        return stream.skip(l);
    }

    public int read(byte[] b) throws IOException {

        return stream.read(b);
    }

    public int read(byte[] b, int off, int len) throws IOException {

        return stream.read(b, off, len);
    }
}
