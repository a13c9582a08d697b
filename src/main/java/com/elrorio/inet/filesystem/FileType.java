package com.elrorio.inet.filesystem;

/**
 * Kinds of file, in the order of their SFTP type codes (1 to 5).
 */
public enum FileType {
    REGULAR, DIRECTORY, SYMLINK, SPECIAL, UNKNOWN
}
