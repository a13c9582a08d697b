/*
 * Event holding a path and a directory string for a file deletion; accept routes it to the
 * listener's deleteFile method on the given listener.
 */
package com.elrorio.filetransfer;

public class FileTransferDeleteFileEvent extends FileTransferEvent {

    protected final String path;
    protected final String directory;

    public FileTransferDeleteFileEvent(Object source, String path, String directory) {
        super(source);
        this.path = path;
        this.directory = directory;
    }

    public void accept(FileTransferListener listener) {
        listener.deleteFile(this);
    }
}
