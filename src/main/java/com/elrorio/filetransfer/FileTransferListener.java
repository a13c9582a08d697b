/*
 * Visitor-style callback interface with one method per kind of file transfer event. Each event
 * class shown calls its matching method from accept, so an implementation has to provide all
 * twelve methods, even for events it ignores.
 */
package com.elrorio.filetransfer;

import java.util.EventListener;

/**
 * Receives the events of a {@link FileTransferApi} client.
 */
public interface FileTransferListener extends EventListener {

    void commandSent(FileTransferCommandEvent event);

    void responseReceived(FileTransferResponseEvent event);

    void connected(FileTransferConnectedEvent event);

    void disconnected(FileTransferDisconnectedEvent event);

    void changeDir(FileTransferChangeDirEvent event);

    void createDir(FileTransferCreateDirEvent event);

    void deleteDir(FileTransferDeleteDirEvent event);

    void renameFile(FileTransferRenameFileEvent event);

    void deleteFile(FileTransferDeleteFileEvent event);

    void upload(FileTransferUploadEvent event);

    void download(FileTransferDownloadEvent event);

    void progress(FileTransferProgressEvent event);
}
