/*
 * Wraps an input stream and counts the bytes actually read through it.
 */
package com.elrorio.bytes.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends FilterInputStream {

    private long count;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // End of stream, returned as -1, is not counted.
        if (b >= 0) {
            count++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        // A result of zero or -1 adds nothing. FilterInputStream routes read(byte[]) through this
        // method, so those reads are counted too.
        if (n > 0) {
            count += n;
        }
        return n;
    }

    public long getCount() {
        return count;
    }
}
