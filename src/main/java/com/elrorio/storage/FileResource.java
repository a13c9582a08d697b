/*
 * Adapts a java.io.File to the StreamResource contract: readability and writability come from the
 * file's current permission checks, and each open call creates a fresh file stream.
 */
package com.elrorio.storage;

import com.elrorio.bytes.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileResource implements StreamResource {

    private static final String prefix = "";

    protected final File file;

    public FileResource(File file) {
        Preconditions.checkNotNull(file);

        this.file = file;
    }

    public FileResource(String path) {
        // The path is wrapped in a File without checking that it exists; a missing file only fails
        // later, when it is opened.
        this(new File(path));
    }

    public boolean isWritable() {
        return file.canWrite();
    }

    public boolean isReadable() {
        return file.canRead();
    }

    public InputStream openInput() throws IOException {
        return new FileInputStream(file);
    }

    public OutputStream openOutput() throws IOException {
        // FileOutputStream creates the file or truncates an existing one, so prior content is gone
        // once this returns.
        return new FileOutputStream(file);
    }

    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return prefix + file + ("");
    }
}
