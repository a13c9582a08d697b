/*
 * Reads a value of type T from an input stream.
 */
package com.elrorio.storage;

import java.io.IOException;
import java.io.InputStream;

public interface StreamParser<T> {
    T parse(InputStream inputStream) throws IOException;
}
