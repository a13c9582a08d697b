/*
 * Downloads a queue of remote files and directories to local files, recursing through remote
 * directories and optionally checking each downloaded file's content against the remote copy.
 * call() drains the queue in order, peeking each item and removing it only after it has been fully
 * handled, so if a download throws, the failed item and everything after it stay queued. Each file
 * goes through downloadFile, which streams it over the connection obtained from the
 * FileTransferClient and fires a download event, and then through verifyDownload. Remote paths are
 * built with one format string from a directory and a name.
 */
package com.elrorio.filetransfer;

import com.elrorio.bytes.ElapsedClock;
import com.elrorio.bytes.FileUtils;
import com.elrorio.bytes.IoUtils;
import com.elrorio.storage.CountingOutputStream;
import com.elrorio.storage.RandomAccessFileOutputStream;
import com.elrorio.inet.protocol.RemoteFile;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class DownloadTask implements Callable<Void> {

    final FileTransferClient transfer;
    private final String baseDir;
    private final Queue<RemoteFile> pending;
    private final boolean verifyDownloads;
    // path format and verification failure message, stored encoded
    private static final String[] strings = new String[]{decode(""), decode("")};

    public DownloadTask(FileTransferClient transfer, String baseDir, Collection files, boolean verifyDownloads) {
        this.transfer = transfer;
        this.baseDir = baseDir;
        // Copies the collection into a new LinkedList, so draining the queue does not change the
        // caller's collection.
        this.pending = new LinkedList<>(files);
        this.verifyDownloads = verifyDownloads;
    }

    /**
     * Each character is XORed with one of five masks chosen by its index modulo 5, so index 7 uses
     * the case 2 mask of 88; the result is interned.
     */
    private static String decode(String encoded) {
        char[] data = encoded.toCharArray();
        for (int i = 0; i < data.length; i++) {
            int mask;
            switch (i % 5) {
            case 0:
                mask = 62;
                break;
            case 1:
                mask = 82;
                break;
            case 2:
                mask = 88;
                break;
            case 3:
                mask = 7;
                break;
            default:
                mask = 123;
            }
            data[i] = (char) (data[i] ^ mask);
        }
        return new String(data).intern();
    }

    @Override
    public Void call() throws Exception {
        while (!pending.isEmpty()) {
            RemoteFile file = pending.peek();
            // Top-level items are resolved through the client, while entries found inside a remote
            // directory are resolved with resolveChild.
            File download = FileTransferClient.resolveLocalFile(transfer, file.name);
            String remoteFile = String.format(strings[0], baseDir, file.name);

            if (!file.isDirectory()) {
                downloadFile(download, baseDir, file.name);
                verifyDownload(download, remoteFile);
            } else {
                downloadDirectory(download, remoteFile);
            }

            pending.remove();
        }

        return null;
    }

    private void downloadDirectory(File localDirectory, String remoteDirectory) throws Exception {
        FileUtils.ensureDirectory(localDirectory);

        // Entries are handled one at a time and subdirectories recurse depth-first, so the depth
        // of remote nesting sets the recursion depth.
        for (RemoteFile r : FileTransferClient.getConnection(transfer).list(remoteDirectory)) {
            File f = resolveChild(localDirectory, r.name);
            String remoteFile = String.format(strings[0],
                remoteDirectory, r.name);

            if (!r.isDirectory()) {
                downloadFile(f, remoteDirectory, r.name);
                verifyDownload(f, remoteFile);
            } else {
                downloadDirectory(f, remoteFile);
            }
        }
    }

    /**
     * Rejects a remote name whose canonical path leaves the local directory: under /data/dl a name
     * of ../x canonicalizes to /data/x, which lacks the prefix /data/dl/ and throws. The separator
     * is appended first so that a sibling such as /data/dl2 cannot pass the prefix test.
     */
    private static File resolveChild(File directory, String name) throws IOException {
        File child = new File(directory, name);
        String base = directory.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!child.getCanonicalPath().startsWith(base)) {
            throw new IOException("Remote file name resolves outside local directory: " + name);
        }
        return child;
    }

    private void downloadFile(File file, String remoteDirectory, String remoteFile) throws Exception {
        CountingOutputStream cos = null;
        try {
            // Writes from offset 0 of the local file; the counting wrapper supplies the byte count
            // reported in the completion event.
            cos = new CountingOutputStream(
                new RandomAccessFileOutputStream(file, 0L));
            String remoteFullPath =
                String.format(strings[0],
                    remoteDirectory, remoteFile);

            ProgressForwarder forwarder = FileTransferClient.createDownloadMonitor(transfer,
                remoteFile, remoteDirectory, 0L);

            ElapsedClock ec = new ElapsedClock();

            FileTransferClient.getConnection(transfer).download(remoteFullPath, 0L, cos, forwarder);

            // The event is fired after download returns and carries the bytes written, the elapsed
            // time and whether the client was aborted.
            FileTransferClient.fireEvent(transfer, new FileTransferDownloadEvent(transfer,
                remoteFile, remoteDirectory, file.getAbsolutePath(), cos.getCount(),
                ec.getElapsed(), FileTransferClient.isAborted(transfer)));
        } catch (IOException e) {
            // Only IOExceptions are wrapped; any other exception propagates unchanged.
            throw new TransferException(e);
        } finally {
            // Closes the stream on every path, including when the download throws.
            IoUtils.closeQuietly(cos);
        }
    }

    private void verifyDownload(File local, String remote) throws Exception {
        boolean verifyContent = verifyDownloads;

        if (!verifyContent) {
            return;
        }
        // Only reached when verification is on; a mismatch throws, which ends call() with the
        // current item still queued.
        verifyContent = transfer.compareContent(local, remote);
        if (!verifyContent) {
            throw new Exception(String.format(strings[1], local, remote));
        }
    }

}
