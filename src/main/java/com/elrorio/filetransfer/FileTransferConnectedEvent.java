/*
 * Event carrying the host connected to; accept routes it to the listener's connected method.
 */
package com.elrorio.filetransfer;

public class FileTransferConnectedEvent extends FileTransferEvent {

    protected final String host;

    public FileTransferConnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public void accept(FileTransferListener listener) {
        listener.connected(this);
    }
}
