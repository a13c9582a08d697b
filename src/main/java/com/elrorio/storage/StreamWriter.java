/*
 * Writes a value of type T to a given output stream.
 */
package com.elrorio.storage;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamWriter<T> {
    void writeTo(T t, OutputStream outputStream) throws IOException;
}
