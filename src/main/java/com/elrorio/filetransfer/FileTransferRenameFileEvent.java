/*
 * Event carrying the old name, the new name and the directory of a rename, and passing itself to
 * the listener's renameFile method when accepted.
 */
package com.elrorio.filetransfer;

public class FileTransferRenameFileEvent extends FileTransferEvent {

    protected final String from;
    protected final String to;
    protected final String directory;

    public FileTransferRenameFileEvent(Object source, String from, String to, String directory) {
        super(source);
        this.from = from;
        this.to = to;
        this.directory = directory;
    }

    public void accept(FileTransferListener listener) {
        listener.renameFile(this);
    }
}
