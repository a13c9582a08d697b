/*
 * Blocking read helpers that report an early end of an InputStream as EOFException instead of
 * returning -1.
 */
package com.elrorio.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    private StreamUtil() {
    }

    public static int readByte(InputStream is) throws IOException {
        int b = is.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    /**
     * Loops because one read may return fewer bytes than asked. A zero-length buffer returns
     * without reading, and bytes read before an EOF stay in buffer.
     */
    public static byte[] readFully(byte[] buffer, InputStream is) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int n = is.read(buffer, offset, buffer.length - offset);
            if (n < 0) {
                throw new EOFException();
            }
            offset += n;
        }
        return buffer;
    }
}
