/*
 * Static stream helpers: one closes a Closeable, ignoring null and any IOException; the other
 * presents any exception as an IOException, wrapping it unless it already is one.
 */
package com.elrorio.bytes;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored
        }
    }

    public static IOException toIOException(Exception e) {
        return e instanceof IOException ? (IOException) e : new IOException(e);
    }
}
