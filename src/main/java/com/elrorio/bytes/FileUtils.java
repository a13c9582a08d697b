/*
 * Makes sure a directory exists, creating missing parents, and throws an IOException naming the
 * path when it cannot.
 */
package com.elrorio.bytes;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    private FileUtils() {
    }

    public static void ensureDirectory(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException(dir.getPath());
        }
    }
}
