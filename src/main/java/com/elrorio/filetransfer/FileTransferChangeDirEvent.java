/*
 * Event naming the directory changed to. accept dispatches it to the listener's changeDir method,
 * so callers need no type checks.
 */
package com.elrorio.filetransfer;

public class FileTransferChangeDirEvent extends FileTransferEvent {

    protected final String directory;

    public FileTransferChangeDirEvent(Object source, String directory) {
        super(source);
        this.directory = directory;
    }

    public void accept(FileTransferListener listener) {
        listener.changeDir(this);
    }
}
