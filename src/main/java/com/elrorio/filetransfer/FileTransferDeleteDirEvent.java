/*
 * Event holding a path and a directory string for a directory deletion; accept routes it to the
 * listener's deleteDir method.
 */
package com.elrorio.filetransfer;

public class FileTransferDeleteDirEvent extends FileTransferEvent {

    protected final String path;
    protected final String directory;

    public FileTransferDeleteDirEvent(Object source, String path, String directory) {
        super(source);
        this.path = path;
        this.directory = directory;
    }

    public void accept(FileTransferListener listener) {
        listener.deleteDir(this);
    }
}
