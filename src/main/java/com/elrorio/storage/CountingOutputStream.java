/*
 * Wraps another output stream, forwarding every write to it and keeping a running total of the
 * bytes written, while flush and close pass straight through to the wrapped stream.
 */
package com.elrorio.storage;

import com.elrorio.bytes.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {

    private final OutputStream out;

    /**
     * Bytes forwarded so far; close does not reset it, and it is a plain field with no
     * synchronization.
     */
    private long count;

    private static final String[] labels = {"", "", ""};

    public CountingOutputStream(OutputStream out) {
        Preconditions.checkNotNull(out);

        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);

        count++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);

        // Adds len only after the delegate returns, so a write that throws leaves the count
        // unchanged; e.g. write(buf, 4, 10) adds 10.
        count += len;
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    public long getCount() {
        return count;
    }

    @Override
    public String toString() {
        return labels[2] + out + labels[1] + count + labels[0] + super.toString();
    }
}
