/*
 * Wraps an open file handle and a client-side file pointer: reads and writes go to the client at
 * the pointer and advance it by the bytes moved, and seek only sets it. The public constructor
 * opens the file through its SftpClient3 and keeps the handle until close.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.filesystem.OpenOption;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;

import java.io.Closeable;

/**
 * An open remote file, read and written at a file pointer.
 */
public class SftpRandomAccessFile implements Closeable {

    protected final byte[] handle;
    protected final SftpClient client;
    protected SftpFile file;
    private long pointer;

    public SftpRandomAccessFile(SftpFile file, OpenMode mode, OpenOption option) throws SftpException {
        // Opens with empty attributes; if open fails, the exception leaves no object behind.
        this(file.getFileSystem().open(file.getPath(), mode, option, new SftpFileAttributes()), file.getFileSystem());
        this.file = file;
    }

    protected SftpRandomAccessFile(byte[] handle, SftpClient client) {
        this.handle = handle;
        this.client = client;
    }

    public void seek(long position) {
        pointer = position;
    }

    /**
     * Reads up to {@code length} bytes at the file pointer; -1 at the end of the file.
     */
    public int read(byte[] buffer, int offset, int length) throws SftpException {
        byte[] data = client.read(handle, pointer, length);
        if (data == null) {
            return -1;
        }
        // The server may send fewer bytes than asked, so the count returned and the pointer
        // advance both come from data.length.
        System.arraycopy(data, 0, buffer, offset, data.length);
        pointer += data.length;
        return data.length;
    }

    public void write(byte[] buffer, int offset, int length) throws SftpException {
        byte[] data = new byte[length];
        // The slice is copied because the write request takes a whole array.
        System.arraycopy(buffer, offset, data, 0, length);
        client.write(handle, pointer, data);
        pointer += length;
    }

    public void close() throws SftpException {
        client.close(handle);
    }
}
