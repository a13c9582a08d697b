/*
 * Event holding a command string that was sent; accept routes it to the listener's commandSent
 * method.
 */
package com.elrorio.filetransfer;

public class FileTransferCommandEvent extends FileTransferEvent {

    protected final String command;

    public FileTransferCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public void accept(FileTransferListener listener) {
        listener.commandSent(this);
    }
}
