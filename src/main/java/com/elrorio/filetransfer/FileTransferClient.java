/*
 * Implements a file-transfer client that talks to a remote server over a `ClientSession`, using
 * TCP or UDT with an optional TLS channel. Settings are held in fields and read only when
 * `connect()` builds a `SessionConfig` and `ConnectionSettings`, so `connect()` must run before
 * any remote call, because `connection` stays null until then. Each remote operation turns its
 * argument into a full path with `resolveRemotePath` against `currentDirectory`, calls the
 * session, wraps failures in `TransferException` and then notifies the registered listeners
 * through `fireEvent`. Local paths are built against `rootDirectory`, and downloads must stay
 * inside it through `toContainedLocalFile`. Static package-level helpers at the end give other
 * code in the package access to the session, the progress monitors, the abort flag and event
 * firing.
 */
package com.elrorio.filetransfer;

import com.elrorio.bytes.ElapsedClock;
import com.elrorio.bytes.Enumerations;
import com.elrorio.bytes.LocalFiles;
import com.elrorio.bytes.NumberFormats;
import com.elrorio.bytes.PublicApi;
import com.elrorio.bytes.IoUtils;
import com.elrorio.bytes.Sets;
import com.elrorio.bytes.TaskRunner;
import com.elrorio.bytes.io.CountingInputStream;
import com.elrorio.storage.CountingOutputStream;
import com.elrorio.bytes.io.RandomAccessFileInputStream;
import com.elrorio.storage.RandomAccessFileOutputStream;
import com.elrorio.bytes.logging.Loggers;
import com.elrorio.bytes.net.Address;
import com.elrorio.bytes.net.Channel;
import com.elrorio.bytes.net.ConnectionSettings;
import com.elrorio.b.h.tls.SslContextFactory;
import com.elrorio.b.h.tls.SslContexts;
import com.elrorio.b.h.tls.SslProtocols;
import com.elrorio.inet.protocol.ChannelFactory;
import com.elrorio.inet.protocol.Checksums;
import com.elrorio.inet.protocol.RemoteFile;
import com.elrorio.inet.protocol.RemoteFileComparator;
import com.elrorio.inet.protocol.Session;
import com.elrorio.inet.protocol.client.ClientSession;
import com.elrorio.inet.protocol.client.ConnectionFactory;
import com.elrorio.inet.protocol.client.Credentials;
import com.elrorio.inet.protocol.client.SessionConfig;
import com.elrorio.inet.protocol.client.TlsChannelFactory;
import com.elrorio.inet.protocol.messages.Message;
import com.elrorio.inet.protocol.messages.MessageCodec;
import com.elrorio.inet.protocol.tcp.TcpConnectionFactory;
import com.elrorio.inet.udt.UdtConnectionFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import javax.net.ssl.SSLContext;

@PublicApi
public class FileTransferClient implements FileTransferApi {

    /**
     * Format string taking a parent path and a child name, in that order; `resolveRemotePath` and
     * `collectEntries` use it to join remote paths.
     */
    private static final String pathFormat;
    /**
     * `MessageFormat` pattern that `formatItem` fills with six arguments, indexed 0 to 5, to
     * render one listing line.
     */
    private static final String itemFormat;

    /**
     * 256 * 1024 = 262144 bytes, the starting block size that `createSessionConfig` hands to the
     * session.
     */
    private static final int DEFAULT_BUFFER_SIZE = 256 * 1024;
    /**
     * Remote path separator, used by `changeDirUp`, `resolveRemotePath` and `trimPath` to find and
     * split path segments.
     */
    private static final String separator = "";
    /**
     * Used as the working directory right after `connect()`, as the local path in stream transfer
     * events and as the second `FileEntry` argument in `toItem`.
     */
    private static final String emptyValue = "";
    /**
     * Thread count used by the `downloadDir` and `uploadDir` overloads that take no thread
     * argument.
     */
    private static final int defaultThreads = 1;
    /**
     * Starting value for `timeout`, passed unchanged to `ConnectionSettings` when connecting.
     */
    private static final long DEFAULT_TIMEOUT = 600000;

    /**
     * Five entries: 0 is the `changeDir` error format, 1 is the SSL context protocol argument, 2
     * is the default listing regex, 3 is the `setLocalDirectory` error message and 4 is the logger
     * name.
     */
    private static final String[] messages;

    static {
        // Runs once at class load, so `messages[4]` is ready before any constructor asks for the
        // logger.
        pathFormat = decode("");
        itemFormat = decode("");
        messages = new String[]{decode(""), decode(""), decode(""), decode(""), decode("")};
    }

    /**
     * Every `fireEvent` call visits each listener in this set.
     */
    private final Set<FileTransferListener> listeners = Sets.newSet();

    /**
     * Connection settings below are copied into the session only inside `connect()`, so changing
     * them later affects only the next connection.
     */
    private String host;
    private int port;
    private long timeout;
    private String user;
    private String password;
    private ConnectionType connectionType;
    private SecurityType securityType;
    private KeyStore keyStore;
    private String keyStorePassword;
    private int bufferSize;
    private String localAddress;

    /**
     * Set to 0 by `setAuto(true)`, 1 by `setAscii`, and 2 by `setBinary` or `setAuto(false)`;
     * starts at 0.
     */
    private int transferMode;
    private boolean debug;
    private PrintStream logStream;
    /**
     * `Logger.getLogger` returns the same instance for the same name, so every client shares this
     * logger, its level and its handlers.
     */
    private final Logger logger;
    /**
     * Handler this client attached to the shared logger, kept so that `updateLogHandler` can
     * detach it again.
     */
    private Handler logHandler;

    private String proxyDomain;
    private Address proxy;
    private String proxyUser;
    private String proxyPassword;

    /**
     * Base for local paths in `toLocalFile`; while null, paths are taken relative to the process
     * working directory.
     */
    private File rootDirectory;
    /**
     * Null until `connect()` succeeds; every relative remote path is joined onto it.
     */
    private String currentDirectory;
    /**
     * Volatile so that a flag set by `interrupt()` on one thread is seen by transfer code reading
     * `isAborted` on another thread.
     */
    private volatile boolean aborted;

    /**
     * A new single-thread executor is made on each `connect()` attempt and stopped by
     * `disconnect()`.
     */
    private ExecutorService executor;
    /**
     * Null before the first `connect()`; set even when that connect fails, in which case
     * `isConnected()` still reports false.
     */
    private Session connection;

    public FileTransferClient(
            String host,
            int port,
            String user,
            String password,
            ConnectionType connectionType,
            SecurityType securityType) {

        // Each check runs before its field is assigned, so a rejected argument leaves no
        // half-built object behind.
        com.elrorio.bytes.Preconditions.checkNotNull(host);
        this.host = host;
        com.elrorio.bytes.Preconditions.checkPositive(port);
        this.port = port;
        com.elrorio.bytes.Preconditions.checkNotNull(user);
        this.user = user;
        com.elrorio.bytes.Preconditions.checkNotNull(password);
        this.password = password;
        com.elrorio.bytes.Preconditions.checkNotNull(connectionType);
        this.connectionType = connectionType;
        com.elrorio.bytes.Preconditions.checkNotNull(securityType);
        this.securityType = securityType;
        timeout = DEFAULT_TIMEOUT;
        bufferSize = DEFAULT_BUFFER_SIZE;
        // Clients built with the same logger name share this logger, so `setDebug` on one client
        // changes the level for all of them.
        logger = Logger.getLogger(messages[4]);
    }

    public FileTransferClient(String host, int port, String user, String password) {
        // Uses UDT transport without TLS.
        this(host, port, user, password, ConnectionType.UDT, SecurityType.NONE);
    }

    @Override
    public String getHostname() {
        return host;
    }

    @Override
    public void setHostname(String host) {
        com.elrorio.bytes.Preconditions.checkNotNull(host);
        this.host = host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setPort(int port) {
        // Unlike the constructor, this setter does not check that the port is positive.
        this.port = port;
    }

    @Override
    public long getTimeout() {
        return timeout;
    }

    @Override
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public String getUsername() {
        return user;
    }

    @Override
    public void setUsername(String user) {
        com.elrorio.bytes.Preconditions.checkNotNull(user);
        this.user = user;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        com.elrorio.bytes.Preconditions.checkNotNull(password);
        this.password = password;
    }

    @Override
    public int getTransferMode() {
        return transferMode;
    }

    @Override
    public void setAscii() {
        transferMode = 1;
    }

    @Override
    public void setAuto(boolean auto) {
        // true selects mode 0 (auto) and false selects 2, the same value `setBinary` stores.
        this.transferMode = auto ? 0 : 2;
    }

    @Override
    public void setBinary() {
        transferMode = 2;
    }

    @Override
    public boolean isPassive() {
        // Always reports false, and `setPassive` below leaves no state behind.
        return false;
    }

    @Override
    public void setPassive(boolean passive) {
    }

    @Override
    public int getBlockSize() {
        return bufferSize;
    }

    @Override
    public void setBlockSize(int bufferSize) {
        // Read only by `createSessionConfig`, so a new size takes effect at the next `connect()`.
        this.bufferSize = bufferSize;
    }

    @Override
    public String getLocalAddress() {
        return localAddress;
    }

    @Override
    public void setLocalAddress(String localAddress) {
        com.elrorio.bytes.Preconditions.checkNotNull(localAddress);
        this.localAddress = localAddress;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        com.elrorio.bytes.Preconditions.checkNotNull(connectionType);
        this.connectionType = connectionType;
    }

    public SecurityType getSecurityType() {
        return securityType;
    }

    public void setSecurityType(SecurityType securityType) {
        com.elrorio.bytes.Preconditions.checkNotNull(securityType);
        this.securityType = securityType;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(KeyStore keyStore) {
        com.elrorio.bytes.Preconditions.checkNotNull(keyStore);
        this.keyStore = keyStore;
    }

    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public void setKeyStorePassword(String keyStorePassword) {
        com.elrorio.bytes.Preconditions.checkNotNull(keyStorePassword);
        this.keyStorePassword = keyStorePassword;
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
        // FINEST lets every record through and OFF drops them all; this sets the logger level
        // only. An existing handler keeps the level it got in `updateLogHandler`, so call
        // `setDebug` before `setLogStream` for output to reach the stream.
        Loggers.setLevel(logger, debug ? Level.FINEST : Level.OFF);
    }

    @Override
    public PrintStream getLogStream() {
        return logStream;
    }

    @Override
    public void setLogStream(PrintStream stream) {
        com.elrorio.bytes.Preconditions.checkNotNull(stream);
        logStream = stream;
        // Replaces any handler from an earlier stream, so records are not written twice.
        updateLogHandler();
    }

    @Override
    public void setProxyType(String proxyDomain) {
        com.elrorio.bytes.Preconditions.checkNotNull(proxyDomain);
        this.proxyDomain = proxyDomain;
    }

    @Override
    public void setProxyHost(String host, int port) {
        proxy = new Address(host, port);
    }

    @Override
    public void setProxyAuthentication(String proxyUser, String proxyPassword) {
        com.elrorio.bytes.Preconditions.checkNotNull(proxyUser);
        this.proxyUser = proxyUser;
        com.elrorio.bytes.Preconditions.checkNotNull(proxyPassword);
        this.proxyPassword = proxyPassword;
    }

    @Override
    public void clearProxySettings() {
    }

    @Override
    public Object getHandle() {
        // Returns the live `Session`, or null before the first `connect()`.
        return connection;
    }

    @Override
    public void addListener(FileTransferListener listener) {
        com.elrorio.bytes.Preconditions.checkNotNull(listener);
        listeners.add(listener);
    }

    @Override
    public void removeListener(FileTransferListener listener) {
        listeners.remove(listener);
    }

    @Override
    public File getLocalDirectory() {
        return rootDirectory;
    }

    @Override
    public void setLocalDirectory(File file) {
        // The directory must already exist and be a directory, otherwise `checkArgument` fails
        // with `messages[3]`; a null file fails at `file.exists()`.
        com.elrorio.bytes.Preconditions.checkArgument((file.exists()) && (file.isDirectory()), messages[3]);
        rootDirectory = file;
    }

    @Override
    public Enumeration listLocalDirectory() {
        // Needs a valid `rootDirectory`; if it is null, or `listFiles()` returns null, building
        // the list throws `NullPointerException`.
        return new Vector<File>(Arrays.asList(rootDirectory.listFiles())).elements();
    }

    @Override
    public File resolvePath(String path) {
        // Normalizes through `LocalFiles.normalize` and falls back to the plain joined file if
        // that throws; unlike `toContainedLocalFile`, it does not check that the result stays
        // inside the root.
        File file = toLocalFile(path);
        try {
            return LocalFiles.normalize(file);
        } catch (Exception e) {
        }
        return file;
    }

    @Override
    public void connect() throws TransferException {
        try {
            // The config is built first because it creates the executor. The working directory is
            // reset and the connected event fired only after `connection.connect()` returns, and
            // any failure on the way is wrapped.
            SessionConfig config = createSessionConfig();
            ConnectionSettings settings = createConnectionSettings();
            connection = new ClientSession(config, settings);
            connection.connect();
            currentDirectory = emptyValue;
            fireEvent(new FileTransferConnectedEvent(this, host));
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    @Override
    public void disconnect() {
        // Returns quietly when there was never a session or it is already closed.
        if (!isConnected()) {
            return;
        }
        // Listeners hear about the disconnect before `shutdownNow` interrupts whatever is still
        // running on the executor.
        connection.disconnect();
        fireEvent(new FileTransferDisconnectedEvent(this, host));
        executor.shutdownNow();
    }

    @Override
    public boolean isConnected() {
        return (connection != null) && (connection.isConnected());
    }

    @Override
    public String getCurrentDirectory() {
        return currentDirectory;
    }

    @Override
    public void changeDir(String path) throws TransferException {
        try {
            // The target is checked on the server before `currentDirectory` changes. A
            // non-directory raises an error built from `messages[0]` and the path as the caller
            // gave it, and the working directory stays as it was.
            String value = resolveRemotePath(path);

            RemoteFile item = connection.getFile(value);
            if (!item.isDirectory()) {
                throw new Exception(String.format(messages[0], path));
            }
            currentDirectory = value;
            fireEvent(new FileTransferChangeDirEvent(this, currentDirectory));
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    @Override
    public void changeDirUp() throws TransferException {
        // Cuts the text from the last separator onward. When there is no separator (-1) or the
        // only one is the first character (0), nothing changes and no event fires.
        int index = currentDirectory.lastIndexOf(separator);

        if (index <= 0) {
            return;
        }
        currentDirectory = currentDirectory.substring(0, index);

        fireEvent(new FileTransferChangeDirEvent(this, currentDirectory));
    }

    @Override
    public Enumeration listDirectory(String pattern) throws TransferException {
        // Lists the current working directory and keeps only names that match the pattern.
        return listMatching(currentDirectory, pattern);
    }

    @Override
    public Enumeration listDirectory() throws TransferException {
        return listDirectory(messages[2]);
    }

    @Override
    public String listDirectoryAsString(String pattern) throws TransferException {
        // Entries are joined with nothing between them, so any line break must come from
        // `itemFormat` itself.
        Iterable<FileEntry> items = Enumerations.asIterable(listDirectory(pattern));
        StringBuilder builder = new StringBuilder();
        for (FileEntry item : items) {
            builder.append(formatItem(item));
        }
        return builder.toString();
    }

    @Override
    public String listDirectoryAsString() throws TransferException {
        return listDirectoryAsString(messages[2]);
    }

    @Override
    public Enumeration listNames(String pattern) throws TransferException {
        Iterable<FileEntry> items = Enumerations.asIterable(listDirectory(pattern));
        Vector names = new Vector();
        for (FileEntry item : items) {
            names.add(item.getName());
        }
        return names.elements();
    }

    @Override
    public Enumeration listNames() throws TransferException {
        return listNames(messages[2]);
    }

    public Enumeration listMatching(String path, String filter) throws TransferException {
        try {
            // Results are sorted with `RemoteFileComparator` before filtering. `String.matches`
            // needs the regex to match the whole name, and an invalid pattern throws
            // `PatternSyntaxException`, which is wrapped like any other failure.
            String remotePath = resolveRemotePath(path);
            List<RemoteFile> items = connection.list(remotePath);
            Collections.sort(items, new RemoteFileComparator());

            Vector names = new Vector();
            for (RemoteFile item : items) {
                if (item.name.matches(filter)) {
                    names.add(toItem(item));
                }
            }
            return names.elements();
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    @Override
    public Vector listFiles(String path) throws TransferException {
        // Walks the whole tree, so each name is a full remote path built by `collectEntries`, not
        // a bare name.
        Vector files = new Vector();
        for (FileEntry entry : listEntries(path)) {
            files.add(entry.getName());
        }
        return files;
    }

    @Override
    public long getRecursiveDirectorySize(String path) throws TransferException {
        // Only files are counted, because `collectEntries` never adds the directory entries
        // themselves.
        long size = 0;
        for (FileEntry entry : listEntries(path)) {
            size += entry.getSize();
        }
        return size;
    }

    @Override
    public int getRecursiveDirectoryFileCount(String path) throws TransferException {
        // Counts files at every depth and leaves out directories.
        return listEntries(path).size();
    }

    public Vector<FileEntry> listEntries(String path) throws TransferException {
        try {
            String remotePath = resolveRemotePath(path);
            return collectEntries(remotePath);
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    @Override
    public long getFileSize(String path) throws TransferException {
        try {
            String remotePath = resolveRemotePath(path);
            // Reads the `size` field from the session's metadata for the path.
            return connection.getFile(remotePath).size;
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    @Override
    public Date getModifiedDate(String path) throws TransferException {
        try {
            String remotePath = resolveRemotePath(path);
            RemoteFile item = connection.getFile(remotePath);
            // `lastModified` is used as epoch milliseconds for `Date`.
            return new Date(item.lastModified);
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    @Override
    public void setModifiedDate(String path, Date date) throws TransferException {
        try {
            String remotePath = resolveRemotePath(path);
            // A null date fails at `getTime()`, and that failure is wrapped like a server error.
            connection.setLastModified(remotePath, date.getTime());
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    public boolean compareContent(File file, String path) throws TransferException {
        try {
            // The local checksum covers the whole file, read from offset 0. The server computes
            // the remote one, and the arrays must match in length and in every byte for the result
            // to be true.
            byte[] localChecksum = computeChecksum(file);
            String remotePath = resolveRemotePath(path);
            byte[] remoteChecksum = connection.checksum(remotePath);
            return Arrays.equals(localChecksum, remoteChecksum);
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    @Override
    public void rename(String from, String to) throws TransferException {
        try {
            String fromPath = resolveRemotePath(from);
            String toPath = resolveRemotePath(to);
            // The event carries the names as the caller gave them, not the resolved paths.
            connection.rename(fromPath, toPath);
            fireEvent(new FileTransferRenameFileEvent(this, from, to, currentDirectory));
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    @Override
    public void makeDir(String path) throws TransferException {
        try {
            String remotePath = resolveRemotePath(path);
            connection.makeDirectory(remotePath);
            fireEvent(new FileTransferCreateDirEvent(this, path, currentDirectory));
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    @Override
    public void makeDirRecursive(String path) throws TransferException {
        try {
            String remotePath = resolveRemotePath(path);
            // Makes the same single `makeDirectory` call as `makeDir`; whether missing parent
            // directories are created depends on the session.
            connection.makeDirectory(remotePath);
            fireEvent(new FileTransferCreateDirEvent(this, path, currentDirectory));
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    @Override
    public void deleteFile(String path) throws TransferException {
        String remotePath = resolveRemotePath(path);
        // Always a non-recursive delete, followed by a file-delete event.
        deleteRemote(remotePath, false);
    }

    @Override
    public void deleteDir(String path) throws TransferException {
        deleteDir(path, false);
    }

    @Override
    public void deleteDir(String path, boolean recursive) throws TransferException {
        try {
            String remotePath = resolveRemotePath(path);
            // The recursive flag goes straight to the session, so `deleteDir(path)` with false
            // depends on the session's handling of non-empty directories.
            connection.delete(remotePath, recursive);
            fireEvent(new FileTransferDeleteDirEvent(this, path, currentDirectory));
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    @Override
    public void mdelete(String pattern) throws TransferException {
        // Deletes the matches one at a time; the first failure stops the loop, and earlier
        // deletions stay done.
        for (FileEntry entry : Enumerations.<FileEntry>asIterable(listDirectory(pattern))) {
            deleteRemote(entry.getName(), entry.isDirectory());
        }
    }

    @Override
    public void retrieveTo(OutputStream stream, String path) throws TransferException {
        try {
            // The progress monitor is given size 0 because the length is not known beforehand. The
            // caller's stream is counted but not closed here.
            String remotePath = resolveRemotePath(path);
            CountingOutputStream output = new CountingOutputStream(stream);
            ProgressForwarder monitor = createDownloadMonitor(path, currentDirectory, 0);
            ElapsedClock timer = new ElapsedClock();
            connection.download(remotePath, 0L, output, monitor);
            fireDownloadEvent(path, emptyValue, output.getCount(), timer.getElapsed());
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    @Override
    public File download(String path) throws TransferException {
        return download(path, path);
    }

    @Override
    public File download(String localPath, String remotePath) throws TransferException {
        CountingOutputStream stream = null;
        try {
            // The local file must stay inside `rootDirectory`, and writing starts at offset 0. The
            // stream is closed in `finally` even when the transfer fails. Only `IOException` is
            // wrapped, so runtime exceptions pass through unchanged.
            String remoteFile = resolveRemotePath(remotePath);
            File file = toContainedLocalFile(localPath);
            stream = new CountingOutputStream(new RandomAccessFileOutputStream(file, 0L));
            ProgressForwarder monitor = createDownloadMonitor(remotePath, currentDirectory, 0);
            ElapsedClock timer = new ElapsedClock();
            connection.download(remoteFile, 0, stream, monitor);
            fireDownloadEvent(remotePath, emptyValue, stream.getCount(), timer.getElapsed());
            return file;
        } catch (IOException e) {
            throw new TransferException(e);
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }

    @Override
    public void resumeDownload(String path, long position) throws TransferException {
        resumeDownload(path, path, position);
    }

    @Override
    public void resumeDownload(String localPath, String remotePath, long position) throws TransferException {
        CountingOutputStream stream = null;
        try {
            // Remote reading and local writing both start at `position`, so local bytes before it
            // are kept. With position 1000, remote bytes from 1000 onward land from local offset
            // 1000 onward.
            String remoteFile = resolveRemotePath(remotePath);
            File file = toContainedLocalFile(localPath);
            stream = new CountingOutputStream(new RandomAccessFileOutputStream(file, position));
            ElapsedClock timer = new ElapsedClock();
            ProgressForwarder monitor = createDownloadMonitor(remotePath, currentDirectory, 0);
            connection.download(remoteFile, position, stream, monitor);
            fireDownloadEvent(remotePath, file.getAbsolutePath(), stream.getCount(), timer.getElapsed());
        } catch (Exception e) {
            throw new TransferException(e);
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }

    @Override
    public void downloadDir(String file) throws TransferException {
        downloadDir(file, defaultThreads, false);
    }

    @Override
    public void downloadDir(String path, int threads, boolean verify) throws TransferException {
        try {
            // Only the top level of the remote directory is listed here, and that list together
            // with the verify flag and thread count goes to `DownloadTask` through `TaskRunner`.
            String remotePath = resolveRemotePath(path);
            List<RemoteFile> items = connection.list(remotePath);
            TaskRunner.run(new DownloadTask(this, remotePath, items, verify), 10000, threads);
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    @Override
    public void downloadDir(String path, int threads, boolean verify, int connections) throws TransferException {
    }

    @Override
    public void mdownload(Enumeration files) throws TransferException {
        // Each element is treated as a `String` name and downloaded to the same relative local
        // path; the first failure stops the loop.
        for (String file : Enumerations.<String>asIterable(files)) {
            download(file);
        }
    }

    @Override
    public void mdownload(String path) throws TransferException {
        // The argument acts as the listing regex for the current directory, and only non-directory
        // matches are downloaded.
        for (FileEntry entry : Enumerations.<FileEntry>asIterable(listDirectory(path))) {
            if (!entry.isDirectory()) {
                download(entry.getName());
            }
        }
    }

    public void upload(InputStream stream, String path, boolean isAppend) throws TransferException {
        try {
            // In append mode, writing starts at the current remote size; `getSizeOrZero` turns a
            // missing file into offset 0. For example, appending to a 4096-byte remote file writes
            // from 4096. `available()` is only an estimate for general streams, although it is
            // exact for byte arrays. The caller's stream is not closed.
            String remotePath = resolveRemotePath(path);
            long offset = isAppend ? getSizeOrZero(remotePath) : 0L;
            CountingInputStream transfer = new CountingInputStream(stream);
            ElapsedClock timer = new ElapsedClock();
            ProgressForwarder monitor = createUploadMonitor(path, currentDirectory, stream.available());
            connection.upload(transfer, remotePath, offset, monitor);
            fireUploadEvent(path, emptyValue, transfer.getCount(), timer.getElapsed());
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    @Override
    public void uploadBytes(byte[] bytes, String path) throws TransferException {
        uploadBytes(bytes, path, false);
    }

    @Override
    public void uploadBytes(byte[] bytes, String path, boolean flag) throws TransferException {
        upload(new ByteArrayInputStream(bytes), path, flag);
    }

    @Override
    public void upload(File file) throws TransferException {
        upload(file, false);
    }

    @Override
    public void upload(File file, boolean flag) throws TransferException {
        // The remote name is the local file's name, placed in the current remote directory.
        upload(file, file.getName(), flag);
    }

    @Override
    public void upload(String suffix, File file) throws TransferException {
        // The data goes up under a temporary name and is then renamed, so the final name appears
        // only after the content is complete. For example, `data.csv` with suffix `.part` is sent
        // as `data.csv.part` and then renamed to `data.csv`. If the upload throws, the rename is
        // never reached.
        String target = file.getName() + suffix;
        upload(file, target);
        rename(target, file.getName());
    }

    @Override
    public void upload(File file, String path) throws TransferException {
        upload(file, path, false);
    }

    @Override
    public void upload(File file, String path, boolean flag) throws TransferException {
        CountingInputStream transfer = null;
        try {
            // The local file is always read from its start. In append mode the remote write begins
            // at the current remote size, so the whole local file is added after the existing
            // data.
            String remotePath = resolveRemotePath(path);
            long position = flag ? getSizeOrZero(remotePath) : 0L;
            transfer = new CountingInputStream(new RandomAccessFileInputStream(file, 0L));
            ProgressForwarder monitor = createUploadMonitor(path, currentDirectory, file.length());
            ElapsedClock timer = new ElapsedClock();
            connection.upload(transfer, remotePath, position, monitor);
            fireUploadEvent(path, file.getAbsolutePath(), transfer.getCount(), timer.getElapsed());
        } catch (Exception e) {
            throw new TransferException(e);
        } finally {
            IoUtils.closeQuietly(transfer);
        }
    }

    @Override
    public void upload(String path) throws TransferException {
        upload(path, false);
    }

    @Override
    public void upload(String path, boolean append) throws TransferException {
        upload(path, path, append);
    }

    @Override
    public void upload(String from, String to) throws TransferException {
        upload(from, to, false);
    }

    @Override
    public void upload(String from, String to, boolean isAppend) throws TransferException {
        // The local source is resolved with `toLocalFile`, relative to `rootDirectory`.
        upload(toLocalFile(from), to, isAppend);
    }

    @Override
    public String uploadUnique(String path) throws TransferException {
        return uploadUnique(toLocalFile(path));
    }

    @Override
    public String uploadUnique(File file) throws TransferException {
        try {
            // The server picks a free name in the current directory based on the file's name, and
            // that returned name is both the upload target and the return value.
            String remotePath = connection.uniqueName(currentDirectory, file.getName());
            upload(file, remotePath);
            return remotePath;
        } catch (IOException e) {
            throw new TransferException(e);
        }
    }

    @Override
    public String uploadStream(InputStream stream, String name) throws TransferException {
        try {
            // Works like `uploadUnique`, but reads from the caller's stream, which is left open.
            String remotePath = connection.uniqueName(currentDirectory, name);
            upload(stream, remotePath, false);
            return remotePath;
        } catch (IOException e) {
            throw new TransferException(e);
        }
    }

    @Override
    public void resumeUpload(File file, long position) throws TransferException {
        CountingInputStream transfer = null;
        try {
            // The local read and the remote write both start at `position`. The monitor expects
            // only the remaining bytes, so a 10000-byte file resumed at 4000 reports 6000.
            transfer = new CountingInputStream(new RandomAccessFileInputStream(file, position));
            String remotePath = resolveRemotePath(file.getName());
            ProgressForwarder monitor = createUploadMonitor(file.getName(), currentDirectory, file.length() - position);
            ElapsedClock timer = new ElapsedClock();
            connection.upload(transfer, remotePath, position, monitor);
            fireUploadEvent(file.getName(), file.getAbsolutePath(), transfer.getCount(), timer.getElapsed());
        } catch (IOException e) {
            throw new TransferException(e);
        } finally {
            IoUtils.closeQuietly(transfer);
        }
    }

    @Override
    public void resumeUpload(String path, long position) throws TransferException {
        resumeUpload(toLocalFile(path), position);
    }

    @Override
    public void uploadDir(File file) throws TransferException {
        uploadDir(file, emptyValue);
    }

    @Override
    public void uploadDir(File file, String suffix) throws TransferException {
        uploadDir(file, defaultThreads, false, suffix);
    }

    @Override
    public void uploadDir(File rootFile, int threads, boolean verify, String suffix) throws TransferException {
        try {
            // First creates a remote directory named after the local folder inside the current
            // directory, then passes the folder's top-level entries to `DirectoryUploadTask`. If
            // the folder cannot be listed, `listFiles` returns null and `Arrays.asList` fails,
            // which is wrapped.
            makeDir(rootFile.getName());
            List<File> files = Arrays.asList(rootFile.listFiles());
            TaskRunner.run(new DirectoryUploadTask(this, files, suffix, verify), 10000, threads);
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    @Override
    public void uploadDir(File file, int threads, boolean verify, String suffix, int connections) throws TransferException {
    }

    @Override
    public void mupload(Enumeration files) throws TransferException {
        // Each element is treated as a local path `String` and uploaded to the same relative
        // remote path.
        for (String file : Enumerations.<String>asIterable(files)) {
            upload(file);
        }
    }

    @Override
    public void mupload(String pattern) throws TransferException {
        // Uploads each non-directory entry of the local directory under its own name.
        for (File file : Enumerations.<File>asIterable(listLocalDirectory())) {
            if (!file.isDirectory()) {
                upload(file);
            }
        }
    }

    @Override
    public InputStream openInput(String path, long skipBytes) throws TransferException {
        try {
            String remotePath = resolveRemotePath(path);
            // The returned stream starts `skipBytes` into the remote file; the caller owns it and
            // must close it.
            return connection.openInput(remotePath, skipBytes);
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    @Override
    public OutputStream openOutput(String path, long outputLevel, boolean append) throws TransferException {
        try {
            String remotePath = resolveRemotePath(path);
            // `outputLevel` is passed to the session as its second argument; the caller owns the
            // returned stream and must close it.
            return connection.openOutput(remotePath, outputLevel);
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    @Override
    public void interrupt() {
        // The flag is set even when there is no session, so `isInterrupted()` reports true until
        // `resetInterrupt()` clears it; download events also carry it.
        aborted = true;
        if (connection == null) {
            return;
        }
        connection.abort();
    }

    @Override
    public boolean isInterrupted() {
        return aborted;
    }

    @Override
    public void resetInterrupt() {
        aborted = false;
    }

    @Override
    public void abortUploadThreads() {
    }

    @Override
    public void abortDownloadThreads() {
    }

    private SessionConfig createSessionConfig() throws Exception {
        // `TCP` selects the TCP factory, and every other type selects UDT. Each call replaces
        // `executor` with a new single-thread executor, which the session receives along with the
        // block size and the shared logger.
        ConnectionFactory factory = (connectionType == ConnectionType.TCP) ? new TcpConnectionFactory(null, null) : new UdtConnectionFactory();
        MessageCodec codec = new MessageCodec();
        ChannelFactory<Channel<Message>> channelFactory = createChannelFactory();
        Credentials credentials = new Credentials(user, password);
        executor = Executors.newSingleThreadExecutor();
        return new SessionConfig(
                factory,
                codec,
                1,
                channelFactory,
                credentials,
                securityType.mode,
                executor,
                bufferSize,
                logger);
    }

    private ChannelFactory<Channel<Message>> createChannelFactory() throws Exception {
        // Without security, the plain channel factory is used and the key store is never touched.
        if (securityType == SecurityType.NONE) {
            return new PlainChannelFactory(this, null);
        }

        // `keyStore` and `keyStorePassword` are passed as they are, null if never set, so
        // configure them before `connect()` whenever `securityType` is not `NONE`.
        SSLContext context = SslContexts.createContext(messages[1], keyStore, keyStorePassword, new SslContextFactory(), true);

        SslProtocols protocols = new SslProtocols();
        return new TlsChannelFactory(context, protocols);
    }

    private ConnectionSettings createConnectionSettings() {
        // The remote address and timeout are read at this moment, so later `setHostname`,
        // `setPort` or `setTimeout` calls need a new `connect()`.
        return new ConnectionSettings(new Address(host, port), timeout);
    }

    private File toLocalFile(String path) {
        // With a null `rootDirectory`, `File(File, String)` treats the path alone, relative to the
        // working directory.
        return new File(rootDirectory, path);
    }

    private File toContainedLocalFile(String path) throws IOException {
        // Canonical paths resolve `..` and symbolic links before the comparison. Without them, a
        // path such as `../x` could reach outside the root.
        File file = toLocalFile(path);
        // A null root falls back to `new File("")`, whose canonical path is the process working
        // directory.
        File base = (rootDirectory != null) ? rootDirectory : new File("");
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Adding the separator stops sibling folders from matching by prefix. With base
        // `/data/out`, the file `/data/outside/x` does not start with `/data/out/`, so it is
        // rejected.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Path is outside the local directory: " + path);
        }
        return file;
    }

    private String resolveRemotePath(String path) {
        // Surrounding whitespace and one trailing separator are removed first. A path starting
        // with the separator is treated as absolute and returned unchanged; any other path is
        // joined onto `currentDirectory`.
        String file = trimPath(path.trim());
        if (file.startsWith(separator)) {
            return file;
        }
        return String.format(pathFormat, currentDirectory, file);
    }

    private String trimPath(String path) {
        // Removes at most one trailing separator, and a one-character path is kept whole so the
        // root itself survives.
        if ((path.length() > 1) && (path.endsWith(separator))) {
            return path.substring(0, path.length() - 1);
        }
        return path;
    }

    private Vector<FileEntry> collectEntries(String path) throws Exception {
        // Depth-first walk with one `list` call per directory. Only files are added, each renamed
        // to its full path, and recursion depth follows the depth of the tree.
        List<RemoteFile> items = connection.list(path);
        Vector files = new Vector();
        for (RemoteFile item : items) {
            String childPath = String.format(pathFormat, path, item.name);
            if (item.isDirectory()) {
                files.addAll(collectEntries(childPath));
            } else {
                FileEntry entry = toItem(item);
                entry.setName(childPath);
                files.add(entry);
            }
        }
        return files;
    }

    private long getSizeOrZero(String path) {
        // Any failure, including a missing remote file, gives 0, so appending to a new file starts
        // at the beginning.
        try {
            return getFileSize(path);
        } catch (Exception e) {
        }
        return 0L;
    }

    private FileEntry toItem(RemoteFile item) {
        // The second and fourth constructor positions get fixed values, `emptyValue` and false;
        // the other fields are copied from the remote metadata.
        return new FileEntry(
                item.name,
                emptyValue,
                item.isDirectory(),
                false,
                item.size,
                new Date(item.lastModified),
                item.owner,
                item.group);
    }

    private String formatItem(FileEntry item) {
        // Each flag is 0 when its property holds and 1 when it does not. A readable directory that
        // is not writable gives directory 0, readable 0 and writable 1.
        int directoryFlag = item.isDirectory() ? 0 : 1;
        String name = item.getName();
        int readableFlag = item.isReadable() ? 0 : 1;
        int writableFlag = item.isWritable() ? 0 : 1;
        Object length = NumberFormats.format(item.getSize());
        Object ownerName = item.getOwner();
        return MessageFormat.format(itemFormat, new Object[]{directoryFlag, name, readableFlag, writableFlag, length, ownerName});
    }

    private void deleteRemote(String remotePath, boolean isDirectory) throws TransferException {
        try {
            // The delete is always non-recursive; `isDirectory` only chooses which event type is
            // fired.
            connection.delete(remotePath, false);
            fireEvent(isDirectory ? new FileTransferDeleteDirEvent(this, remotePath, currentDirectory) : new FileTransferDeleteFileEvent(this, remotePath, currentDirectory));
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    private byte[] computeChecksum(File file) throws Exception {
        // Reads the file from offset 0, so the checksum covers the whole content.
        return Checksums.compute(new RandomAccessFileInputStream(file, 0));
    }

    private ProgressForwarder createUploadMonitor(String name, String directory, long fileSize) {
        // Direction code 0 marks uploads for `ProgressForwarder`.
        return new ProgressForwarder(this, name, directory, 0, fileSize);
    }

    private ProgressForwarder createDownloadMonitor(String name, String directory, long fileSize) {
        // Direction code 1 marks downloads for `ProgressForwarder`.
        return new ProgressForwarder(this, name, directory, 1, fileSize);
    }

    private void fireDownloadEvent(String name, String localPath, long bytes, long elapsed) {
        // Download events include the abort flag as it stands when the transfer returns; upload
        // events below do not carry it.
        fireEvent(new FileTransferDownloadEvent(this, name, currentDirectory, localPath, bytes, elapsed, aborted));
    }

    private void fireUploadEvent(String name, String localPath, long bytes, long elapsed) {
        fireEvent(new FileTransferUploadEvent(this, name, currentDirectory, localPath, bytes, elapsed));
    }

    private void fireEvent(FileTransferEvent event) {
        // Each event dispatches itself to the listener. An exception from a listener stops the
        // remaining listeners, and inside a transfer method's `try` it turns into a
        // `TransferException` even though the transfer itself finished.
        for (FileTransferListener listener : listeners) {
            event.accept(listener);
        }
    }

    private void updateLogHandler() {
        // The old handler is closed so buffered output is flushed, then removed so only one
        // handler per client writes to the shared logger.
        if (logHandler != null) {
            logHandler.close();
            logger.removeHandler(logHandler);
        }

        logHandler = new StreamHandler(logStream, new SimpleFormatter());

        Level level = logger.getLevel();
        // A null logger level means nothing was set, so the handler starts at OFF. Its level is
        // fixed here and is not changed by later `setDebug` calls.
        logHandler.setLevel((level != null) ? level : Level.OFF);

        logger.addHandler(logHandler);
    }

    /**
     * Turns the checked `IOException` from the containment check into an unchecked
     * `IllegalArgumentException`, so package code can call it without declaring `IOException`.
     */
    static File resolveLocalFile(FileTransferClient client, String path) {
        try {
            return client.toContainedLocalFile(path);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Package-level accessors from here on read the client's private state and call its private
     * helpers for code that holds a client reference.
     */
    static Session getConnection(FileTransferClient client) {
        return client.connection;
    }

    static ProgressForwarder createDownloadMonitor(FileTransferClient client, String entryName, String directory, long fileSize) {
        return client.createDownloadMonitor(entryName, directory, fileSize);
    }

    /**
     * Reads the volatile flag, so a worker thread sees an `interrupt()` made from another thread.
     */
    static boolean isAborted(FileTransferClient client) {
        return client.aborted;
    }

    static void fireEvent(FileTransferClient client, FileTransferEvent event) {
        client.fireEvent(event);
    }

    static String getCurrentDirectory(FileTransferClient client) {
        return client.currentDirectory;
    }

    static ProgressForwarder createUploadMonitor(FileTransferClient client, String entryName, String directory, long fileSize) {
        return client.createUploadMonitor(entryName, directory, fileSize);
    }

    // Reverses the XOR masking applied to the embedded strings.
    private static String decode(String masked) {
        // Each character is combined with one of five keys chosen by its index modulo 5; index 6,
        // for example, uses the key of case 1. The result is interned, so equal results share one
        // instance.
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 0x39;
                    break;
                case 1:
                    key = 0x4A;
                    break;
                case 2:
                    key = 0x7D;
                    break;
                case 3:
                    key = 0x23;
                    break;
                default:
                    key = 0x5C;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
