package com.elrorio.inet.filesystem;

/**
 * A file of a file system, local or remote.
 */
public interface FileSystemFile {

    String getPath();

    boolean getSymbolicLink();
}
