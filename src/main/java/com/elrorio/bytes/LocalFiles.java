/*
 * Resolves a file to its canonical form, which can throw IOException from the file system.
 */
package com.elrorio.bytes;

import java.io.File;
import java.io.IOException;

public class LocalFiles {

    private LocalFiles() {
    }

    public static File normalize(File file) throws IOException {
        return file.getCanonicalFile();
    }
}
