/*
 * Source and sink of byte streams with readability and writability checks; PropertiesStorage
 * closes each stream it opens from one.
 */
package com.elrorio.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamResource {
    boolean isWritable();

    boolean isReadable();

    InputStream openInput() throws IOException;

    OutputStream openOutput() throws IOException;
}
