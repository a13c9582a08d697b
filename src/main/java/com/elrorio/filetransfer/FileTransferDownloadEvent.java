/*
 * Event describing a download: the remote name and directory, the local path, a byte count, an
 * elapsed time and whether the download was aborted. accept routes it to the listener's download
 * method, and every field is fixed at construction.
 */
package com.elrorio.filetransfer;

public class FileTransferDownloadEvent extends FileTransferEvent {

    protected final String name;
    protected final String directory;
    protected final String localPath;
    protected final long bytes;
    protected final long elapsed;
    protected final boolean aborted;

    public FileTransferDownloadEvent(Object source, String name, String directory, String localPath, long bytes, long elapsed, boolean aborted) {
        super(source);
        this.name = name;
        this.directory = directory;
        this.localPath = localPath;
        this.bytes = bytes;
        this.elapsed = elapsed;
        this.aborted = aborted;
    }

    public void accept(FileTransferListener listener) {
        listener.download(this);
    }
}
