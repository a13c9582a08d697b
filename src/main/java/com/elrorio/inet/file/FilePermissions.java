package com.elrorio.inet.file;

import com.elrorio.inet.filesystem.FileSystemFile;

/**
 * The POSIX permission bits of a file, and the file they belong to.
 */
public class FilePermissions {

    private final int mode;
    private final FileSystemFile details;

    public FilePermissions(int mode, FileSystemFile details) {
        this.mode = mode;
        this.details = details;
    }

    public FileSystemFile getDetails() {
        return details;
    }

    /**
     * The bits as "rwxr-xr-x".
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int bit = 8; bit >= 0; bit--) {
            text.append((mode & (1 << bit)) == 0 ? '-' : "xwr".charAt(bit % 3));
        }
        return text.toString();
    }
}
