package com.elrorio.inet.filesystem;

/**
 * The access a file is opened for, with its SFTP open flags.
 */
public enum OpenMode {
    READ(1), WRITE(2);

    public final int flags;

    OpenMode(int flags) {
        this.flags = flags;
    }
}
