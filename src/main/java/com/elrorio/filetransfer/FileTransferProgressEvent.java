/*
 * Event reporting transfer progress: a file name, an absolute path, an int mode, the bytes done
 * and the total bytes. accept routes it to the listener's progress method.
 */
package com.elrorio.filetransfer;

public class FileTransferProgressEvent extends FileTransferEvent {

    private final String filename;
    private final String absolutePath;
    /**
     * Stored exactly as given; this class gives the values no meaning.
     */
    private final int mode;
    private final long bytes;
    private final long totalBytes;

    public FileTransferProgressEvent(Object source, String filename, String absolutePath, int mode, long bytes, long totalBytes) {
        super(source);
        this.filename = filename;
        this.absolutePath = absolutePath;
        this.mode = mode;
        this.bytes = bytes;
        this.totalBytes = totalBytes;
    }

    /**
     * A directory's progress: the bytes of the current file, and the transferred and total bytes of all its files.
     */
    public FileTransferProgressEvent(Object source, String filename, String absolutePath, int mode, long fileBytes, long bytes, long totalBytes) {
        this(source, filename, absolutePath, mode, bytes, totalBytes);
    }

    public String getFilename() {
        return filename;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public int getMode() {
        return mode;
    }

    public long getBytes() {
        return bytes;
    }

    /**
     * Together with getBytes this gives the fraction done, so 250 bytes of a total of 1000 is a
     * quarter.
     */
    public long getTotalBytes() {
        return totalBytes;
    }

    public void accept(FileTransferListener listener) {
        listener.progress(this);
    }
}
