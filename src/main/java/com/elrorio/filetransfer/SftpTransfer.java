/*
 * Implements FileTransferApi on top of an Sftp client by delegating each operation to it. Most
 * operations rethrow an SftpException as a TransferException that carries the same message. Every
 * constructor ends with an Sftp built from SshParameters, optionally with an SftpConfiguration,
 * and with the SftpEventRelay from the field initialiser registered as its listener. Host, port,
 * user name and password accessors act on the SshParameters object the Sftp was built from, while
 * block sizes, timeouts, proxy settings and the local directory are passed straight to the Sftp.
 * Directory listings are copied into Vectors of FileEntry values converted from SftpFile.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.file.FilePermissions;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class SftpTransfer implements FileTransferApi {

    /**
     * Initialised before any constructor body runs, so every constructor can register it with the
     * new Sftp. The relay receives this instance.
     */
    protected SftpListener listener = new SftpEventRelay(this);
    /**
     * Assigned once in each non-chaining constructor. Nearly every method delegates to it.
     */
    private Sftp sftp;
    /**
     * The same object handed to the Sftp constructor, so setHostname, setPort, setUsername and
     * setPassword change the parameters that Sftp was created with.
     */
    private SshParameters sshParameters;
    /**
     * Registered FileTransferListeners. Vector synchronises each call, so listeners can be added
     * and removed from different threads. Package code reads it through getTransferListeners.
     */
    private final transient Vector transferListeners;
    /**
     * messages[1] prefixes the diagnostic line printed by upload(String, String), and messages[0]
     * is the text of the exception thrown by isDebug.
     */
    private final static String messages[] = {"", ""};

    /**
     * Base constructor that the credential-only, port and File variants chain into. It builds the
     * Sftp from the given parameters and then attaches the relay listener.
     */
    public SftpTransfer(SshParameters sshParameters) {
        transferListeners = new Vector();
        this.sshParameters = sshParameters;
        sftp = new Sftp(this.sshParameters);
        sftp.addSftpListener(listener);
    }

    public SftpTransfer(String host, String user, String password) {
        this(new SshParameters(host, user, password));
    }

    public SftpTransfer(String host, String user, String password, int port) {
        this(new SshParameters(host, port, user, password));
    }

    /**
     * Unboxes port, so a null Integer throws NullPointerException before any Sftp is built.
     */
    public SftpTransfer(String host, String user, String password, Integer port) {
        this(host, user, password, port.intValue());
    }

    /**
     * Hands the File to SshParameters together with host and credentials; no port is given here.
     */
    public SftpTransfer(String host, String user, String password, File file) {
        this(new SshParameters(host, user, password, file));
    }

    /**
     * Does not chain through this(...), so it repeats the listener registration. A new constructor
     * written this way must also call addSftpListener, or Sftp events would not reach the relay.
     */
    public SftpTransfer(String host, String user, String password, int port, SftpConfiguration sftpconfiguration) {
        transferListeners = new Vector();
        sshParameters = new SshParameters(host, port, user, password);
        sftp = new Sftp(sshParameters, sftpconfiguration);
        sftp.addSftpListener(listener);
    }

    public SftpTransfer(SshParameters sshParameters, SftpConfiguration sftpconfiguration) {
        transferListeners = new Vector();
        this.sshParameters = sshParameters;
        sftp = new Sftp(this.sshParameters, sftpconfiguration);
        sftp.addSftpListener(listener);
    }

    /**
     * Vector.addElement keeps duplicates, so adding the same listener twice stores it twice.
     */
    public void addListener(FileTransferListener listener) {
        transferListeners.addElement(listener);
    }

    /**
     * Keeps the SftpException both as the message source and as the cause, the pattern most
     * methods below follow.
     */
    public void connect() throws TransferException {
        try {
            sftp.connect();
        }
        catch (SftpException exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void deleteDir(String directory) throws TransferException {
        try {
            sftp.deleteDir(directory);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void deleteDir(String dir, boolean recursive) throws TransferException {
        try {
            sftp.deleteDir(dir, recursive);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void deleteFile(String remoteFile) throws TransferException {
        try {
            sftp.deleteFile(remoteFile);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    /**
     * Unlike the other remote operations, nothing is caught here; whatever sftp.disconnect throws
     * passes through unchanged.
     */
    public void disconnect() throws TransferException {
        sftp.disconnect();
    }

    public void retrieveTo(OutputStream outputstream, String serverFile) throws TransferException {
        try {
            sftp.download(outputstream, serverFile);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    /**
     * Also prints the stack trace to standard error before rethrowing, as do the
     * download-directory, upload(File), uploadDir-with-threads and getModifiedDate variants.
     */
    public File download(String serverFile) throws TransferException {
        try {
            return sftp.download(serverFile);
        }
        catch (SftpException sftpexception) {
            sftpexception.printStackTrace();
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public File download(String localPath, String remotePath) throws TransferException {
        try {
            return sftp.download(localPath, remotePath);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void downloadDir(String remoteFile) throws TransferException {
        try {
            sftp.downloadDir(remoteFile);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void downloadDir(String remotePath, int threads, boolean verify) throws TransferException {
        try {
            sftp.downloadDir(remotePath, threads);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void downloadDir(String remotePath, int threads, boolean verify, int connections) throws TransferException {
        try {
            sftp.downloadDir(remotePath, threads, 0, connections);
        }
        catch (SftpException sftpexception) {
            sftpexception.printStackTrace();
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void interrupt() {
        sftp.interrupt();
    }

    public void makeDir(String directory) throws TransferException {
        try {
            sftp.makeDir(directory);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void makeDirRecursive(String directory) throws TransferException {
        try {
            sftp.makeDirRecursive(directory);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    /**
     * Returns the File produced by sftp.makeLocalDir for the given directory. No exception is
     * caught.
     */
    public File resolvePath(String directory) {
        return sftp.makeLocalDir(directory);
    }

    /**
     * Passes sftpexception.getException() as the cause instead of the SftpException itself, so
     * getException on the thrown TransferException yields the inner exception. listFiles and the
     * threaded uploadDir variants do the same.
     */
    public void mdelete(String pattern) throws TransferException {
        try {
            sftp.mdelete(pattern);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception.getException());
        }
    }

    public void mdownload(Enumeration serverFiles) throws TransferException {
        try {
            sftp.mdownload(serverFiles);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void mdownload(String pattern) throws TransferException {
        try {
            sftp.mdownload(pattern);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void mupload(Enumeration localFiles) throws TransferException {
        try {
            sftp.mupload(localFiles);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void mupload(String pattern) throws TransferException {
        try {
            sftp.mupload(pattern);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    /**
     * Vector.removeElement removes only the first equal entry, so a listener added twice must be
     * removed twice.
     */
    public void removeListener(FileTransferListener listener) {
        transferListeners.removeElement(listener);
    }

    public void rename(String oldName, String newName) throws TransferException {
        try {
            sftp.renameFile(oldName, newName);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    /**
     * Calls sftp.reset; pairs with interrupt and isInterrupted, which also act on the same Sftp.
     */
    public void resetInterrupt() {
        sftp.reset();
    }

    public void resumeDownload(String remoteFile, long restartPosition) throws TransferException {
        try {
            sftp.resumeDownload(remoteFile, restartPosition);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void resumeDownload(String localPath, String remotePath, long restartPosition) throws TransferException {
        try {
            sftp.resumeDownload(localPath, remotePath, restartPosition);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void resumeUpload(File file, long restartPosition) throws TransferException {
        try {
            sftp.resumeUpload(file, restartPosition);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void resumeUpload(String localName, long restartPosition) throws TransferException {
        try {
            sftp.resumeUpload(localName, restartPosition);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void uploadBytes(byte bytes[], String serverFile) throws TransferException {
        try {
            sftp.upload(bytes, serverFile);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void uploadBytes(byte bytes[], String serverFile, boolean append) throws TransferException {
        try {
            sftp.upload(bytes, serverFile, append);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void upload(File localFile) throws TransferException {
        try {
            sftp.upload(localFile);
        }
        catch (SftpException sftpexception) {
            sftpexception.printStackTrace();
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void upload(File localFile, boolean append) throws TransferException {
        try {
            sftp.upload(localFile, append);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    /**
     * Here the String comes first and is a suffix. In upload(File, String) the String is the
     * remote name, so the argument order alone picks the behaviour.
     */
    public void upload(String suffix, File localFile) throws TransferException {
        try {
            sftp.upload(suffix, localFile);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void upload(File localFile, String serverFile) throws TransferException {
        try {
            sftp.upload(localFile, serverFile);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void upload(File localFile, String remoteFile, boolean append) throws TransferException {
        try {
            sftp.upload(localFile, remoteFile, append);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void upload(String localFileName) throws TransferException {
        try {
            sftp.upload(localFileName);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void upload(String localFileName, boolean append) throws TransferException {
        try {
            sftp.upload(localFileName, append);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    /**
     * On failure, prints messages[1] followed by the Sftp's current remote directory to standard
     * output before wrapping the exception.
     */
    public void upload(String localFileName, String remoteFileName) throws TransferException {
        try {
            sftp.upload(localFileName, remoteFileName);
        }
        catch (SftpException sftpexception) {
            System.out.println(messages[1]+sftp.getDir());
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void upload(String localFileName, String remoteFileName, boolean append) throws TransferException {
        try {
            sftp.upload(localFileName, remoteFileName, append);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void uploadDir(File localFile) throws TransferException {
        try {
            sftp.uploadDir(localFile);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    /**
     * Passes the local directory's own name as the middle argument, together with the remote
     * target directory.
     */
    public void uploadDir(File localDirectory, String remoteDirectory) throws TransferException {
        try {
            sftp.uploadDir(localDirectory, localDirectory.getName(), remoteDirectory);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void uploadDir(File file, int threads, boolean verify, String serverPath) throws TransferException {
        try {
            sftp.uploadDir(file, threads, serverPath);
        }
        catch (SftpException sftpexception) {
            sftpexception.printStackTrace();
            throw new TransferException(sftpexception.getMessage(), sftpexception.getException());
        }
    }

    public void uploadDir(File file, int threads, boolean verify, String serverPath, int connections) throws TransferException {
        try {
            sftp.uploadDir(file, threads, serverPath, connections);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception.getException());
        }
    }

    public String uploadUnique(String absolutePath) throws TransferException {
        return "";
    }

    public String uploadUnique(File absolutePath) throws TransferException {
        return "";
    }

    public String uploadStream(InputStream inputStream, String password) throws TransferException {
        return "";
    }

    public void setDebug(boolean debug) {
        sftp.setDebug(debug);
    }

    public void setAuto(boolean auto) {
        sftp.setAuto(auto);
    }

    /**
     * Has no effect on this transport; isPassive returns false regardless.
     */
    public void setPassive(boolean passive) {
    }

    public void setLogStream(PrintStream out) {
        sftp.setDebugStream(out);
    }

    public void changeDir(String directory) throws TransferException {
        try {
            sftp.setDir(directory);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public String getCurrentDirectory() throws TransferException {
        return sftp.getDir();
    }

    public void setBinary() throws TransferException {
        sftp.setBinary();
    }

    public void setAscii() throws TransferException {
        sftp.setAscii();
    }

    /**
     * Copies the current directory's listing into a new Vector, converting each SftpFile with
     * toFileEntry. The returned Enumeration therefore does not depend on the Sftp listing
     * afterwards. A non-SftpFile element throws ClassCastException. An SftpException from the
     * listing or from a conversion becomes a TransferException.
     */
    public Enumeration listDirectory() throws TransferException {
        int i = FileTransferEvent.branchFlag;
        try {
            Vector vector = new Vector();
            Enumeration enumeration = sftp.getDirListing();
            do {
                if (!enumeration.hasMoreElements()) {
                    break;
                }
                FileEntry fileEntry = toFileEntry((SftpFile) enumeration.nextElement());
                if (i != 0) {
                    break;
                }
                vector.addElement(fileEntry);
            } while (i == 0);
            return vector.elements();
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    /**
     * Same copying as listDirectory(), but lists the given path instead of the current directory.
     */
    public Enumeration listDirectory(String path) throws TransferException {
        int i = FileTransferEvent.branchFlag;
        try {
            Vector vector = new Vector();
            Enumeration enumeration = sftp.getDirListing(path);
            do {
                if (!enumeration.hasMoreElements()) {
                    break;
                }
                FileEntry fileEntry = toFileEntry((SftpFile) enumeration.nextElement());
                if (i != 0) {
                    break;
                }
                vector.addElement(fileEntry);
            } while (i == 0);
            return vector.elements();
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    /**
     * Copies name, directory flag, size and date from the SftpFile. With a zero branchFlag it then
     * adds the path and symbolic-link details from the permissions object. When getPermissions
     * returns null, only those first four fields are set.
     */
    private FileEntry toFileEntry(SftpFile sftpFile) throws SftpException {
        FileEntry fileEntry = new FileEntry();
        fileEntry.setName(sftpFile.getFilename());
        fileEntry.setDirectory(sftpFile.isDirectory());
        fileEntry.setSize(sftpFile.getFilesize());
        fileEntry.setModifiedDate(sftpFile.getDate());
        FilePermissions mode = sftpFile.getPermissions();
        int i = FileTransferEvent.branchFlag;
        if (i == 0) {
            if (mode == null) {
                return fileEntry;
            }
            fileEntry.setPath(mode.getDetails().getPath());
        }
        fileEntry.setSymbolicLink(mode.getDetails().getSymbolicLink());
        return fileEntry;
    }

    public String listDirectoryAsString() throws TransferException {
        try {
            return sftp.getDirListingAsString();
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public String listDirectoryAsString(String directory) throws TransferException {
        try {
            return sftp.getDirListingAsString(directory);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    /**
     * Always throws a RuntimeException with messages[0]; setDebug passes its value to the Sftp
     * instead.
     */
    public boolean isDebug() {
        throw new RuntimeException(messages[0]);
    }

    public void changeDirUp() throws TransferException {
        try {
            sftp.setDirUp();
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void setDownloadBlockSize(int size) {
        sftp.setDownloadBlockSize(size);
    }

    public int getDownloadBlockSize() {
        return sftp.getDownloadBlockSize();
    }

    /**
     * Alias for the upload block size. The download block size is set and read separately.
     */
    public int getBlockSize() {
        return getUploadBlockSize();
    }

    /**
     * Sets only the upload block size; setDownloadBlockSize is unaffected.
     */
    public void setBlockSize(int blockSize) {
        setUploadBlockSize(blockSize);
    }

    public void setModifiedDate(String path, Date date) throws TransferException {
    }

    public Date getModifiedDate(String path) throws TransferException {
        try {
            return sftp.getFileTimestamp(path);
        }
        catch (SftpException sftpexception) {
            sftpexception.printStackTrace();
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public long getFileSize(String path) throws TransferException {
        try {
            return sftp.getFilesize(path);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public void setHostname(String hostname) {
        sshParameters.setSshHostname(hostname);
    }

    public String getHostname() {
        return sshParameters.getSshHostname();
    }

    /**
     * Returns the Sftp's stream for the remote file starting at startPos.
     */
    public InputStream openInput(String serverFile, long startPos) throws TransferException {
        try {
            return sftp.getInputStream(serverFile, startPos);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public OutputStream openOutput(String serverFile, long startPos, boolean append) throws TransferException {
        try {
            return sftp.getOutputStream(serverFile, startPos, append);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    /**
     * Exposes the underlying Sftp itself. Calls made on it directly bypass the TransferException
     * conversion done here.
     */
    public Object getHandle() {
        return sftp;
    }

    public boolean isConnected() {
        return sftp.isConnected();
    }

    public void setLineTerminator(String lineTerminator) {
        sftp.setLineTerminator(lineTerminator);
    }

    public PrintStream getLogStream() {
        return sftp.getDebugStream();
    }

    public void setLocalDirectory(File sourceDirectory) {
        sftp.setLocalDir(sourceDirectory);
    }

    public File getLocalDirectory() {
        return sftp.getLocalDir();
    }

    public void abortUploadThreads() {
        sftp.abortUploadThreads();
    }

    public void abortDownloadThreads() {
        sftp.abortDownloadThreads();
    }

    public Vector listFiles(String pattern) throws TransferException {
        try {
            return sftp.getRemoteFileList(pattern);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception.getException());
        }
    }

    /**
     * No exception handling; the size comes straight from the Sftp.
     */
    public long getRecursiveDirectorySize(String directory) {
        return sftp.getRecursiveDirectorySize(directory);
    }

    public int getRecursiveDirectoryFileCount(String directory) {
        return sftp.getRecursiveDirectoryFileCount(directory);
    }

    public Enumeration listLocalDirectory() {
        return sftp.getLocalDirListing();
    }

    public int getTransferMode() {
        return sftp.getMode();
    }

    public Enumeration listNames() throws TransferException {
        try {
            return sftp.getNameListing();
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public Enumeration listNames(String directory) throws TransferException {
        try {
            return sftp.getNameListing(directory);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public boolean isPassive() {
        return false;
    }

    /**
     * Reads from the shared SshParameters, so it reflects any later setPassword call.
     */
    public String getPassword() {
        return sshParameters.getSshPassword();
    }

    public void setPassword(String password) {
        sshParameters.setSshPassword(password);
    }

    public void setPort(int port) {
        sshParameters.setSshPort(port);
    }

    public int getPort() {
        return sshParameters.getSshPort();
    }

    public File getPrivateKey() {
        return sshParameters.getPrivateKey();
    }

    public void setProxyAuthentication(String userName, String password) {
        sftp.setProxyAuthentication(userName, password);
    }

    public void setProxyHost(String host, int port) {
        sftp.setProxyHost(host, port);
    }

    public void setProxyType(String type) {
        sftp.setProxyType(type);
    }

    /**
     * Calls a static Sftp method, so it does not go through this instance's sftp field.
     */
    public void clearProxySettings() {
        Sftp.clearProxySettings();
    }

    public void setTimeout(long timeout) {
        sftp.setTimeout(timeout);
    }

    public long getTimeout() {
        return sftp.getTimeout();
    }

    public void setUploadBlockSize(int blockSize) {
        sftp.setUploadBlockSize(blockSize);
    }

    public int getUploadBlockSize() {
        return sftp.getUploadBlockSize();
    }

    public void setUsername(String username) {
        sshParameters.setSshUsername(username);
    }

    public String getUsername() {
        return sshParameters.getSshUsername();
    }

    public boolean isValidPath(String directory) throws TransferException {
        try {
            return sftp.isValidPath(directory);
        }
        catch (SftpException sftpexception) {
            throw new TransferException(sftpexception.getMessage(), sftpexception);
        }
    }

    public boolean isInterrupted() {
        return sftp.interrupted();
    }

    public void setLocalAddress(String localAddress) {
    }

    public String getLocalAddress() {
        return "";
    }

    /**
     * Static package-level accessor that returns the live Vector, not a copy. Changes made through
     * it affect this instance's listeners.
     */
    static Vector getTransferListeners(SftpTransfer transfer) {
        return transfer.transferListeners;
    }

}
