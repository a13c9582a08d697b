/*
 * Reads and writes one value of type T, plus readability and writability checks.
 */
package com.elrorio.storage;

import java.io.IOException;

public interface Storage<T> {
    boolean isWritable();

    boolean isReadable();

    void write(T t) throws IOException;

    T read() throws IOException;
}
