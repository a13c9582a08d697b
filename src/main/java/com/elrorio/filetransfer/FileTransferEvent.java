package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * An event of a file transfer client; it hands itself to the listener method of its kind.
 */
public abstract class FileTransferEvent extends EventObject {

    public static int branchFlag;

    protected FileTransferEvent(Object source) {
        super(source);
    }

    public abstract void accept(FileTransferListener listener);
}
