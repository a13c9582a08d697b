/*
 * Downloads a list of queued remote entries over one connection, on its own thread, and reports
 * progress to the queue held by the shared settings. The constructor builds the protocol object
 * through TransferFactory, applies site and settings options, connects, and registers every queued
 * entry. run then walks the queue in order, asks canTransfer whether each entry may go ahead, and
 * downloads single files or whole directories. markDone and markAllDone add names to
 * completedNames and interrupt the active transfer so that run skips those names. progress
 * receives byte counts from the transfer and sums them per file for directories; the other
 * listener methods do nothing.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.SftpTransfer;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * Runs as a Thread and also listens to its own transfer object; run relies on the connection that
 * the constructor has already opened.
 */
public class TransferWorker extends Thread implements FileTransferListener {

    /**
     * Protocol connection from TransferFactory; it stays null if the factory throws in the
     * constructor.
     */
    private com.elrorio.filetransfer.FileTransferApi transfer = null;
    /**
     * Entries to download, read by index in run and markAllDone; the constructor swaps in an empty
     * Vector when the factory fails.
     */
    private Vector queue = null;
    private boolean running = false;
    private TransferManager controller = null;
    private boolean active = true;
    /**
     * Entry that run is working on, read by markDone, canTransfer and progress.
     */
    private FileEntry current = null;
    /**
     * List passed to TransferManager.isInList; only entries found in it make canTransfer ask the
     * user.
     */
    private Vector skipList = null;
    /**
     * Names that run must pass over; markDone and markAllDone add to it without duplicates.
     */
    private Vector completedNames = null;
    /**
     * Thread count taken from the controller for the directory download in progress.
     */
    private int slot = 0;
    private BufferedLogStream progressDisplay = null;
    /**
     * Total size per file of the current directory, keyed by absolute path plus file name, with
     * Long values; run clears it before each queue entry.
     */
    Hashtable totalBytes = new Hashtable();
    /**
     * Bytes done per file under the same keys as totalBytes, overwritten by every progress event.
     */
    Hashtable transferredBytes = new Hashtable();

    public TransferWorker(TransferManager owner, TransferManager controller, Vector queue, Vector skipList) {
        this.owner = owner;
        this.controller = controller;
        this.queue = queue;
        this.skipList = skipList;
        completedNames = new Vector();
        SiteTreeNode site = TransferManager.getSettings(controller).getSiteNode();

        // TransferFactory.sslEnabled is static, so this assignment, and sslForced below, also
        // reach every later create call.
        if (!TransferManager.getSettings(controller).isSslEnabled()) {
            TransferFactory.sslEnabled = TransferManager.getSettings(controller).isSslEnabled();
        }

        if (TransferManager.getSettings(controller).isSslForced()) {
            TransferFactory.sslForced = true;
        }

        try {
            // A failure here leaves transfer null, and the catch below ends set-up before any
            // option is applied.
            transfer = TransferFactory.create(site);

            transfer.setDebug(true);

            // Each queued entry is registered with the settings queue as a TransferEntry that
            // holds a reference to this worker.
            for (int i = 0; i < queue.size(); i++) {
                TransferManager.getSettings(controller).getQueue().addTransfer(new TransferEntry((FileEntry) queue.get(i), this));
            }

        } catch (Exception e) {
            e.printStackTrace();
            running = false;
            controller.transferFailed();
            this.queue = new Vector(); // nothing to fetch: the run ends at once
            return;
        }

        transfer.addListener(this);
        transfer.setLogStream(TransferManager.getSettings(controller).getConsole().getStream());

        transfer.setHostname(site.getHost());
        transfer.setUsername(site.getUsername());
        transfer.setPassword(site.getPassword());
        transfer.setPort(site.getPort());
        transfer.setTimeout(site.getTimeout());

        String lineEnding = TransferManager.getSettings(controller).getLineEndingMode();
        // Line endings are set only when the site directory is non-null and starts with table
        // entry 5; the transfer is then cast to SftpTransfer.
        boolean lineEndingApplies = site.getDirectory() != null && site.getDirectory().startsWith(STRINGS[5]);
        if (lineEndingApplies) {
            if (!lineEnding.equals("")) {
                // An empty mode, or one matching none of entries 3, 7 and 2, leaves the line
                // terminator unchanged.
                if (lineEnding.equalsIgnoreCase(STRINGS[3])) {
                    ((SftpTransfer) transfer).setLineTerminator("\n");
                } else if (lineEnding.equalsIgnoreCase(STRINGS[7])) {
                    ((SftpTransfer) transfer).setLineTerminator(STRINGS[4]);
                } else if (lineEnding.equalsIgnoreCase(STRINGS[2])) {
                    ((SftpTransfer) transfer).setLineTerminator("\r");
                }
            }
        }

        if (TransferManager.getSettings(controller).getBufferSize() != 0) {

            transfer.setTimeout(TransferManager.getSettings(controller).getBufferSize());
        }

        // Proxy host, authentication and type are set only for sites where isExpanded is true, all
        // taken from fields of the site node.
        if (site.isExpanded()) {

            transfer.setProxyHost(site.getRemark(), site.getTimeout());

            transfer.setProxyAuthentication(site.getLabel(), site.getIcon());

            transfer.setProxyType(site.getEncoding());
        }

        String type = site.getDirectory();
        boolean passiveApplies = false;

        if (type != null) {
            String compare = type.toLowerCase();

            // Lower-casing makes the prefix test case-insensitive; entry 10 is also compared with
            // the protocol name further down.
            passiveApplies = compare.startsWith(STRINGS[10]);
        }

        // Extended mode is set only on FtpTransfer or FtpsTransfer instances; any other transfer
        // type is left as it is.
        if (TransferManager.getSettings(controller).isExtendedModeEnabled() && passiveApplies) {
            if (transfer instanceof FtpTransfer) {
                ((FtpTransfer) transfer).setExtendedMode(true);
            } else if (transfer instanceof FtpsTransfer) {
                ((FtpsTransfer) transfer).setExtendedMode(true);
            }
        }

        String remoteDir = TransferManager.getSettings(controller).getNetworkInterface();

        // Connecting and everything after it share one try, so a failure in connect skips the
        // mode, init-command and certificate steps and goes straight to transferFailed.
        try {
            if (remoteDir != null) {
                transfer.setLocalAddress(TransferManager.getSettings(controller).getNetworkInterface());
            }

            transfer.connect();

            transfer.setAuto(false);

            // The remoteDir variable is reused to hold the setting named by entry 9; its trimmed
            // value selects ASCII for entry 1 or binary for entry 8, and any other value keeps the
            // default mode.
            remoteDir = TransferManager.getSettings(controller).getSetting(STRINGS[9]);

            if (remoteDir != null) {
                if (remoteDir.trim().equals(STRINGS[1])) {
                    transfer.setAscii();
                } else if (remoteDir.trim().equals(STRINGS[8])) {
                    transfer.setBinary();
                }
            }

            running = true;

            if (running) {
                // The init command goes only to protocols whose name matches entry 6 (cast to
                // FtpsTransfer) or entry 10 (cast to FtpTransfer).
                String passive = TransferManager.getSettings(controller).getInitCommand();

                if (passive != null && passive.length() > 0) {
                    if (TransferManager.getSettings(controller).getProtocol().getName().equalsIgnoreCase(STRINGS[6])) {
                        ((FtpsTransfer) transfer).setInitCommand(passive);
                    } else if (TransferManager.getSettings(controller).getProtocol().getName().equalsIgnoreCase(STRINGS[10])) {
                        ((FtpTransfer) transfer).setInitCommand(passive);
                    }
                }

                if ((TransferManager.getSettings(controller).getProtocol().getName().equalsIgnoreCase(STRINGS[6]))) {
                    // The client certificate is stored before client authentication is enabled.
                    if (TransferManager.getSettings(controller).getProtocol().isClientAuth()) {
                        ((FtpsTransfer) transfer).setClientCertificate(TransferManager.getSettings(controller).getProtocol().getClientCertificate());
                        ((FtpsTransfer) transfer).enableClientAuth();
                    }
                }
            }

            transfer.changeDir(TransferManager.getSettings(owner).getCharset());
            transfer.setLocalDirectory(TransferManager.getSettings(owner).getLocalDirectory());

        } catch (Exception e) {
            // Here the queue is kept, unlike the factory failure above, so run still walks every
            // entry after transferFailed is reported.
            e.printStackTrace();
            running = false;

            controller.transferFailed();
        }
    }

    /**
     * The first call creates one buffered stream over an in-memory buffer and moves the transfer's
     * log from the console to it; later calls only add another text area to that same stream.
     */
    public void showProgress(JTextArea area) {
        if (progressDisplay == null) {
            progressDisplay = new BufferedLogStream(getSettings(), new ByteArrayOutputStream(), area);

            if (transfer != null)
                transfer.setLogStream(progressDisplay);
        } else {
            progressDisplay.addArea(area);
        }
    }

    public AppSettings getSettings() {
        return TransferManager.getSettings(controller);
    }

    private synchronized void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * If fileName is the entry in progress, the running transfer is interrupted; either way the
     * name is recorded so run skips it when the loop reaches it.
     */
    public synchronized void markDone(String fileName) {
        if (current != null && current.getName().equals(fileName)) {
            transfer.interrupt();
        }

        boolean result = completedNames.contains(fileName);

        if (!result) {
            completedNames.add(fileName);
        }
    }

    /**
     * Records the name of every queued entry, including ones already finished, and interrupts the
     * transfer on each pass.
     */
    public synchronized void markAllDone() {
        for (int i = 0; i < queue.size(); i++) {
            String name = ((FileEntry) queue.get(i)).getName();

            if (!completedNames.contains(name)) {
                completedNames.add(name);
            }

            transfer.interrupt();
        }
    }

    /**
     * Returns true at once once the user has confirmed all, and also when the current entry is not
     * found in skipList.
     */
    private boolean canTransfer() {
        if (controller.isAllConfirmed()) {
            return true;
        }

        boolean exists = TransferManager.isInList(controller, current, skipList);

        if (exists) {

            int response = TransferManager.askConfirmation(controller, current, queue.size());

            // Response 1 skips this entry only; run moves on to the next one.
            if (response == 1) {
                return false;
            }

            // Response 2 also sets the confirm-all flag, so later calls return true without
            // asking; any response other than 0, 1 or 2 also falls through to true.
            if ((response == 2) || (response == 0)) {

                if (response == 2) {
                    controller.setAllConfirmed(true);
                }

                return true;
            }
        }

        return true;

    }

    /**
     * Each entry is handled in order; an exception from one download reports transferFailed and
     * the loop carries on with the next entry.
     */
    @Override
    public void run() {

        for (int i = 0; i < queue.size(); i++) {

            // The byte maps hold one entry's files only, so clearing them keeps a directory's
            // totals from including the previous entry.
            totalBytes.clear();
            transferredBytes.clear();

            FileEntry ourQueueEntry = (FileEntry) queue.get(i);
            current = ourQueueEntry;

            if (!completedNames.contains(ourQueueEntry.getName())) {
                // Clears any interrupt left by markDone or markAllDone so this entry can run.
                transfer.resetInterrupt();

                if (canTransfer()) {

                    TransferManager.getSettings(controller).getQueue().reloadRows();

                    try {
                        boolean result = false;

                        if (ourQueueEntry.isDirectory()) {
                            slot = controller.getThreadCount();

                            // With more than one thread the controller is told to start that many
                            // before downloadDir and to finish them afterwards; with one thread or
                            // fewer a plain downloadDir is used.
                            if (slot > 1) {
                                controller.startThreads(slot);
                                transfer.downloadDir(ourQueueEntry.getName(),
                                        TransferManager.getSettings(owner).getDirectoryMode(),
                                        TransferManager.getSettings(owner).getFileMode(),
                                        slot);

                                controller.finishThreads(slot);

                            } else {
                                transfer.downloadDir(ourQueueEntry.getName(),
                                        TransferManager.getSettings(owner).getDirectoryMode(),
                                        TransferManager.getSettings(owner).getFileMode());
                            }

                            // Directories skip the file branch below; progress for them is summed
                            // in progress.
                            continue;

                        } else {
                            // A hidden file is not downloaded; only a status message naming it is
                            // set.
                            result = ourQueueEntry.isHidden();
                        }

                        if (result) {

                            TransferManager.getSettings(owner).setStatus(STRINGS[0] + ourQueueEntry.getName());

                        } else if (TransferManager.getOffset(owner) > 0) {

                            // A positive offset from the owner resumes the file from that byte
                            // position instead of starting again.
                            transfer.resumeDownload(ourQueueEntry.getName(), TransferManager.getOffset(owner));

                        } else {
                            transfer.download(ourQueueEntry.getName());
                        }
                    } catch (Exception e) {
                        controller.transferFailed();
                    }
                }
            }
        }

        // The finally block runs whether interrupt or disconnect succeeds or throws, so the thread
        // always marks itself inactive and reports completion to the controller.
        try {

            transfer.interrupt();
            transfer.disconnect();
        } catch (Exception e) {
            // ignored, the worker is shut down below in any case
        } finally {
            running = false;

            setActive(false);

            controller.finishThreads(1);

            TransferManager.transferFinished(controller);

        }

    }

    /**
     * Synchronized with markDone and markAllDone. For a directory it builds one combined event;
     * for example, file A at 40 of 100 bytes and file B at 50 of 50 give 90 of 150 bytes over 2
     * files.
     */
    public synchronized void progress(FileTransferProgressEvent ftpe) {

        if (current.isDirectory()) {
            long totalBytesNumber = 0;
            long bytesNumber = 0;
            // The empty string forces string concatenation, so path and name join into one key per
            // file.
            String myNamePathString = ftpe.getAbsolutePath() + "" + ftpe.getFilename();
            // The total is stored only on the first event for a key; later events update only the
            // bytes done.
            if (!totalBytes.containsKey(myNamePathString)) {
                totalBytes.put(myNamePathString, new Long(ftpe.getTotalBytes()));
                transferredBytes.put(myNamePathString, new Long(ftpe.getBytes()));
            } else {
                transferredBytes.put(myNamePathString, new Long(ftpe.getBytes()));
            }

            Object[] tmpObjectArray;
            int i;

            // Sums every file seen so far in this directory, so finished files keep counting
            // towards the totals.
            tmpObjectArray = totalBytes.values().toArray();
            for (i = 0; i < tmpObjectArray.length; i++) {
                totalBytesNumber += ((Long) tmpObjectArray[i]).longValue();
            }

            tmpObjectArray = transferredBytes.values().toArray();
            for (i = 0; i < tmpObjectArray.length; i++) {
                bytesNumber += ((Long) tmpObjectArray[i]).longValue();
            }

            FileTransferProgressEvent DirectoryFtpe = new FileTransferProgressEvent(
                    ftpe.getSource(),
                    ftpe.getFilename(),
                    ftpe.getAbsolutePath(),
                    ftpe.getMode(),
                    bytesNumber,
                    bytesNumber,
                    totalBytesNumber);

            // The last argument is the number of distinct files reported so far.
            TransferManager.getSettings(controller).getQueue().updateRemoteProgress(DirectoryFtpe, current, TransferManager.getOffset(controller), totalBytes.keySet().size());

            return;
        }

        if (current.isDirectory()) {
            return;
        }

        // A single file goes straight to the queue with a file count of 1.
        TransferManager.getSettings(controller).getQueue().updateRemoteProgress(ftpe, current, TransferManager.getOffset(controller), 1);

    }

    /**
     * These listener callbacks are required by FileTransferListener but have no effect here; only
     * progress is handled.
     */
    public void changeDir(FileTransferChangeDirEvent ftpe) {
    }

    public void commandSent(FileTransferCommandEvent ftpe) {
    }

    public void connected(FileTransferConnectedEvent ftpe) {
    }

    public void createDir(FileTransferCreateDirEvent ftpe) {
    }

    public void deleteDir(FileTransferDeleteDirEvent ftpe) {
    }

    public void deleteFile(FileTransferDeleteFileEvent ftpe) {
    }

    public void disconnected(FileTransferDisconnectedEvent ftpe) {
    }

    public void download(FileTransferDownloadEvent ftpe) {
    }

    public void renameFile(FileTransferRenameFileEvent ftpe) {
    }

    public void responseReceived(FileTransferResponseEvent ftpe) {
    }

    public void upload(FileTransferUploadEvent ftpe) {
    }

    /**
     * Table of 11 strings built once when the class loads and read throughout the constructor and
     * run.
     */
    static final String[] STRINGS;

    // decodes the string table
    static {
        String[] strings = new String[11];
        char[] chars = "".toCharArray();
        for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
            // Each character is XORed with a key picked by its index modulo 5 from 63, 49, 12, 67
            // and 80; index 7, for instance, gives 7 % 5 = 2 and so key 12.
            chars[j] ^= j % 5 == 0 ? 63 : j % 5 == 1 ? 49 : j % 5 == 2 ? 12 : j % 5 == 3 ? 67 : 80;
        }
        strings[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
            chars[j] ^= j % 5 == 0 ? 63 : j % 5 == 1 ? 49 : j % 5 == 2 ? 12 : j % 5 == 3 ? 67 : 80;
        }
        strings[1] = new String(chars).intern();
        chars = "".toCharArray();
        for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
            chars[j] ^= j % 5 == 0 ? 63 : j % 5 == 1 ? 49 : j % 5 == 2 ? 12 : j % 5 == 3 ? 67 : 80;
        }
        strings[2] = new String(chars).intern();
        chars = "".toCharArray();
        for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
            chars[j] ^= j % 5 == 0 ? 63 : j % 5 == 1 ? 49 : j % 5 == 2 ? 12 : j % 5 == 3 ? 67 : 80;
        }
        strings[3] = new String(chars).intern();
        chars = "".toCharArray();
        for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
            chars[j] ^= j % 5 == 0 ? 63 : j % 5 == 1 ? 49 : j % 5 == 2 ? 12 : j % 5 == 3 ? 67 : 80;
        }
        strings[4] = new String(chars).intern();
        chars = "".toCharArray();
        for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
            chars[j] ^= j % 5 == 0 ? 63 : j % 5 == 1 ? 49 : j % 5 == 2 ? 12 : j % 5 == 3 ? 67 : 80;
        }
        strings[5] = new String(chars).intern();
        chars = "".toCharArray();
        for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
            chars[j] ^= j % 5 == 0 ? 63 : j % 5 == 1 ? 49 : j % 5 == 2 ? 12 : j % 5 == 3 ? 67 : 80;
        }
        strings[6] = new String(chars).intern();
        chars = "".toCharArray();
        for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
            chars[j] ^= j % 5 == 0 ? 63 : j % 5 == 1 ? 49 : j % 5 == 2 ? 12 : j % 5 == 3 ? 67 : 80;
        }
        strings[7] = new String(chars).intern();
        chars = "".toCharArray();
        for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
            chars[j] ^= j % 5 == 0 ? 63 : j % 5 == 1 ? 49 : j % 5 == 2 ? 12 : j % 5 == 3 ? 67 : 80;
        }
        strings[8] = new String(chars).intern();
        chars = "".toCharArray();
        for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
            chars[j] ^= j % 5 == 0 ? 63 : j % 5 == 1 ? 49 : j % 5 == 2 ? 12 : j % 5 == 3 ? 67 : 80;
        }
        strings[9] = new String(chars).intern();
        chars = "".toCharArray();
        for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
            chars[j] ^= j % 5 == 0 ? 63 : j % 5 == 1 ? 49 : j % 5 == 2 ? 12 : j % 5 == 3 ? 67 : 80;
        }
        strings[10] = new String(chars).intern();
        STRINGS = strings;
    }

    /**
     * Settings are read from owner for the directory, charset and modes and from controller for
     * most other options; the two may be the same manager.
     */
    final TransferManager owner;
}
