package com.elrorio.inet.filesystem;

/**
 * What opening does when the file exists or not, with its SFTP open flags.
 */
public enum OpenOption {
    OPEN(0), CREATE(0x08), TRUNCATE(0x08 | 0x10);

    public final int flags;

    OpenOption(int flags) {
        this.flags = flags;
    }
}
