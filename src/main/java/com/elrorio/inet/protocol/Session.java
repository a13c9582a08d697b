/*
 * Declares the operations of a logged-in file transfer session: connecting, querying and changing
 * remote files and directories, and moving bytes either through copy methods that report progress
 * or through streams opened at a byte offset. ClientSession implements it over request and reply
 * messages.
 */
package com.elrorio.inet.protocol;

import com.elrorio.inet.transfer.ProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A logged-in session with a transfer server.
 */
public interface Session {

    void connect() throws IOException;

    void disconnect();

    boolean isConnected();

    RemoteFile getFile(String path) throws IOException;

    List<RemoteFile> list(String path) throws IOException;

    void setLastModified(String path, long time) throws IOException;

    byte[] checksum(String path) throws IOException;

    void rename(String from, String to) throws IOException;

    void makeDirectory(String path) throws IOException;

    void delete(String path, boolean recursive) throws IOException;

    void download(String path, long offset, OutputStream out, ProgressListener listener) throws IOException;

    void upload(InputStream in, String path, long offset, ProgressListener listener) throws IOException;

    InputStream openInput(String path, long offset) throws IOException;

    OutputStream openOutput(String path, long offset) throws IOException;

    /**
     * In ClientSession this closes the whole connection, and does so only while a stream transfer
     * is open.
     */
    void abort();

    String uniqueName(String directory, String name) throws IOException;
}
