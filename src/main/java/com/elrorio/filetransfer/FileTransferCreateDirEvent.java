/*
 * Event holding a path and a directory string for a directory creation; accept routes it to the
 * listener's createDir method.
 */
package com.elrorio.filetransfer;

public class FileTransferCreateDirEvent extends FileTransferEvent {

    protected final String path;
    protected final String directory;

    public FileTransferCreateDirEvent(Object source, String path, String directory) {
        super(source);
        this.path = path;
        this.directory = directory;
    }

    public void accept(FileTransferListener listener) {
        listener.createDir(this);
    }
}
