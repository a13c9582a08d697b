/*
 * Writes a remote file from a given offset through a connection, calling ensureConnected first
 * when flushTypes is set. Writes and flushes go straight to the stream the connection opens.
 */
package com.elrorio.inet.cookie;

import java.io.IOException;
import java.io.OutputStream;

public class RemoteOutputStream extends OutputStream {

    private boolean closeOnClose;

    private OutputStream stream;

    private FtpConnection connection;

    public RemoteOutputStream(FtpConnection connection, boolean flushTypes, boolean closeOnClose, String path,
                              long offset, boolean noEncoding) throws CookieException, IOException {

        this.connection = connection;
        this.closeOnClose = closeOnClose;

        if (flushTypes) {
            this.connection.ensureConnected();
        }
        stream = connection.openOutputStream(path, offset, noEncoding);
    }

    public void close() throws IOException {

        // The finally block releases the connection when closeOnClose is set, even if closing the
        // stream throws, and that exception still reaches the caller. Unlike the input side, close
        // errors here are not swallowed.
        try {
            stream.close();
        } finally {
            if (closeOnClose) connection.release();
        }
    }

    public void flush() throws IOException {

        stream.flush();
    }

    public void write(byte[] b) throws IOException {

        stream.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {

        stream.write(b, off, len);
    }

    public void write(int b) throws IOException {

        stream.write(b);
    }
}
