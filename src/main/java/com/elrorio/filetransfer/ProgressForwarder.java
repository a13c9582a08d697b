/*
 * Turns transfer progress callbacks into progress events on a FileTransferClient; each call fires
 * a new event carrying the name, directory, mode and total size fixed at construction plus the
 * latest byte count.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.transfer.ProgressListener;

class ProgressForwarder implements ProgressListener {

    final FileTransferClient transfer;
    private final String name;
    private final String directory;
    private final int mode;
    private final long totalSize;

    public ProgressForwarder(FileTransferClient transfer, String name, String directory, int mode, long totalSize) {
        this.transfer = transfer;
        this.name = name;
        this.directory = directory;
        this.mode = mode;
        this.totalSize = totalSize;
    }

    public void progress(long bytesTransferred) {
        FileTransferClient.fireEvent(transfer, new FileTransferProgressEvent(transfer, name, directory, mode, bytesTransferred,
            totalSize));
    }
}
