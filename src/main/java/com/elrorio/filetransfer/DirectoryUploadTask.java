/*
 * Uploads a collection of local files and directory trees through a FileTransferClient session as
 * a Callable<Void>. call works through a queue of entries against the session's current remote
 * directory. When FileTransferEvent.branchFlag is zero, directories go to uploadDirectory, which
 * creates the remote directory and recurses, and plain files go to uploadFile followed by
 * verifyUpload. Remote paths are formatted from messages[1] with a directory and a name.
 */
package com.elrorio.filetransfer;

import com.elrorio.bytes.ElapsedClock;
import com.elrorio.bytes.IoUtils;
import com.elrorio.bytes.io.CountingInputStream;
import com.elrorio.bytes.io.RandomAccessFileInputStream;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class DirectoryUploadTask implements Callable<Void> {

    /**
     * Entries still to process. call peeks at the head and removes it only after that entry is
     * finished, so when an upload or verification throws, the failing entry is still at the head.
     */
    private final Queue<File> pendingFiles;
    /**
     * Appended to each file name for the upload target. An empty string writes the file straight
     * under its own name and skips the rename.
     */
    private final String remoteSuffix;
    private final boolean verifyUploads;
    final FileTransferClient session;
    private final static String messages[] = {"", ""};

    /**
     * Copies the collection into a new LinkedList, so later changes to the caller's collection do
     * not reach the task. The collection is raw, so an element that is not a File only fails with
     * ClassCastException when call reaches it.
     */
    public DirectoryUploadTask(FileTransferClient session, Collection files, String remoteSuffix, boolean verifyUploads) {
        this.session = session;
        pendingFiles = new LinkedList<File>(files);
        this.remoteSuffix = remoteSuffix;
        this.verifyUploads = verifyUploads;
    }

    /**
     * Reads the session's current directory again for each entry, so each top-level entry goes
     * wherever the session points at that moment. Returns null once the queue is empty.
     */
    public Void call() throws Exception {
        int i = FileTransferEvent.branchFlag;
        while (!pendingFiles.isEmpty()) {
            File localPath = pendingFiles.peek();
            String remotePath = String.format(messages[1], FileTransferClient.getCurrentDirectory(session), localPath.getName());
            if (i == 0) {
                if (localPath.isDirectory()) {
                    uploadDirectory(localPath, FileTransferClient.getCurrentDirectory(session));
                    if (i != 0) {
                        uploadFile(localPath, FileTransferClient.getCurrentDirectory(session));
                        verifyUpload(localPath, remotePath);
                    }
                } else {
                    uploadFile(localPath, FileTransferClient.getCurrentDirectory(session));
                    verifyUpload(localPath, remotePath);
                }
            } else {
                verifyUpload(localPath, remotePath);
            }

            pendingFiles.remove();
            if (i != 0) {
                break;
            }

        }
        return null;
    }

    /**
     * Creates the remote counterpart of localDirectory, then visits its children in listFiles
     * order: subdirectories recurse with the new remote directory as parent, and files are
     * uploaded and verified. Example: local 'logs' holding 'a.txt' under parent P makes the
     * directory formatted from P and 'logs', then uploads a.txt into it.
     */
    private void uploadDirectory(File localDirectory, String remoteParentDirectory) throws Exception {
        int i = FileTransferEvent.branchFlag;
        String remoteDirectory = String.format(messages[1], remoteParentDirectory, localDirectory.getName());
        session.makeDir(remoteDirectory);
        // listFiles returns null when the directory cannot be listed, and files.length then throws
        // NullPointerException. An empty directory gives an empty array, so only the remote
        // directory is made.
        File files[] = localDirectory.listFiles();
        int fileCount = files.length;
        for (int index = 0; index < fileCount; index++) {
            File localPath = files[index];
            String remotePath = String.format(messages[1], remoteDirectory, localPath.getName());
            if (i == 0) {
                if (localPath.isDirectory()) {
                    uploadDirectory(localPath, remoteDirectory);
                    if (i != 0) {
                        uploadFile(localPath, remoteDirectory);
                        verifyUpload(localPath, remotePath);
                    }
                } else {
                    uploadFile(localPath, remoteDirectory);
                    verifyUpload(localPath, remotePath);
                }
            } else {
                verifyUpload(localPath, remotePath);
            }
            if (i != 0) {
                break;
            }
        }

    }

    /**
     * Streams the whole file from offset 0 to the suffixed remote name, with a progress monitor
     * sized by localPath.length(). It then fires an upload event and, if the suffix is set,
     * renames the file. An IOException becomes a TransferException; other exceptions pass through
     * unchanged.
     */
    private void uploadFile(final File localPath, final String remoteDirectory) throws Exception {
        CountingInputStream uploader = null;
        try {
            try {
                uploader = new CountingInputStream(new RandomAccessFileInputStream(localPath, 0L));

                // upload under a temporary name first when a suffix is set, then rename
                final String tmpRemote = localPath.getName() + remoteSuffix;
                // Example: 'data.csv' with suffix '.part' is first written to the path formatted
                // with 'data.csv.part'.
                String remoteTmpPath = String.format(messages[1], remoteDirectory, tmpRemote);
                ProgressForwarder monitor = FileTransferClient.createUploadMonitor(session, localPath.getName(), remoteDirectory, localPath.length());
                ElapsedClock timer = new ElapsedClock();
                FileTransferClient.getConnection(session).upload(uploader, remoteTmpPath, 0L, monitor);
                // Fired before the rename. The byte count is what the stream actually read, not
                // the length measured for the monitor.
                FileTransferClient.fireEvent(session, new FileTransferUploadEvent(session, localPath.getName(), remoteDirectory, localPath.getAbsolutePath(), uploader.getCount(), timer.getElapsed()));
                if (FileTransferEvent.branchFlag !=0) {
                }else{
                    if (remoteSuffix.length() > 0) {
                        FileTransferClient.getConnection(session).rename(remoteTmpPath, String.format(messages[1], remoteDirectory, localPath.getName()));
                    }
                }
            } catch (IOException e) {
                throw new TransferException(e);
            }
        } finally {
            // Runs even when opening the stream failed, in which case uploader is still null.
            IoUtils.closeQuietly(uploader);
        }

    }

    /**
     * With a zero branchFlag, this returns at once when verifyUploads is false. Otherwise it asks
     * the session to compare local and remote content, and throws an Exception built from
     * messages[0] with both paths when they differ.
     */
    private void verifyUpload(File localPath, String remotePath) throws Exception {
        boolean success = verifyUploads;
        if (FileTransferEvent.branchFlag == 0) {
            if (!verifyUploads){
                return;
            }else{
                success = session.compareContent(localPath, remotePath);
            }
        }
        if (!success) {
            throw new Exception (String.format(messages[0], localPath, remotePath));
        }

    }
}
