/*
 * Reads a remote file from a given offset through a connection, and when flushTypes is set it
 * first calls ensureConnected. Reads, skip and available pass straight to the stream the
 * connection opens. close() closes that stream quietly and releases the connection only when
 * closeOnClose was set.
 */
package com.elrorio.inet.cookie;

import com.elrorio.bytes.IoUtils;
import java.io.IOException;
import java.io.InputStream;

public class RemoteInputStream extends InputStream {

    private FtpConnection connection;
    private boolean closeOnClose;
    private InputStream stream;

    public RemoteInputStream(FtpConnection connection, boolean flushTypes, boolean closeOnClose, String path,
                             long offset) throws IOException, CookieException {

        this.connection = connection;
        if (flushTypes) {
            this.connection.ensureConnected();
        }
        stream = this.connection.openInputStream(path, offset);
        // closeOnClose is assigned only after the stream opens. If opening throws, no object
        // exists that could be closed.
        this.closeOnClose = closeOnClose;
    }


    public int read() throws IOException {

        return stream.read();
    }

    public int read(byte[] b) throws IOException {

        return stream.read(b);
    }

    public int read(byte[] b, int off, int len) throws IOException {

        return stream.read(b, off, len);
    }

    public void close() {

        IoUtils.closeQuietly(stream);

        if (!closeOnClose) return;

        connection.release();
    }

    public synchronized int available() throws IOException {

        return stream.available();
    }

    public synchronized long skip(long n) throws IOException {

        return stream.skip(n);
    }


}
