/*
 * Event describing a finished upload: the remote name, the directory, the local path, the bytes
 * sent and the elapsed clock value, passed through accept to the listener's upload method.
 */
package com.elrorio.filetransfer;

public class FileTransferUploadEvent extends FileTransferEvent {

    protected final String name;
    protected final String directory;
    protected final String localPath;
    protected final long bytes;
    protected final long elapsed;

    public FileTransferUploadEvent(Object source, String name, String directory, String localPath, long bytes, long elapsed) {
        super(source);
        this.name = name;
        this.directory = directory;
        this.localPath = localPath;
        this.bytes = bytes;
        this.elapsed = elapsed;
    }

    public void accept(FileTransferListener listener) {
        listener.upload(this);
    }
}
