/*
 * Output counterpart of the connection input stream. Writes and flushes go straight to the stream
 * opened on the data channel, and close() closes that stream quietly, releases the channel and
 * then finishes the transfer on the session.
 */
package com.elrorio.inet.cookie;

import com.elrorio.bytes.IoUtils;
import java.io.IOException;
import java.io.OutputStream;

final class ConnectionOutputStream extends OutputStream {

    private final FtpSession session;
    private final DataChannel channel;
    private final OutputStream stream;

    public ConnectionOutputStream(FtpSession session, DataChannel channel) throws CookieException {

        this.session = session;
        this.channel = channel;
        stream = this.channel.openOutputStream();
    }

    public void close() throws IOException {

        IoUtils.closeQuietly(stream);

        channel.release();
        try {
            session.finishTransfer();
        } catch (CookieException e) {
            // Unlike the input side, a failure to finish the transfer reaches the caller. It is
            // converted to an IOException because close() may only throw that.
            throw IoUtils.toIOException(e);
        }
    }

    public void flush() throws IOException {

        stream.flush();
    }

    public void write(int i) throws IOException {

        stream.write(i);
    }

    public void write(byte[] b) throws IOException {

        stream.write(b);
    }

    public void write(byte[] b, int offset, int length) throws IOException {

        stream.write(b, offset, length);
    }
}
