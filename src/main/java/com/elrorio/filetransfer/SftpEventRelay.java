/*
 * Adapts SFTP session callbacks to the file transfer listener model. Each callback builds the
 * matching event, with the owning transfer as its source and the callback's arguments passed
 * unchanged. fire then hands that one event to each listener registered on the transfer, on the
 * thread that made the callback.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.sftp.events.SftpListener;

/**
 * Hands what the SFTP session did to the listeners of its {@link SftpTransfer}, as file transfer events.
 */
class SftpEventRelay implements SftpListener {

    private final SftpTransfer transfer;

    SftpEventRelay(SftpTransfer transfer) {
        this.transfer = transfer;
    }

    private void fire(FileTransferEvent event) {
        // Walks an array snapshot of the listeners, so a listener that registers or removes
        // listeners while handling the event does not disturb this loop.
        for (Object listener : SftpTransfer.getTransferListeners(transfer).toArray()) {
            event.accept((FileTransferListener) listener);
        }
    }

    public void connected(String host) {
        fire(new FileTransferConnectedEvent(transfer, host));
    }

    public void disconnected(String host) {
        fire(new FileTransferDisconnectedEvent(transfer, host));
    }

    public void changedDir(String dir) {
        fire(new FileTransferChangeDirEvent(transfer, dir));
    }

    public void createdDir(String path, String dir) {
        fire(new FileTransferCreateDirEvent(transfer, path, dir));
    }

    public void deletedDir(String path, String dir) {
        fire(new FileTransferDeleteDirEvent(transfer, path, dir));
    }

    public void deletedFile(String path, String dir) {
        fire(new FileTransferDeleteFileEvent(transfer, path, dir));
    }

    public void renamedFile(String from, String to, String dir) {
        fire(new FileTransferRenameFileEvent(transfer, from, to, dir));
    }

    public void uploaded(String name, String dir, String localPath, long bytes, long elapsed) {
        fire(new FileTransferUploadEvent(transfer, name, dir, localPath, bytes, elapsed));
    }

    public void downloaded(String name, String dir, String localPath, long bytes, long elapsed, boolean aborted) {
        fire(new FileTransferDownloadEvent(transfer, name, dir, localPath, bytes, elapsed, aborted));
    }

    /**
     * The mode and both byte counts pass through untouched; no percentage is worked out here.
     */
    public void progress(String name, String dir, int mode, long bytes, long total) {
        fire(new FileTransferProgressEvent(transfer, name, dir, mode, bytes, total));
    }
}
