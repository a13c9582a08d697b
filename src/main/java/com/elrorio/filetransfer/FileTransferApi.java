package com.elrorio.filetransfer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * General, protocol independent interface to a file transfer client.
 */
public interface FileTransferApi {

    int TYPE_FILE = 0;
    int TYPE_DIRECTORY = 1;
    int TYPE_LINK = 2;
    String CURRENT_DIR = ".";
    String DECODED_CONSTANT = decodeConstant();

    static String decodeConstant() {
        char[] data = "".toCharArray();
        int length = data.length;
        for (int i = 0; length > i; i++) {
            int mask;
            switch (i % 5) {
            case 0:
                mask = 47;
                break;
            case 1:
                mask = 119;
                break;
            case 2:
                mask = 123;
                break;
            case 3:
                mask = 88;
                break;
            default:
                mask = 11;
            }
            data[i] = (char) (data[i] ^ mask);
        }
        return new String(data).intern();
    }

    /**
     * Connect to the file transfer server.
     */
    void connect() throws TransferException;

    /**
     * Remove a directory on the remote server.
     */
    void deleteDir(String remoteDir) throws TransferException;

    /**
     * Remove a directory on the remote server, with its content if recursive.
     */
    void deleteDir(String remoteDir, boolean recursive) throws TransferException;

    /**
     * Delete a file on the remote server.
     */
    void deleteFile(String remoteFile) throws TransferException;

    /**
     * Disconnect from the file transfer server.
     */
    void disconnect() throws TransferException;

    /**
     * Stop the upload worker threads.
     */
    void abortUploadThreads();

    /**
     * Stop the download worker threads.
     */
    void abortDownloadThreads();

    /**
     * Get the total size of the files under a remote directory.
     */
    long getRecursiveDirectorySize(String remoteDir) throws TransferException;

    /**
     * Count the files under a remote directory.
     */
    int getRecursiveDirectoryFileCount(String remoteDir) throws TransferException;

    /**
     * Get the listing of remote files in a specified directory.
     */
    Vector listFiles(String remoteDir) throws TransferException;

    /**
     * Transfer a remote file to an OutputStream.
     */
    void retrieveTo(OutputStream os, String remoteFile) throws TransferException;

    /**
     * Download a remote file into the local directory.
     *
     * @return The local File written.
     */
    File download(String remoteFile) throws TransferException;

    /**
     * Download a remote file to a local file.
     *
     * @param localPath Local file name
     * @param remotePath Remote file name
     * @return The local File written.
     */
    File download(String localPath, String remotePath) throws TransferException;

    /**
     * Download a remote directory.
     */
    void downloadDir(String remoteDir) throws TransferException;

    /**
     * Download a remote directory.
     *
     * @param threads Number of worker threads
     * @param verify True if each downloaded file should be checked.
     */
    void downloadDir(String remoteDir, int threads, boolean verify)
        throws TransferException;

    /**
     * Download a remote directory.
     *
     * @param threads Number of worker threads
     * @param verify True if each downloaded file should be checked.
     */
    void downloadDir(String remoteDir, int threads, boolean verify,
                                 int connections) throws TransferException;

    /**
     * Check if debug logging is on.
     *
     * @return true if debug logging is on.
     */
    boolean isDebug();

    /**
     * Get current logging output stream.
     *
     * @return The PrintStream that is used for logging.
     */
    PrintStream getLogStream();

    /**
     * Get the current directory on the remote server.
     *
     * @return The remote directory.
     */
    String getCurrentDirectory() throws TransferException;

    Enumeration listDirectory() throws TransferException;

    Enumeration listDirectory(String pattern) throws TransferException;

    String listDirectoryAsString() throws TransferException;

    String listDirectoryAsString(String path) throws TransferException;

    long getFileSize(String path) throws TransferException;

    Date getModifiedDate(String path) throws TransferException;

    void setModifiedDate(String path, Date modifiedDate) throws TransferException;

    String getHostname();

    File getLocalDirectory();

    Enumeration listLocalDirectory();

    int getTransferMode();

    Enumeration listNames() throws TransferException;

    Enumeration listNames(String pattern) throws TransferException;

    boolean isPassive();

    String getPassword();

    int getPort();

    long getTimeout();

    String getUsername();

    void setLocalAddress(String localAddress);

    String getLocalAddress();

    void interrupt();

    boolean isInterrupted();

    boolean isConnected();

    void makeDir(String remoteDir) throws TransferException;

    void makeDirRecursive(String remoteDir) throws TransferException;

    File resolvePath(String path);

    void mdelete(String pattern) throws TransferException;

    void mdownload(Enumeration files) throws TransferException;

    void mdownload(String pattern) throws TransferException;

    void mupload(Enumeration files) throws TransferException;

    void mupload(String pattern) throws TransferException;

    void rename(String originalName, String newName) throws TransferException;

    void resetInterrupt();

    void resumeDownload(String remoteFile, long offset) throws TransferException;

    void resumeDownload(String localPath, String remotePath, long offset) throws TransferException;

    void resumeUpload(File file, long offset) throws TransferException;

    void resumeUpload(String localName, long offset) throws TransferException;

    void setAscii() throws TransferException;

    void setAuto(boolean auto) throws TransferException;

    void setBinary() throws TransferException;

    void setDebug(boolean debug);

    void setLogStream(PrintStream stream);

    void changeDir(String remoteDir) throws TransferException;

    void changeDirUp() throws TransferException;

    void setHostname(String hostname);

    void setLocalDirectory(File localDir);

    void setPassive(boolean passive);

    void setPassword(String password);

    void setPort(int port);

    void setTimeout(long timeout);

    void setUsername(String username);

    void uploadBytes(byte[] bytes, String remoteFile) throws TransferException;

    void uploadBytes(byte[] bytes, String remoteFile, boolean append) throws TransferException;

    void upload(File file) throws TransferException;

    void upload(File file, boolean append) throws TransferException;

    void upload(String suffix, File file) throws TransferException;

    void upload(File file, String remoteFile) throws TransferException;

    void upload(File file, String remoteFile, boolean append) throws TransferException;

    void upload(String localName) throws TransferException;

    void upload(String localName, boolean append) throws TransferException;

    void upload(String localName, String remoteFile) throws TransferException;

    void upload(String localName, String remoteFile, boolean append) throws TransferException;

    String uploadUnique(String localName) throws TransferException;

    String uploadUnique(File file) throws TransferException;

    String uploadStream(InputStream inputStream, String remotePath) throws TransferException;

    void uploadDir(File localDir) throws TransferException;

    void uploadDir(File localDir, String suffix) throws TransferException;

    void uploadDir(File localDir, int threads, boolean verify, String suffix) throws TransferException;

    void uploadDir(File localDir, int threads, boolean verify, String suffix, int connections)
        throws TransferException;

    void addListener(FileTransferListener listener);

    void setBlockSize(int blockSize);

    int getBlockSize();

    void removeListener(FileTransferListener listener);

    void setProxyHost(String host, int port);

    void setProxyAuthentication(String user, String password);

    void setProxyType(String type);

    void clearProxySettings();

    InputStream openInput(String fileName, long offset) throws TransferException;

    Object getHandle();

    OutputStream openOutput(String fileName, long offset, boolean append)
        throws TransferException;
}
