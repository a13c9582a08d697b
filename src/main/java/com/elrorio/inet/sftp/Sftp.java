/*
 * Keeps one SFTP connection to one host and carries out file operations on it. Relative remote
 * paths resolve against a current directory, which connect sets from the server's realpath of ".",
 * and relative local paths resolve against a local directory. Remote calls need connect first,
 * since it sets client and dir; changes and transfers then tell every listener. Transfers open an
 * SftpRandomAccessFile, adapt it to a stream and run the copy loop, which reports progress per
 * block, stops when interrupted is set, and in ASCII mode passes the bytes through
 * LineTerminatorStream. Directory tree transfers first list the whole tree and create its
 * directories, then let worker tasks share one queue of files.
 */
package com.elrorio.inet.sftp;

import com.elrorio.bytes.CharsetUtil;
import com.elrorio.bytes.ElapsedClock;
import com.elrorio.bytes.FileTreeEnumerator;
import com.elrorio.bytes.IoUtils;
import com.elrorio.bytes.TaskRunner;
import com.elrorio.bytes.io.RandomAccessFileInputStream;
import com.elrorio.inet.filesystem.FileType;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.filesystem.OpenOption;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v4.SftpClient4;
import com.elrorio.inet.sftp.v4.SftpRandomAccessFile4;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes4;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.transport.stack.TransportStack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * An SFTP client of one host: the session, the remote and local current directories, and transfers of
 * files, bytes, streams and directory trees, told to its listeners.
 */
public class Sftp {

    /**
     * Values of mode; isAscii reads them for each path.
     */
    public static final int AUTO = 0;
    public static final int ASCII = 1;
    public static final int BINARY = 2;

    /**
     * The setters write these by index (0 host, 1 port, 2 SOCKS version, 3 user name, 4 password),
     * so the order must stay as it is.
     */
    private static final String[] PROXY_KEYS = {
            "socksProxyHost", "socksProxyPort", "socksProxyVersion", "java.net.socks.username", "java.net.socks.password"};
    /**
     * Endings matched against the lowercased path when mode is AUTO.
     */
    private static final String[] TEXT_TYPES = {".txt", ".htm", ".html", ".xml", ".csv", ".log"};

    private final SshParameters parameters;
    private final SftpConfiguration configuration;
    /**
     * Every listener is called, in the order added, from the method doing the work, including the
     * tasks of directory transfers.
     */
    private final Vector<SftpListener> listeners = new Vector<SftpListener>();
    private TransportStack stack;
    /**
     * Set by connect to a version 4 client or to a version 3 client built from it; null before
     * connect and after disconnect.
     */
    private SftpClient3 client;
    /**
     * The absolute remote current directory, always a realpath result, and the base that resolve
     * joins relative paths to.
     */
    private String dir;
    private File localDir = new File(".").getAbsoluteFile();
    private int mode = AUTO;
    private String lineTerminator = "\n";
    private boolean debug;
    private PrintStream debugStream = System.out;
    /**
     * Copy block sizes, which are also the buffer sizes of getInputStream and getOutputStream.
     */
    private int downloadBlockSize = 32768;
    private int uploadBlockSize = 32768;
    /**
     * Passed to stack.connect on each connect.
     */
    private long timeout = 30000;
    /**
     * Set from other threads. interrupted stops every copy loop until reset; the abort flags only
     * stop directory transfers from taking further files, and they are cleared when the next such
     * transfer starts.
     */
    private volatile boolean interrupted;
    private volatile boolean uploadsAborted;
    private volatile boolean downloadsAborted;

    public Sftp(SshParameters parameters) {
        this(parameters, new SftpConfiguration());
    }

    public Sftp(SshParameters parameters, SftpConfiguration configuration) {
        this.parameters = parameters;
        this.configuration = configuration;
    }

    public void addSftpListener(SftpListener listener) {
        listeners.add(listener);
    }

    //--- session -----------------------------------------------------------------

    public void connect() throws SftpException {
        connect(new TransportStack(parameters));
    }

    /**
     * Connects the stack, then offers SFTP version 4 and goes on in version 3 where the server answers so.
     */
    public void connect(TransportStack stack) throws SftpException {
        try {
            stack.connect(timeout);
            SftpClient3 offered = new SftpClient4(stack, configuration);
            // A server below version 4 gets the same client wrapped as SftpClient3, which makeDir
            // and open tell apart with instanceof SftpClient4.
            client = offered.getServerVersion() < SftpClient4.VERSION ? new SftpClient3(offered) : offered;
            // Applies a debug setting made before connect, which until now was only stored.
            setDebug(debug);
            // The server's realpath of "." becomes the starting directory.
            dir = client.realpath(".");
        } catch (IOException e) {
            // Any failure, including the realpath call, closes the stack before the wrapped
            // exception goes on.
            stack.close();
            throw SftpException.wrap(e);
        }
        // Stored only after every step has succeeded, so a failed connect leaves isConnected
        // false.
        this.stack = stack;
        for (SftpListener listener : listeners) {
            listener.connected(parameters.getSshHostname());
        }
    }

    public void disconnect() {
        // Returns at once when not connected, so listeners hear disconnected once per connection.
        if (stack == null) {
            return;
        }
        stack.close();
        stack = null;
        client = null;
        for (SftpListener listener : listeners) {
            listener.disconnected(parameters.getSshHostname());
        }
    }

    public boolean isConnected() {
        return stack != null && stack.isConnected();
    }

    //--- remote directories and files --------------------------------------------

    public String getDir() {
        return dir;
    }

    public void setDir(String path) throws SftpException {
        // realpath turns relative steps into an absolute path; for example, dir /home/u and path
        // .. resolve to /home/u/.. and come back as /home. dir changes only after the target
        // proves to be a directory.
        String target = client.realpath(resolve(path));
        if (!file(target).isDirectory()) {
            throw new SftpException(target, SftpException.SSH_FX_FAILURE);
        }
        dir = target;
        for (SftpListener listener : listeners) {
            listener.changedDir(dir);
        }
    }

    public void setDirUp() throws SftpException {
        setDir("..");
    }

    public void makeDir(String path) throws SftpException {
        SftpFileAttributes attributes = new SftpFileAttributes();
        // Only a version 4 client gets attributes that name the type as directory; version 3 sends
        // empty attributes.
        if (client instanceof SftpClient4) {
            attributes = new SftpFileAttributes4();
            ((SftpFileAttributes4) attributes).setType(FileType.DIRECTORY);
        }
        client.mkdir(resolve(path), attributes);
        for (SftpListener listener : listeners) {
            // Listeners get the path as given, with the current directory beside it.
            listener.createdDir(path, dir);
        }
    }

    public void makeDirRecursive(String path) throws SftpException {
        String target = resolve(path);
        // Walks each prefix that ends before a '/', starting the search at index 1 to skip a
        // leading slash, and then the whole path. For /a/b/c it checks /a, /a/b and /a/b/c and
        // makes each one that stat reports missing.
        for (int end = target.indexOf('/', 1); ; end = target.indexOf('/', end + 1)) {
            String part = end < 0 ? target : target.substring(0, end);
            if (!isValidPath(part)) {
                makeDir(part);
            }
            if (end < 0) {
                return;
            }
        }
    }

    public void deleteDir(String path) throws SftpException {
        client.rmdir(resolve(path));
        for (SftpListener listener : listeners) {
            listener.deletedDir(path, dir);
        }
    }

    public void deleteDir(String path, boolean recursive) throws SftpException {
        // Children go first, depth-first, so each directory is empty when rmdir reaches it. With
        // recursive false the loop is empty and only the directory itself is removed.
        for (SftpFile file : recursive ? client.list(file(path)) : new ArrayList<SftpFile>()) {
            if (file.isDirectory()) {
                deleteDir(file.getPath(), true);
            } else {
                deleteFile(file.getPath());
            }
        }
        deleteDir(path);
    }

    public void deleteFile(String path) throws SftpException {
        client.remove(resolve(path));
        for (SftpListener listener : listeners) {
            listener.deletedFile(path, dir);
        }
    }

    /**
     * Deletes the files and empty directories that a wildcard pattern names.
     */
    public void mdelete(String pattern) throws SftpException {
        // A pattern without * or ? names a directory, and its entries are deleted instead.
        for (SftpFile file : list(pattern)) {
            if (file.isDirectory()) {
                deleteDir(file.getPath());
            } else {
                deleteFile(file.getPath());
            }
        }
    }

    public void renameFile(String from, String to) throws SftpException {
        client.rename(resolve(from), resolve(to));
        for (SftpListener listener : listeners) {
            listener.renamedFile(from, to, dir);
        }
    }

    public boolean isValidPath(String path) throws SftpException {
        // False only for SSH_FX_NO_SUCH_FILE; any other failure throws.
        return stat(path) != null;
    }

    public long getFilesize(String path) throws SftpException {
        return file(path).getFilesize();
    }

    public Date getFileTimestamp(String path) throws SftpException {
        return file(path).getDate();
    }

    //--- listings ----------------------------------------------------------------

    public Enumeration getDirListing() throws SftpException {
        return getDirListing(dir);
    }

    /**
     * The entries of a directory; a last path segment with * or ? picks those of its parent that match.
     */
    public Enumeration getDirListing(String path) throws SftpException {
        return Collections.enumeration(list(path));
    }

    public String getDirListingAsString() throws SftpException {
        return getDirListingAsString(dir);
    }

    public String getDirListingAsString(String path) throws SftpException {
        StringBuilder text = new StringBuilder();
        // Each line holds d, l or - for directory, link or other, then the permissions text, the
        // size right-aligned in 12 columns, the date as year-month-day and the time as
        // hours:minutes from the same Date, then the name and the platform line end.
        for (SftpFile file : list(path)) {
            char type = file.isDirectory() ? 'd' : file.getSymbolicLink() ? 'l' : '-';
            text.append(String.format("%c%s %12d %tF %<tR %s%n",
                    type, file.getPermissions(), file.getFilesize(), file.getDate(), file.getFilename()));
        }
        return text.toString();
    }

    public Enumeration getNameListing() throws SftpException {
        return getNameListing(dir);
    }

    public Enumeration getNameListing(String path) throws SftpException {
        Vector<String> names = new Vector<String>();
        // Names only, in the order that list sorts by.
        for (SftpFile file : list(path)) {
            names.add(file.getFilename());
        }
        return names.elements();
    }

    /**
     * The paths of the files in a directory tree.
     */
    public Vector getRemoteFileList(String path) throws SftpException {
        Vector<String> paths = new Vector<String>();
        // Directories of the tree are left out, so only file paths remain.
        for (SftpFile file : files(path)) {
            paths.add(file.getPath());
        }
        return paths;
    }

    /**
     * The bytes of the files in a directory tree; -1 where it can't be read.
     */
    public long getRecursiveDirectorySize(String path) {
        try {
            long size = 0;
            for (SftpFile file : files(path)) {
                // A single failing listing anywhere in the tree turns the whole result into -1.
                size += file.getFilesize();
            }
            return size;
        } catch (SftpException e) {
            return -1;
        }
    }

    /**
     * The number of files in a directory tree; -1 where it can't be read.
     */
    public int getRecursiveDirectoryFileCount(String path) {
        try {
            return files(path).size();
        } catch (SftpException e) {
            return -1;
        }
    }

    //--- downloads ---------------------------------------------------------------

    public void download(OutputStream out, String remote) throws SftpException {
        // The caller keeps out, since only the remote file is closed here, and listeners get a
        // null local path.
        download(file(remote), remote, out, 0, null);
    }

    /**
     * Downloads into the local directory, under the remote file's name.
     */
    public File download(String remote) throws SftpException {
        // An existing local file of that name is overwritten from its start.
        return download(new File(localDir, name(remote)), file(remote), remote, 0);
    }

    /**
     * Downloads to a local file, or into a local directory under the remote file's name.
     */
    public File download(String local, String remote) throws SftpException {
        return resumeDownload(local, remote, 0);
    }

    public void resumeDownload(String remote, long offset) throws SftpException {
        download(new File(localDir, name(remote)), file(remote), remote, offset);
    }

    public File resumeDownload(String local, String remote, long offset) throws SftpException {
        File file = localFile(local);
        // A relative local path is taken under localDir; for example, local backup, an existing
        // directory, with remote /x/a.txt gives localDir/backup/a.txt.
        return download(file.isDirectory() ? new File(file, name(remote)) : file, file(remote), remote, offset);
    }

    public void mdownload(Enumeration names) throws SftpException {
        while (names.hasMoreElements()) {
            // Each element must be a String remote path; it lands in localDir under its last
            // segment.
            download((String) names.nextElement());
        }
    }

    public void mdownload(String pattern) throws SftpException {
        for (SftpFile file : list(pattern)) {
            // Directories are skipped, and files land in localDir under their own names.
            if (!file.isDirectory()) {
                download(new File(localDir, file.getFilename()), file, file.getPath(), 0);
            }
        }
    }

    public void downloadDir(String path) throws SftpException {
        downloadDir(path, 1);
    }

    /**
     * Downloads a directory tree into the local directory, on the given number of threads.
     */
    public void downloadDir(String path, int threads) throws SftpException {
        // Cleared first, so an abort of an earlier transfer does not stop this one.
        downloadsAborted = false;
        SftpFile root = file(path);
        File local = new File(localDir, root.getFilename());
        local.mkdirs();
        Map<SftpFile, File> files = new LinkedHashMap<SftpFile, File>();
        // Directories are made before any download starts. Each file's local target is its remote
        // path with the root's path cut off; for example, root /data/logs and file
        // /data/logs/2/a.log give local/2/a.log.
        for (SftpFile file : walk(root, new ArrayList<SftpFile>())) {
            File target = new File(local, file.getPath().substring(root.getPath().length()));
            if (file.isDirectory()) {
                target.mkdirs();
            } else {
                files.put(file, target);
            }
        }
        // The ordered map becomes one shared queue that every worker polls, so each file is
        // downloaded by at most one task.
        final Queue<Map.Entry<SftpFile, File>> queue = new ConcurrentLinkedQueue<Map.Entry<SftpFile, File>>(files.entrySet());
        run(threads, () -> {
            // An abort stops a worker from taking further files, while a file already copying runs
            // to its end unless interrupted is set.
            for (Map.Entry<SftpFile, File> entry; !downloadsAborted && (entry = queue.poll()) != null; ) {
                download(entry.getValue(), entry.getKey(), entry.getKey().getPath(), 0);
            }
            return null;
        });
    }

    public void downloadDir(String path, int threads, int unused, int connections) throws SftpException {
        // Runs on the larger of the two counts; for example, threads 2 and connections 4 give 4.
        downloadDir(path, Math.max(threads, connections));
    }

    public InputStream getInputStream(String path, long offset) throws SftpException {
        // A raw stream from the offset, with no listeners, no progress and no ASCII conversion;
        // closing it closes the remote file.
        SftpRandomAccessFile file = open(resolve(path), OpenMode.READ, OpenOption.OPEN);
        file.seek(offset);
        return new BufferedInputStream(input(file), downloadBlockSize);
    }

    //--- uploads -----------------------------------------------------------------

    public void upload(byte[] data, String remote) throws SftpException {
        upload(data, remote, false);
    }

    public void upload(byte[] data, String remote, boolean append) throws SftpException {
        // Appending starts at the remote file's current size, which is 0 if the file does not
        // exist; the listeners' local path is null.
        upload(new ByteArrayInputStream(data), remote, append ? size(remote) : 0, data.length, null);
    }

    public void upload(File file) throws SftpException {
        upload(file, false);
    }

    public void upload(File file, boolean append) throws SftpException {
        upload(file, file.getName(), append);
    }

    /**
     * Uploads under the file's name plus the suffix, then renames it to the file's name.
     */
    public void upload(String suffix, File file) throws SftpException {
        upload(file, file.getName(), suffix);
    }

    public void upload(File file, String remote) throws SftpException {
        upload(file, remote, false);
    }

    public void upload(File file, String remote, boolean append) throws SftpException {
        // Appending sends the whole local file, read from its start, to the end of the remote one.
        upload(input(file, 0), remote, append ? size(remote) : 0, file.length(), file.getAbsolutePath());
    }

    /**
     * Uploads a file of the local directory under its name.
     */
    public void upload(String local) throws SftpException {
        upload(local, false);
    }

    public void upload(String local, boolean append) throws SftpException {
        upload(local, name(local), append);
    }

    public void upload(String local, String remote) throws SftpException {
        upload(local, remote, false);
    }

    public void upload(String local, String remote, boolean append) throws SftpException {
        upload(localFile(local), remote, append);
    }

    /**
     * Uploads a file from the offset on, keeping the first {@code offset} bytes of the remote file.
     */
    public void resumeUpload(File file, long offset) throws SftpException {
        // Reads the local file from the offset and writes at the same remote offset; for example,
        // a 1000-byte file at offset 400 sends 600 bytes, with 600 as the progress total.
        upload(input(file, offset), file.getName(), offset, file.length() - offset, file.getAbsolutePath());
    }

    public void resumeUpload(String local, long offset) throws SftpException {
        resumeUpload(localFile(local), offset);
    }

    public void mupload(Enumeration names) throws SftpException {
        while (names.hasMoreElements()) {
            // The string form of each element is taken as a local path under localDir.
            upload(String.valueOf(names.nextElement()));
        }
    }

    /**
     * Uploads the files of the local directory that a wildcard pattern names.
     */
    public void mupload(String pattern) throws SftpException {
        for (Enumeration files = new FileTreeEnumerator(localDir.getPath(), pattern, false, false, false); files.hasMoreElements(); ) {
            // Each match is uploaded under its own name into the current remote directory.
            upload((File) files.nextElement());
        }
    }

    public void uploadDir(File dir) throws SftpException {
        // One task and an empty suffix, so files get their final names from the start.
        uploadDir(dir, 1, "");
    }

    public void uploadDir(File dir, String name, String remoteDir) throws SftpException {
        // The remote root is remoteDir/name, made together with any missing parents.
        uploadTree(dir, resolve(remoteDir) + "/" + name, 1, "");
    }

    /**
     * Uploads a directory tree into the current directory on the given number of threads, each file
     * under its name plus the suffix, then renamed.
     */
    public void uploadDir(File dir, int threads, String suffix) throws SftpException {
        uploadTree(dir, resolve(dir.getName()), threads, suffix);
    }

    public void uploadDir(File dir, int threads, String suffix, int connections) throws SftpException {
        // Runs on the larger of threads and connections.
        uploadDir(dir, Math.max(threads, connections), suffix);
    }

    public OutputStream getOutputStream(String path, long offset, boolean append) throws SftpException {
        String target = resolve(path);
        // Appending starts at the remote size. A position above 0 opens with CREATE and 0 opens
        // with TRUNCATE; for example, appending to a missing file gets size 0 and so opens with
        // TRUNCATE.
        long position = append ? size(target) : offset;
        SftpRandomAccessFile file = open(target, OpenMode.WRITE, position > 0 ? OpenOption.CREATE : OpenOption.TRUNCATE);
        file.seek(position);
        // The caller must close the stream to flush it and close the remote file.
        return new BufferedOutputStream(output(file), uploadBlockSize);
    }

    //--- local directory ---------------------------------------------------------

    public void setLocalDir(File localDir) {
        this.localDir = localDir;
    }

    public File getLocalDir() {
        return localDir;
    }

    public Enumeration getLocalDirListing() {
        // In the order File.listFiles gives, without sorting.
        return Collections.enumeration(Arrays.asList(localDir.listFiles()));
    }

    public File makeLocalDir(String path) {
        // Relative paths are taken under localDir, and missing parents are made too.
        File file = localFile(path);
        file.mkdirs();
        return file;
    }

    //--- modes, logging and tuning -----------------------------------------------

    public void setDebug(boolean debug) {
        this.debug = debug;
        // Before connect the flag is only stored, and connect applies it.
        if (client != null) {
            client.setLog(debug ? debugStream : null);
        }
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
        // Reapplies the flag so that a connected client logs to the new stream at once.
        setDebug(debug);
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    /**
     * Auto mode moves the files of the text types in ASCII mode and the others in binary mode.
     */
    public void setAuto(boolean auto) {
        // Turning auto off always selects binary, not the mode that was set before auto.
        mode = auto ? AUTO : BINARY;
    }

    public void setBinary() {
        mode = BINARY;
    }

    public void setAscii() {
        mode = ASCII;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The line end that ASCII uploads write; ASCII downloads write the local system's.
     */
    public void setLineTerminator(String lineTerminator) {
        this.lineTerminator = lineTerminator;
    }

    public void abortUploadThreads() {
        uploadsAborted = true;
    }

    public void abortDownloadThreads() {
        downloadsAborted = true;
    }

    public void interrupt() {
        // Stops every running copy before its next block and stays set, for later transfers too,
        // until reset.
        interrupted = true;
    }

    public boolean interrupted() {
        return interrupted;
    }

    public void reset() {
        interrupted = false;
    }

    public void setDownloadBlockSize(int downloadBlockSize) {
        this.downloadBlockSize = downloadBlockSize;
    }

    public int getDownloadBlockSize() {
        return downloadBlockSize;
    }

    public void setUploadBlockSize(int uploadBlockSize) {
        this.uploadBlockSize = uploadBlockSize;
    }

    public int getUploadBlockSize() {
        return uploadBlockSize;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    //--- proxy: the JVM's SOCKS settings, which plain sockets use ----------------

    public void setProxyHost(String host, int port) {
        // System properties are process-wide, so other clients in this JVM see these too.
        System.setProperty(PROXY_KEYS[0], host);
        System.setProperty(PROXY_KEYS[1], String.valueOf(port));
    }

    public void setProxyAuthentication(String user, String password) {
        System.setProperty(PROXY_KEYS[3], user);
        System.setProperty(PROXY_KEYS[4], password);
    }

    public void setProxyType(String type) {
        // A type ending in 4 selects version 4 and any other selects version 5; for example,
        // SOCKS4 gives 4 and SOCKS5 gives 5.
        System.setProperty(PROXY_KEYS[2], type.endsWith("4") ? "4" : "5");
    }

    public static void clearProxySettings() {
        for (String key : PROXY_KEYS) {
            System.clearProperty(key);
        }
    }

    //--- helpers -----------------------------------------------------------------

    private String resolve(String path) {
        // Absolute paths pass unchanged; others join dir with exactly one slash, so dir / with a
        // gives /a and dir /home/u with a gives /home/u/a. This needs dir, so it works only after
        // connect.
        return path.startsWith("/") ? path : dir.endsWith("/") ? dir + path : dir + "/" + path;
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private File localFile(String path) {
        File file = new File(path);
        // Absolute paths stand as they are, and relative ones go under localDir.
        return file.isAbsolute() ? file : new File(localDir, path);
    }

    private SftpFile file(String path) {
        return (SftpFile) client.getFile(resolve(path));
    }

    /**
     * The attributes of a path, or null where it does not exist.
     */
    private SftpFileAttributes stat(String path) throws SftpException {
        try {
            return client.stat(resolve(path));
        } catch (SftpException e) {
            // Only a missing file maps to null; other failures go on to the caller.
            if (e.getStatus() == SftpException.SSH_FX_NO_SUCH_FILE) {
                return null;
            }
            throw e;
        }
    }

    private long size(String path) throws SftpException {
        SftpFileAttributes attributes = stat(path);
        // A missing file counts as size 0, so appending to it starts at offset 0.
        return attributes == null ? 0 : attributes.getSize();
    }

    private List<SftpFile> list(String path) throws SftpException {
        // The last segment is a pattern when it holds * or ?. In that case its directory is
        // listed: the current one when the path has no slash, else the path up to its last slash.
        // Without a pattern the path itself is listed.
        int slash = path.lastIndexOf('/');
        String pattern = path.substring(slash + 1);
        boolean filter = pattern.indexOf('*') >= 0 || pattern.indexOf('?') >= 0;
        List<SftpFile> files = client.list(file(!filter ? path : slash < 0 ? dir : path.substring(0, slash + 1)));
        // Quotes the pattern literally, then breaks the quote so each * becomes .*, each ? becomes
        // . and each | becomes an alternation. For example, *.txt|*.log matches names ending in
        // .txt or .log, and matches needs the whole name to fit.
        String regex = ("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q").replace("|", "\\E|\\Q");
        if (filter) {
            files.removeIf(file -> !file.getFilename().matches(regex));
        }
        // Sorted by name in String order, so upper case comes before lower case.
        files.sort(Comparator.comparing(SftpFile::getFilename));
        return files;
    }

    private List<SftpFile> walk(SftpFile dir, List<SftpFile> entries) throws SftpException {
        // Depth-first, with each directory added before its contents, into the one list that is
        // passed down.
        for (SftpFile file : client.list(dir)) {
            entries.add(file);
            if (file.isDirectory()) {
                walk(file, entries);
            }
        }
        return entries;
    }

    private List<SftpFile> files(String path) throws SftpException {
        List<SftpFile> files = walk(file(path), new ArrayList<SftpFile>());
        // Drops directories by their attribute type, leaving files and other entries.
        files.removeIf(file -> file.attributes.getType() == FileType.DIRECTORY);
        return files;
    }

    private SftpRandomAccessFile open(String path, OpenMode mode, OpenOption option) throws SftpException {
        SftpFile file = (SftpFile) client.getFile(path);
        // A version 4 client needs the version 4 file class.
        return client instanceof SftpClient4 ? new SftpRandomAccessFile4(file, mode, option) : new SftpRandomAccessFile(file, mode, option);
    }

    private boolean isAscii(String path) {
        for (String type : TEXT_TYPES) {
            // In AUTO mode a text ending counts regardless of case, so /x/README.TXT is ASCII and
            // /x/a.bin is not; otherwise only ASCII mode answers true.
            if (mode == AUTO && path.toLowerCase().endsWith(type)) {
                return true;
            }
        }
        return mode == ASCII;
    }

    /**
     * Downloads from the offset on, keeping the first {@code offset} bytes of the local file.
     */
    private File download(File file, SftpFile source, String remote, long offset) throws SftpException {
        FileOutputStream out = null;
        try {
            // Appends when resuming, then truncate cuts the file to exactly offset bytes. For
            // example, with a 1000-byte local file and offset 400 the last 600 bytes are dropped
            // and the download continues at byte 400.
            out = new FileOutputStream(file, offset > 0);
            out.getChannel().truncate(offset);
            download(source, remote, out, offset, file.getAbsolutePath());
        } catch (IOException e) {
            throw SftpException.wrap(e);
        } finally {
            // Runs even on failure, so the local file is not left open.
            IoUtils.closeQuietly(out);
        }
        return file;
    }

    private void download(SftpFile source, String remote, OutputStream out, long offset, String localPath) throws SftpException {
        String path = resolve(remote);
        ElapsedClock clock = new ElapsedClock();
        // total is the whole remote size while count starts at zero from the offset, so a resumed
        // download reports less than total at its end.
        long total = source.getFilesize();
        SftpRandomAccessFile file = open(path, OpenMode.READ, OpenOption.OPEN);
        try {
            file.seek(offset);
            // ASCII downloads turn every line end into this system's separator; direction 1 marks
            // a download for the buffer size and for listeners.
            long count = copy(input(file), isAscii(path) ? new LineTerminatorStream(out, System.lineSeparator()) : out, remote, 1, total);
            for (SftpListener listener : listeners) {
                // Listeners also get interrupted, so they can tell a copy cut short from a
                // finished one.
                listener.downloaded(remote, dir, localPath, count, clock.getElapsed(), interrupted);
            }
        } catch (IOException e) {
            throw SftpException.wrap(e);
        } finally {
            IoUtils.closeQuietly(file);
        }
    }

    private void upload(InputStream in, String remote, long offset, long total, String localPath) throws SftpException {
        String path = resolve(remote);
        ElapsedClock clock = new ElapsedClock();
        SftpRandomAccessFile file = null;
        try {
            // An offset above 0 opens with CREATE, since resuming needs the remote bytes before it
            // kept; 0 opens with TRUNCATE.
            file = open(path, OpenMode.WRITE, offset > 0 ? OpenOption.CREATE : OpenOption.TRUNCATE);
            file.seek(offset);
            OutputStream out = output(file);
            // count is the number of bytes read from the source before line-end conversion, so in
            // ASCII mode it can differ from the bytes written.
            long count = copy(in, isAscii(path) ? new LineTerminatorStream(out, lineTerminator) : out, remote, 0, total);
            for (SftpListener listener : listeners) {
                listener.uploaded(remote, dir, localPath, count, clock.getElapsed());
            }
        } catch (IOException e) {
            throw SftpException.wrap(e);
        } finally {
            // Both ends are closed here whether or not the copy worked. out needs no close of its
            // own, since LineTerminatorStream holds nothing back and copy has already flushed.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(file);
        }
    }

    private void upload(File file, String remote, String suffix) throws SftpException {
        // Without a suffix the file goes straight to its name. With one, for example a.txt with
        // .part, it goes to a.txt.part and is renamed to a.txt only after the upload ends.
        if (!CharsetUtil.isNotEmpty(suffix)) {
            upload(file, remote, false);
            return;
        }
        upload(file, remote + suffix, false);
        renameFile(remote + suffix, remote);
    }

    private void uploadTree(File root, String remote, int threads, final String suffix) throws SftpException {
        uploadsAborted = false;
        Map<File, String> files = new LinkedHashMap<File, String>();
        // The remote root and then every subdirectory exist before any worker starts, so workers
        // only write files.
        makeDirRecursive(remote);
        collect(root, remote, files);
        final Queue<Map.Entry<File, String>> queue = new ConcurrentLinkedQueue<Map.Entry<File, String>>(files.entrySet());
        run(threads, () -> {
            for (Map.Entry<File, String> entry; !uploadsAborted && (entry = queue.poll()) != null; ) {
                upload(entry.getKey(), entry.getValue(), suffix);
            }
            return null;
        });
    }

    private void collect(File dir, String remote, Map<File, String> files) throws SftpException {
        // Each subdirectory is made, if stat reports it missing, before its contents are
        // collected; files are mapped to their remote paths.
        for (File file : dir.listFiles()) {
            String child = remote + "/" + file.getName();
            if (file.isDirectory()) {
                if (!isValidPath(child)) {
                    makeDir(child);
                }
                collect(file, child, files);
            } else {
                files.put(file, child);
            }
        }
    }

    private static void run(int threads, Callable<Void> task) throws SftpException {
        try {
            // Any exception TaskRunner throws comes out wrapped as an SftpException.
            TaskRunner.run(task, 10000, threads);
        } catch (Exception e) {
            throw SftpException.wrap(e);
        }
    }

    private long copy(InputStream in, OutputStream out, String name, int direction, long total) throws IOException {
        // direction 0 is an upload and anything else is a download.
        byte[] buffer = new byte[direction == 0 ? uploadBlockSize : downloadBlockSize];
        long count = 0;
        // interrupted is checked before each read, so an interrupt stops the copy after the
        // current block; a read of 0 bytes keeps the loop going.
        for (int n; !interrupted && (n = in.read(buffer)) >= 0; ) {
            out.write(buffer, 0, n);
            count += n;
            for (SftpListener listener : listeners) {
                listener.progress(name, dir, direction, count, total);
            }
        }
        // Pushes out anything the target still buffers before the caller closes it or reports.
        out.flush();
        return count;
    }

    private static InputStream input(File file, long offset) throws SftpException {
        try {
            return new RandomAccessFileInputStream(file, offset);
        } catch (IOException e) {
            throw SftpException.wrap(e);
        }
    }

    private static InputStream input(final SftpRandomAccessFile file) {
        return new InputStream() {
            public int read() throws IOException {
                byte[] b = new byte[1];
                // Masks the byte to 0-255 so that only end of stream reads as -1.
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
            }

            public int read(byte[] buffer, int offset, int length) throws IOException {
                return file.read(buffer, offset, length);
            }

            public void close() throws IOException {
                // Closing the stream releases the remote file handle.
                file.close();
            }
        };
    }

    private static OutputStream output(final SftpRandomAccessFile file) {
        return new OutputStream() {
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            public void write(byte[] buffer, int offset, int length) throws IOException {
                file.write(buffer, offset, length);
            }

            public void close() throws IOException {
                file.close();
            }
        };
    }

    /**
     * Writes each line end (CR LF, CR or LF) as the given terminator.
     */
    private static class LineTerminatorStream extends FilterOutputStream {

        private final byte[] terminator;
        /**
         * Whether the last byte seen was CR, kept across calls so that a CR LF pair split between
         * two writes still gives one terminator.
         */
        private boolean carriageReturn;

        LineTerminatorStream(OutputStream out, String terminator) {
            super(out);
            // Encoded with the platform default charset.
            this.terminator = terminator.getBytes();
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // Collects the converted block so that it reaches out in one write.
            ByteArrayOutputStream converted = new ByteArrayOutputStream(length + 16);
            for (int i = offset; i < offset + length; i++) {
                // A lone CR or LF writes the terminator, and an LF right after a CR writes
                // nothing; for example, with terminator LF, a CR LF b CR c becomes a LF b LF c.
                boolean skip = buffer[i] == '\n' && carriageReturn;
                carriageReturn = buffer[i] == '\r';
                if (buffer[i] == '\r' || buffer[i] == '\n') {
                    converted.write(terminator, 0, skip ? 0 : terminator.length);
                } else {
                    converted.write(buffer[i]);
                }
            }
            out.write(converted.toByteArray());
        }
    }
}
