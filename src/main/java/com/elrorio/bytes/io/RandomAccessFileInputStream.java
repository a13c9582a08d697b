package com.elrorio.bytes.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a local file from an offset.
 */
public class RandomAccessFileInputStream extends FileInputStream {

    public RandomAccessFileInputStream(File file, long offset) throws IOException {
        super(file);
        getChannel().position(offset);
    }
}
