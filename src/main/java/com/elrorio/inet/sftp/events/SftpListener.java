package com.elrorio.inet.sftp.events;

import java.util.EventListener;

/**
 * Receives what an SFTP session did. Paths are as the caller gave them; {@code dir} is the remote
 * current directory, and {@code mode} is 0 for an upload and 1 for a download.
 */
public interface SftpListener extends EventListener {

    void connected(String host);

    void disconnected(String host);

    void changedDir(String dir);

    void createdDir(String path, String dir);

    void deletedDir(String path, String dir);

    void deletedFile(String path, String dir);

    void renamedFile(String from, String to, String dir);

    void uploaded(String name, String dir, String localPath, long bytes, long elapsed);

    void downloaded(String name, String dir, String localPath, long bytes, long elapsed, boolean aborted);

    void progress(String name, String dir, int mode, long bytes, long total);
}
