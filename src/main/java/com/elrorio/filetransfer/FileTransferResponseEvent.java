/*
 * Event carrying one text reply from the server, passed to the listener's responseReceived method.
 */
package com.elrorio.filetransfer;

public class FileTransferResponseEvent extends FileTransferEvent {

    protected final String response;

    public FileTransferResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public void accept(FileTransferListener listener) {
        listener.responseReceived(this);
    }
}
