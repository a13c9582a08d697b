package com.elrorio.filetransfer;

import com.elrorio.inet.transfer.ProgressListener;

class ProgressForwarder implements ProgressListener {

    final FileTransferClient transfer;
    private final String name;
    private final String path;
    private final int index;
    private final long totalSize;

    public ProgressForwarder(FileTransferClient transfer, String name, String path, int index, long totalSize) {
        this.transfer = transfer;
        this.name = name;
        this.path = path;
        this.index = index;
        this.totalSize = totalSize;
    }

    public void progress(long bytesTransferred) {
        FileTransferClient.fireEvent(transfer, new FileTransferProgressEvent(transfer, name, path, index, bytesTransferred,
            totalSize));
    }
}
