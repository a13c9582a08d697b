/*
 * Carries out the FileTransferApi operations over an FtpConnection by sending raw FTP commands
 * (PWD, CWD, MKD, DELE, RNFR/RNTO, SIZE, MFMT, STOU) and streaming data through RemoteInputStream
 * and RemoteOutputStream. Simple commands go through command and read, which connect on demand and
 * wrap failures in TransferException. Uploads funnel into put and downloads into get; both copy
 * the data in blockSize chunks through copy and fire progress and completion events to the
 * registered listeners. The cached currentDirectory, refreshed only by connect and the
 * directory-change methods, tags those events and anchors relative remote paths. Directory
 * transfers first queue every file, then drain the queue from one or more worker connections in
 * runAll, while volatile interrupt and stop flags let another thread cut a transfer short between
 * chunks or between files.
 */
package com.elrorio.filetransfer;

import com.elrorio.bytes.ElapsedClock;
import com.elrorio.bytes.Enumerations;
import com.elrorio.bytes.IoUtils;
import com.elrorio.bytes.Preconditions;
import com.elrorio.bytes.TaskRunner;
import com.elrorio.bytes.io.RandomAccessFileInputStream;
import com.elrorio.inet.cookie.CookieTextElement;
import com.elrorio.inet.cookie.CookieVisitor;
import com.elrorio.inet.cookie.FileEvent;
import com.elrorio.inet.cookie.FtpConnection;
import com.elrorio.inet.cookie.ListCookie;
import com.elrorio.inet.cookie.ListEvent;
import com.elrorio.inet.cookie.ListedFile;
import com.elrorio.inet.cookie.MessageEvent;
import com.elrorio.inet.cookie.RemoteInputStream;
import com.elrorio.inet.cookie.RemoteOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Queue;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

/**
 * FileTransferApi over FTP, on the command and listing layer of inet/cookie.
 */
public class FtpTransfer implements FileTransferApi {

    /**
     * Matched case-insensitively against the whole file name in auto mode: "Notes.TXT" and
     * "index.htm" select ASCII, while "a.txt.gz" does not match because the pattern must reach the
     * end of the name.
     */
    private static final Pattern TEXT_FILE = Pattern.compile("(?i).*\\.(txt|html?|css|js|xml|csv|ini|java|php|sh|bat)");

    /**
     * The connection used for all single-file work; runAll hands out copies of it when several
     * workers run, and getHandle exposes it directly.
     */
    protected final FtpConnection connection = new FtpConnection();
    private final Vector<FileTransferListener> listeners = new Vector<FileTransferListener>();
    /**
     * Base for relative local names in toLocal; it starts as the absolute form of the process
     * working directory.
     */
    private File localDirectory = new File("").getAbsoluteFile();
    /**
     * Remote working directory as last reported by PWD. Only connect and directoryChanged refresh
     * it, so a CWD sent through command or setInitCommand leaves it unchanged. It tags events and
     * prefixes relative paths in listDirectory, downloadDir and uploadDir.
     */
    private String currentDirectory = "";
    private PrintStream logStream;
    private boolean debug;
    /**
     * 0 chooses ASCII or binary per file through TEXT_FILE, 1 forces ASCII and 2 forces binary, as
     * set by setAuto, setAscii and setBinary; typeOf reads it on each transfer.
     */
    private int transferMode = 2;
    private int blockSize = 65536;
    /**
     * Read by copy before every chunk and by runAll before every file, from any worker thread. It
     * stays set until resetInterrupt, so every later copy stops before reading anything.
     */
    private volatile boolean interrupted;
    /**
     * Checked by runAll workers between files only; uploadDir and downloadDir clear their own flag
     * when they start, so an abort requested before a run begins has no effect on that run.
     */
    private volatile boolean uploadsStopped;
    private volatile boolean downloadsStopped;

    public FtpTransfer(String host, String user, String password, int port) {
        connection.host = host;
        connection.user = user;
        connection.password = password;
        connection.port = port;
        // Routes the connection's protocol traffic to listeners: each server text element is
        // logged and fired as a response event, each message event's name is logged and fired as a
        // command event, and file and list events are ignored.
        connection.setVisitor(new CookieVisitor() {
            public void visit(CookieTextElement element) {
                log(element.getText());
                fireEvent(new FileTransferResponseEvent(FtpTransfer.this, element.getText()));
            }

            public void visit(MessageEvent event) {
                log(event.getName());
                fireEvent(new FileTransferCommandEvent(FtpTransfer.this, event.getName()));
            }

            public void visit(FileEvent event) {
            }

            public void visit(ListEvent event) {
            }
        });
    }

    public void setExtendedMode(boolean extended) {
        connection.extended = extended;
    }

    public void setInitCommand(String command) throws TransferException {
        // Stored on the connection and, when a session is already open, also sent immediately.
        connection.initCommand = command;
        if (connection.isConnected()) {
            command(command);
        }
    }

    public void connect() throws TransferException {
        // Connection failures are wrapped here, while a failing PWD throws from command; on
        // success the PWD result is cached before the connected event fires.
        try {
            connection.ensureConnected();
        } catch (Exception e) {
            throw new TransferException(e);
        }
        currentDirectory = getCurrentDirectory();
        fireEvent(new FileTransferConnectedEvent(this, connection.host));
    }

    public void disconnect() {
        // Does nothing and fires no event when not connected, so a second call is a no-op.
        if (!connection.isConnected()) {
            return;
        }
        connection.release();
        fireEvent(new FileTransferDisconnectedEvent(this, connection.host));
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    public String getCurrentDirectory() throws TransferException {
        // Takes the text between the first and last double quote of the reply and undoes doubled
        // quotes: the reply 257 "/a ""b""" gives /a "b".
        String reply = command("PWD");
        return reply.substring(reply.indexOf('"') + 1, reply.lastIndexOf('"')).replace("\"\"", "\"");
    }

    public void changeDir(String path) throws TransferException {
        command("CWD " + path);
        // The directory is re-read with PWD instead of being combined locally from path, so ".."
        // and absolute paths end up exactly as the server reports them.
        directoryChanged();
    }

    public void changeDirUp() throws TransferException {
        command("CDUP");
        directoryChanged();
    }

    private void directoryChanged() throws TransferException {
        currentDirectory = getCurrentDirectory();
        fireEvent(new FileTransferChangeDirEvent(this, currentDirectory));
    }

    public void makeDir(String path) throws TransferException {
        command("MKD " + path);
        // The event records path as given, together with the cached currentDirectory, not a
        // resolved absolute path.
        fireEvent(new FileTransferCreateDirEvent(this, path, currentDirectory));
    }

    public void makeDirRecursive(String path) throws TransferException {
        // Creates each ancestor in turn, then the full path. The search starts at slash + 1, so a
        // leading slash is never cut on: for "/a/b/c" it sends MKD /a and MKD /a/b, then makeDir
        // creates /a/b/c and fires the only event; for "a/b" it sends MKD a first.
        int slash = 0;
        while ((slash = path.indexOf('/', slash + 1)) > 0) {
            try {
                command("MKD " + path.substring(0, slash));
            } catch (TransferException e) {
                // the parent may exist already
            }
        }
        // Unlike the ancestors, a failure here is not swallowed, so an existing target still
        // throws.
        makeDir(path);
    }

    public void deleteDir(String path) throws TransferException {
        deleteDir(path, false);
    }

    public void deleteDir(String path, boolean recursive) throws TransferException {
        // With recursive set, the tree is emptied depth-first: files go with DELE and
        // subdirectories by recursion, all before the RMD of path itself. Children are addressed
        // as path/name, so a relative path stays relative to the server's directory. Files removed
        // here fire no delete-file event, while each nested directory fires its own delete-dir
        // event.
        if (recursive) {
            for (ListedFile file : list(path)) {
                String child = join(path, file.getFilename());
                if (file.isDirectory()) {
                    deleteDir(child, true);
                } else {
                    command("DELE " + child);
                }
            }
        }
        command("RMD " + path);
        fireEvent(new FileTransferDeleteDirEvent(this, path, currentDirectory));
    }

    public void deleteFile(String path) throws TransferException {
        command("DELE " + path);
        fireEvent(new FileTransferDeleteFileEvent(this, path, currentDirectory));
    }

    public void rename(String from, String to) throws TransferException {
        // RNFR and RNTO go out back to back on the same connection; a failing RNFR throws before
        // RNTO is sent, and no event fires.
        command("RNFR " + from);
        command("RNTO " + to);
        fireEvent(new FileTransferRenameFileEvent(this, from, to, currentDirectory));
    }

    public Enumeration listDirectory() throws TransferException {
        return listDirectory(null);
    }

    public Enumeration listDirectory(String pattern) throws TransferException {
        Vector entries = new Vector();
        // Lists the current remote directory (list gets null) and keeps the names that match
        // pattern as a whole-name regular expression. Each entry's path joins the cached
        // currentDirectory with the name, and sizes that do not parse become 0 through size.
        for (ListedFile file : list(null)) {
            if (pattern == null || file.getFilename().matches(pattern)) {
                entries.add(new FileEntry(file.getFilename(), join(currentDirectory, file.getFilename()), file.isDirectory(),
                        file.isLinked(), size(file), file.getModified(), true, true));
            }
        }
        return entries.elements();
    }

    public Enumeration listNames() throws TransferException {
        return listNames(null);
    }

    public Enumeration listNames(String pattern) throws TransferException {
        Vector names = new Vector();
        // NLST output is split on LF or CR LF, and empty lines are dropped before the pattern
        // test.
        for (String name : read("NLST").split("\r?\n")) {
            if (name.length() > 0 && (pattern == null || name.matches(pattern))) {
                names.add(name);
            }
        }
        return names.elements();
    }

    public String listDirectoryAsString() throws TransferException {
        return read("LIST");
    }

    public String listDirectoryAsString(String path) throws TransferException {
        return read("LIST " + path);
    }

    public long getFileSize(String path) throws TransferException {
        // Unlike sizeOf, this leaves the transfer type as it is and lets parse errors through.
        return parseSize(command("SIZE " + path));
    }

    public Date getModifiedDate(String path) throws TransferException {
        try {
            // Asks for a listing of the single path through a ListCookie visited by the connection
            // and returns the modified time of the file it holds; any failure is wrapped in
            // TransferException.
            connection.ensureConnected();
            ListCookie cookie = new ListCookie();
            cookie.setValue(path);
            cookie.accept(connection);
            return cookie.getFile().getModified();
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    public void setModifiedDate(String path, Date date) throws TransferException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // MFMT takes a fourteen-digit timestamp in UTC, so the formatter is pinned to UTC
        // regardless of the local zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        command("MFMT " + format.format(date) + ' ' + path);
    }

    public Vector listFiles(String path) throws TransferException {
        Vector paths = new Vector();
        // Returns the full remote path of every file under path, recursively; directories are not
        // included, because walk adds only files.
        for (ListedFile file : walk(path)) {
            paths.add(file.getFilename());
        }
        return paths;
    }

    public long getRecursiveDirectorySize(String path) throws TransferException {
        long size = 0;
        // Sums the listed sizes of all files below path; entries whose size text does not parse
        // count as 0.
        for (ListedFile file : walk(path)) {
            size += size(file);
        }
        return size;
    }

    public int getRecursiveDirectoryFileCount(String path) throws TransferException {
        // Counts files only; directories are descended into but not counted.
        return walk(path).size();
    }

    public void retrieveTo(OutputStream stream, String path) throws TransferException {
        get(connection, path, stream, 0, "");
    }

    public File download(String path) throws TransferException {
        // Saves under the last path segment in localDirectory: "docs/a.txt" becomes
        // localDirectory/a.txt.
        return fetch(connection, toLocal(baseName(path)), path, 0);
    }

    public File download(String localPath, String remotePath) throws TransferException {
        // A localPath naming an existing directory gets the remote file's base name appended
        // inside fetch.
        return fetch(connection, toLocal(localPath), remotePath, 0);
    }

    public void resumeDownload(String path, long offset) throws TransferException {
        // Requests the file again from offset and keeps the first offset bytes of the local copy;
        // get shows how the local file is cut to that length.
        fetch(connection, toLocal(baseName(path)), path, offset);
    }

    public void resumeDownload(String localPath, String remotePath, long offset) throws TransferException {
        fetch(connection, toLocal(localPath), remotePath, offset);
    }

    public void downloadDir(String path) throws TransferException {
        downloadDir(path, 1, false);
    }

    public void downloadDir(String path, int threads, boolean verify) throws TransferException {
        downloadDir(path, threads, verify, 1);
    }

    public void downloadDir(String path, int threads, boolean verify, int connections) throws TransferException {
        // Clears the stop flag, mirrors the remote tree locally while queuing every file, then
        // transfers the queue with max(threads, connections) workers: threads 4 and connections 1
        // run four workers, each on its own copied connection. The remote root is resolved against
        // currentDirectory unless path is absolute, and the local root is the path's last segment
        // under localDirectory.
        downloadsStopped = false;
        Queue<String[]> files = new ConcurrentLinkedQueue<String[]>();
        queueDownloads(join(currentDirectory, path), toLocal(baseName(path)), files);
        runAll(files, Math.max(threads, connections), false, verify, "");
    }

    private void queueDownloads(String remoteDirectory, File localDirectory, Queue<String[]> files) throws TransferException {
        // Creates each local directory before its entries are queued, so fetch later finds the
        // parent in place, and empty remote directories are mirrored as well.
        localDirectory.mkdirs();
        for (ListedFile file : list(remoteDirectory)) {
            String remote = join(remoteDirectory, file.getFilename());
            File local = new File(localDirectory, file.getFilename());
            if (file.isDirectory()) {
                queueDownloads(remote, local, files);
            } else {
                // Each queue entry is {local path, remote path}, the order runAll reads them in.
                files.add(new String[]{local.getPath(), remote});
            }
        }
    }

    public void uploadDir(File directory, int threads, boolean verify, String suffix) throws TransferException {
        uploadDir(directory, threads, verify, suffix, 1);
    }

    public void uploadDir(File directory, int threads, boolean verify, String suffix, int connections)
            throws TransferException {
        // The remote root is named after the local directory and placed under currentDirectory;
        // when suffix is not empty, each file is stored under its name plus suffix and renamed
        // afterwards, so the final name appears only once its data is stored.
        uploadsStopped = false;
        Queue<String[]> files = new ConcurrentLinkedQueue<String[]>();
        queueUploads(directory, join(currentDirectory, directory.getName()), files);
        runAll(files, Math.max(threads, connections), true, verify, suffix);
    }

    private void queueUploads(File localDirectory, String remoteDirectory, Queue<String[]> files) {
        try {
            // Every MKD is sent while queuing, on the main connection and before any upload
            // starts, so workers never need to create parents.
            command("MKD " + remoteDirectory);
        } catch (TransferException e) {
            // the directory may exist already
        }
        for (File file : localDirectory.listFiles()) {
            String remote = join(remoteDirectory, file.getName());
            if (file.isDirectory()) {
                queueUploads(file, remote, files);
            } else {
                // Same {local path, remote path} layout as the download queue.
                files.add(new String[]{file.getPath(), remote});
            }
        }
    }

    public void uploadDir(File directory) throws TransferException {
        uploadDir(directory, "");
    }

    public void uploadDir(File directory, String suffix) throws TransferException {
        uploadDir(directory, 1, false, suffix);
    }

    // more than one worker: each opens its own connection
    private void runAll(final Queue<String[]> files, final int workers, final boolean upload, final boolean verify,
                        final String suffix) throws TransferException {
        try {
            // TaskRunner.run receives the callable and the worker count. The body polls the shared
            // ConcurrentLinkedQueue, so concurrent runs never take the same entry, and it stops
            // when the queue is empty or when the interrupt flag or the matching stop flag is set.
            TaskRunner.run(new Callable<Void>() {
                public Void call() throws Exception {
                    // A single worker uses the shared connection and leaves it open afterwards;
                    // copies are released in the finally below even when a transfer throws.
                    FtpConnection worker = workers > 1 ? connection.copy() : connection;
                    try {
                        String[] file;
                        while (!interrupted && !(upload ? uploadsStopped : downloadsStopped) && (file = files.poll()) != null) {
                            File local = new File(file[0]);
                            String remote = file[1];
                            if (upload) {
                                // The file is stored under remote + suffix; with a suffix, RNFR
                                // and RNTO then move it onto the final name on the same worker
                                // connection, and no rename event fires for it.
                                put(worker, new RandomAccessFileInputStream(local, 0), remote + suffix, 0, false,
                                        local.getAbsolutePath(), local.length());
                                if (suffix.length() > 0) {
                                    worker.execute("RNFR " + remote + suffix);
                                    worker.execute("RNTO " + remote);
                                }
                            } else {
                                fetch(worker, local, remote, 0);
                            }
                            // Compares the server's SIZE, read in binary type, with the local
                            // length. sizeOf returns 0 on any failure, so an unanswered SIZE fails
                            // verification for any non-empty file and ends the whole run with a
                            // TransferException built from the remote path. The check is skipped
                            // once the interrupt flag is set.
                            if (verify && !interrupted && sizeOf(worker, remote) != local.length()) {
                                throw new TransferException(remote);
                            }
                        }
                    } finally {
                        if (worker != connection) {
                            worker.release();
                        }
                    }
                    return null;
                }
            }, 10000, workers);
        } catch (TransferException e) {
            // A TransferException from a worker passes through unchanged; anything else, including
            // IO errors from opening local files, is wrapped.
            throw e;
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    public void mdelete(String pattern) throws TransferException {
        // Matches names in the current remote directory against pattern as a whole-name regex; a
        // matching directory is removed with a plain, non-recursive deleteDir, and the first
        // failure stops the loop, leaving later matches untouched.
        for (ListedFile file : list(null)) {
            if (file.getFilename().matches(pattern)) {
                if (file.isDirectory()) {
                    deleteDir(file.getFilename());
                } else {
                    deleteFile(file.getFilename());
                }
            }
        }
    }

    public void mdownload(Enumeration files) throws TransferException {
        // Elements are used as String remote paths; each one goes through download, so it lands
        // under its base name in localDirectory, and a failure stops the remaining ones.
        for (String file : Enumerations.<String>asIterable(files)) {
            download(file);
        }
    }

    public void mdownload(String pattern) throws TransferException {
        for (ListedFile file : list(null)) {
            // Downloads only plain files in the current remote directory whose whole name matches
            // pattern.
            if (!file.isDirectory() && file.getFilename().matches(pattern)) {
                download(file.getFilename());
            }
        }
    }

    public void mupload(Enumeration files) throws TransferException {
        for (String file : Enumerations.<String>asIterable(files)) {
            upload(file);
        }
    }

    public void mupload(String pattern) throws TransferException {
        // Uploads regular files directly inside localDirectory whose whole name matches pattern,
        // each under its own name in the current remote directory; subdirectories are not
        // searched.
        for (File file : localDirectory.listFiles()) {
            if (file.isFile() && file.getName().matches(pattern)) {
                upload(file);
            }
        }
    }

    public void uploadBytes(byte[] bytes, String path) throws TransferException {
        uploadBytes(bytes, path, false);
    }

    public void uploadBytes(byte[] bytes, String path, boolean append) throws TransferException {
        // The array length is the progress total, no local path is reported, and append passes
        // through to the remote stream.
        put(connection, new ByteArrayInputStream(bytes), path, 0, append, "", bytes.length);
    }

    public void upload(File file) throws TransferException {
        upload(file, false);
    }

    public void upload(File file, boolean append) throws TransferException {
        upload(file, file.getName(), append);
    }

    public void upload(String suffix, File file) throws TransferException {
        // Stores under name + suffix, then renames to the plain name, so the plain name appears
        // only after the data is stored; both steps fire their events.
        upload(file, file.getName() + suffix);
        rename(file.getName() + suffix, file.getName());
    }

    public void upload(File file, String path) throws TransferException {
        upload(file, path, false);
    }

    public void upload(File file, String path, boolean append) throws TransferException {
        send(file, path, 0, append);
    }

    public void upload(String name) throws TransferException {
        upload(name, false);
    }

    public void upload(String name, boolean append) throws TransferException {
        upload(name, name, append);
    }

    public void upload(String localName, String path) throws TransferException {
        upload(localName, path, false);
    }

    public void upload(String localName, String path, boolean append) throws TransferException {
        // Relative local names resolve against localDirectory, and the same name, unchanged,
        // serves as the remote path.
        upload(toLocal(localName), path, append);
    }

    public void resumeUpload(File file, long offset) throws TransferException {
        // Passes offset both to the local reader and to the remote stream, using the local file's
        // name as the remote name, with append off.
        send(file, file.getName(), offset, false);
    }

    public void resumeUpload(String localName, long offset) throws TransferException {
        resumeUpload(toLocal(localName), offset);
    }

    private void send(File file, String path, long offset, boolean append) throws TransferException {
        try {
            put(connection, new RandomAccessFileInputStream(file, offset), path, offset, append, file.getAbsolutePath(), file.length());
        } catch (IOException e) {
            throw new TransferException(e);
        }
    }

    public String uploadUnique(String localName) throws TransferException {
        return uploadUnique(toLocal(localName));
    }

    public String uploadUnique(File file) throws TransferException {
        try {
            // Returns the name the server assigned; progress totals use the local file length.
            return put(connection, new RandomAccessFileInputStream(file, 0), null, 0, false, file.getAbsolutePath(), file.length());
        } catch (IOException e) {
            throw new TransferException(e);
        }
    }

    public String uploadStream(InputStream stream, String name) throws TransferException {
        // put closes the caller's stream when done; with a total of 0, progress events carry no
        // known size, and name only labels the transfer and picks the type.
        return put(connection, stream, null, 0, false, name, 0);
    }

    // a null path stores under a name that the server makes unique (STOU), and returns that name
    private String put(FtpConnection on, InputStream in, String path, long offset, boolean append, String localPath, long total)
            throws TransferException {
        OutputStream out = null;
        ElapsedClock clock = new ElapsedClock();
        long count;
        try {
            on.ensureConnected();
            // With STOU there is no remote name yet, so the ASCII-or-binary choice falls back to
            // the local name.
            String type = typeOf(path == null ? localPath : path);
            on.setType(type);
            if (path == null) {
                out = on.store("STOU", 0);
                // The assigned name is the reply text after its first colon, trimmed: the reply
                // "150 FILE: x1.txt" yields "x1.txt"; with no colon, indexOf gives -1 and the
                // whole reply is used.
                path = on.getReply().substring(on.getReply().indexOf(':') + 1).trim();
            } else {
                out = new RemoteOutputStream(on, false, false, path, offset, append);
            }
            // ASCII uploads pass through lineEnds towards the wire, progress mode 0 marks an
            // upload, and copy counts from offset, so progress shows the position in the whole
            // file.
            count = copy(in, type.equals("A") ? lineEnds(out, true) : out, path, 0, offset, total);
            // out is cleared before close so the finally block does not close it again, while a
            // failure in close itself still lands in the catch and is rethrown as
            // TransferException.
            OutputStream done = out;
            out = null;
            done.close();
        } catch (Exception e) {
            throw new TransferException(e);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        // Fired only after a successful close; count covers the bytes sent in this call, excluding
        // the resumed offset, and an interrupted copy still reaches this point with a partial
        // count.
        fireEvent(new FileTransferUploadEvent(this, path, currentDirectory, localPath, count, clock.getElapsed()));
        return path;
    }

    private File fetch(FtpConnection on, File file, String path, long offset) throws TransferException {
        // A directory target gets the remote base name appended: fetching "x/report.csv" into an
        // existing folder writes folder/report.csv.
        if (file.isDirectory()) {
            file = new File(file, baseName(path));
        }
        get(on, path, null, offset, file.getAbsolutePath());
        return file;
    }

    // a null out writes to localPath, opened once the server has accepted the transfer
    private void get(FtpConnection on, String path, OutputStream out, long offset, String localPath) throws TransferException {
        InputStream in = null;
        FileOutputStream file = null;
        ElapsedClock clock = new ElapsedClock();
        long count;
        try {
            on.ensureConnected();
            // The size is read first because sizeOf forces binary type; the setType that follows
            // then selects the real type for the transfer.
            long total = sizeOf(on, path);
            String type = typeOf(path);
            on.setType(type);
            in = new RemoteInputStream(on, false, false, path, offset);
            if (out == null) {
                // For a resume the file opens in append mode and is cut back to offset, so bytes
                // past the resume point are dropped and new data continues exactly there: a
                // 900-byte partial file resumed at 500 keeps 500 bytes and appends from there.
                // With offset 0, the non-append open has already emptied it.
                out = file = new FileOutputStream(localPath, offset > 0);
                file.getChannel().truncate(offset);
            }
            // Progress mode 1 marks a download; ASCII data is converted to the local line ending
            // before it reaches out.
            count = copy(in, type.equals("A") ? lineEnds(out, false) : out, path, 1, offset, total);
        } catch (Exception e) {
            throw new TransferException(e);
        } finally {
            // Only a file opened here is closed; a stream passed in by the caller stays open.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(file);
        }
        // The interrupted flag is passed along so listeners can tell a download that was cut short
        // from a complete one.
        fireEvent(new FileTransferDownloadEvent(this, path, currentDirectory, localPath, count, clock.getElapsed(), interrupted));
    }

    private long copy(InputStream in, OutputStream out, String path, int mode, long offset, long total) throws IOException {
        // bytes starts at offset, so each progress event reports the position in the whole file,
        // while the return value counts only what this call moved: offset 500 followed by chunks
        // of 300 and 200 reports 800 and 1000 and returns 500. The interrupt flag is checked
        // before each read, so stopping ends the loop with a partial count rather than an
        // exception.
        byte[] buffer = new byte[blockSize];
        long bytes = offset;
        int read;
        while (!interrupted && (read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
            bytes += read;
            fireEvent(new FileTransferProgressEvent(this, path, currentDirectory, mode, bytes, total));
        }
        // Flushes the wrapper too, which for downloads writes out a carriage return held back at
        // the very end.
        out.flush();
        return bytes - offset;
    }

    // ASCII mode: CR LF on the wire, the local line end on disk
    private static OutputStream lineEnds(OutputStream out, final boolean toWire) {
        // Where the line separator is not a bare LF, bytes pass through untouched in both
        // directions; conversion happens only where the local form is LF.
        if (!System.lineSeparator().equals("\n")) {
            return out;
        }
        return new FilterOutputStream(out) {
            // Previous byte seen, kept across write calls so that a CR and an LF split between two
            // buffers are still treated as a pair.
            private int last;

            public void write(int b) throws IOException {
                convert(out, b);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                // Converts a whole chunk into a buffer with room for one extra CR per eight bytes
                // before it grows, then writes it to the real stream in one call.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(len + len / 8);
                for (int i = off; i < off + len; i++) {
                    convert(buffer, b[i]);
                }
                buffer.writeTo(out);
            }

            // a CR held back at the end of the data is a lone one
            public void flush() throws IOException {
                if (!toWire && last == '\r') {
                    out.write('\r');
                    last = 0;
                }
                out.flush();
            }

            // Towards the wire, an LF not preceded by CR gains one, so "a LF b" becomes "a CR LF
            // b", and an existing CR LF is left alone. From the wire, each CR is held back and the
            // next byte writes it out unless that byte is LF, so "a CR LF b" becomes "a LF b"
            // while "a CR b" keeps its CR.
            private void convert(OutputStream to, int b) throws IOException {
                if (toWire && b == '\n' && last != '\r') {
                    to.write('\r');
                } else if (!toWire && last == '\r' && b != '\n') {
                    to.write('\r');
                }
                if (toWire || b != '\r') {
                    to.write(b);
                }
                last = b;
            }
        };
    }

    // the size of a remote file, or 0 when the server gives none
    private long sizeOf(FtpConnection on, String path) {
        try {
            // Switches the connection to binary before SIZE, so a caller that needs another type
            // must set it afterwards, as get does.
            on.setType("I");
            return parseSize(on.execute("SIZE " + path));
        } catch (Exception e) {
            return 0;
        }
    }

    private static long parseSize(String reply) {
        // Drops the three-digit code and the separator after it: "213 4096" gives 4096.
        // Non-numeric text after them throws NumberFormatException, which sizeOf turns into 0.
        return Long.parseLong(reply.substring(4).trim());
    }

    private String typeOf(String path) {
        // Mode 1 gives "A" for any name and mode 2 gives "I" for any name, while mode 0 gives "A"
        // for "page.html" but "I" for "image.png".
        return transferMode == 1 || (transferMode == 0 && TEXT_FILE.matcher(path).matches()) ? "A" : "I";
    }

    private Vector<ListedFile> list(String path) throws TransferException {
        // A null path is passed straight to connection.list; "." and ".." entries are removed so
        // recursive callers never loop on them.
        Vector<ListedFile> files = new Vector<ListedFile>();
        try {
            connection.ensureConnected();
            for (ListedFile file : Enumerations.<ListedFile>asIterable(connection.list(path))) {
                if (!file.getFilename().equals(".") && !file.getFilename().equals("..")) {
                    files.add(file);
                }
            }
        } catch (Exception e) {
            throw new TransferException(e);
        }
        return files;
    }

    // the files under a remote directory, each named by its path
    private Vector<ListedFile> walk(String path) throws TransferException {
        Vector<ListedFile> files = new Vector<ListedFile>();
        for (ListedFile file : list(path)) {
            String child = join(path, file.getFilename());
            if (file.isDirectory()) {
                files.addAll(walk(child));
            } else {
                // The ListedFile is renamed in place to its full path, so callers of walk get
                // paths rather than bare names; directories are descended into but never added.
                file.setFilename(child);
                files.add(file);
            }
        }
        return files;
    }

    private String read(String command) throws TransferException {
        // Used for LIST and NLST, whose whole result comes back as one string.
        try {
            connection.ensureConnected();
            return connection.read(command);
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    protected String command(String line) throws TransferException {
        // Connects on demand, sends one command line and returns the server's reply text; every
        // failure, including a connection that cannot be opened, is wrapped in TransferException.
        try {
            connection.ensureConnected();
            return connection.execute(line);
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    private static long size(ListedFile file) {
        // Listed sizes are text; missing or non-numeric values count as 0 instead of failing a
        // listing or a sum.
        try {
            return Long.parseLong(file.getSize());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String join(String directory, String name) {
        // An absolute name wins; otherwise exactly one slash separates the parts: join("/x", "y")
        // and join("/x/", "y") both give "/x/y", join("/x", "/y") gives "/y", and an empty
        // directory with name "y" gives "/y".
        return name.startsWith("/") ? name : directory.endsWith("/") ? directory + name : directory + '/' + name;
    }

    private static String baseName(String path) {
        // Text after the last slash, or the whole string when there is none: "a/b/c.txt" gives
        // "c.txt", and a path ending in a slash gives an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private File toLocal(String name) {
        // Absolute names are used as they are; relative ones resolve against localDirectory, not
        // the process working directory.
        File file = new File(name);
        return file.isAbsolute() ? file : new File(localDirectory, name);
    }

    private void log(String line) {
        // Output needs both the debug flag and a stream; either one alone prints nothing.
        if (debug && logStream != null) {
            logStream.println(line);
        }
    }

    private void fireEvent(FileTransferEvent event) {
        // Runs on the thread doing the work, including runAll workers, and synchronously, so a
        // listener that throws ends the operation that fired the event.
        for (FileTransferListener listener : listeners) {
            // accept calls back the listener method that matches the event's class, so one loop
            // serves every event type.
            event.accept(listener);
        }
    }

    public void interrupt() {
        interrupted = true;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public void resetInterrupt() {
        interrupted = false;
    }

    public void abortUploadThreads() {
        // Stops upload workers before their next file; a file already in progress finishes unless
        // interrupt is also called.
        uploadsStopped = true;
    }

    public void abortDownloadThreads() {
        downloadsStopped = true;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public PrintStream getLogStream() {
        return logStream;
    }

    public void setLogStream(PrintStream stream) {
        logStream = stream;
    }

    public int getTransferMode() {
        return transferMode;
    }

    public void setAscii() {
        transferMode = 1;
    }

    public void setAuto(boolean auto) {
        transferMode = auto ? 0 : 2;
    }

    public void setBinary() {
        transferMode = 2;
    }

    public boolean isPassive() {
        return connection.passive;
    }

    public void setPassive(boolean passive) {
        connection.passive = passive;
    }

    public String getHostname() {
        return connection.host;
    }

    public void setHostname(String host) {
        connection.host = host;
    }

    public int getPort() {
        return connection.port;
    }

    public void setPort(int port) {
        connection.port = port;
    }

    public long getTimeout() {
        return connection.timeout;
    }

    public void setTimeout(long timeout) {
        // Stored as an int on the connection, so the value is narrowed by the cast.
        connection.timeout = (int) timeout;
    }

    public String getUsername() {
        return connection.user;
    }

    public void setUsername(String user) {
        connection.user = user;
    }

    public String getPassword() {
        return connection.password;
    }

    public void setPassword(String password) {
        connection.password = password;
    }

    public String getLocalAddress() {
        return connection.localAddress;
    }

    public void setLocalAddress(String localAddress) {
        connection.localAddress = localAddress;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        // Sets the buffer length that copy reads into per chunk, and so how often progress events
        // fire.
        this.blockSize = blockSize;
    }

    public void setProxyHost(String host, int port) {
        connection.proxyHost = host;
        connection.proxyPort = port;
    }

    public void setProxyAuthentication(String user, String password) {
        connection.proxyUser = user;
        connection.proxyPassword = password;
    }

    public void setProxyType(String type) {
        connection.proxyType = type;
    }

    public void clearProxySettings() {
        // Clears host, credentials and type, but leaves proxyPort as it was.
        connection.proxyHost = null;
        connection.proxyUser = null;
        connection.proxyPassword = null;
        connection.proxyType = null;
    }

    public File getLocalDirectory() {
        return localDirectory;
    }

    public void setLocalDirectory(File directory) {
        // Rejects anything that is not an existing directory, naming its path in the failure.
        Preconditions.checkArgument(directory.isDirectory(), directory.getPath());
        localDirectory = directory;
    }

    public Enumeration listLocalDirectory() {
        return new Vector<File>(Arrays.asList(localDirectory.listFiles())).elements();
    }

    public File resolvePath(String path) {
        File directory = toLocal(path);
        // Creates the directory and any missing parents, with relative names resolving under
        // localDirectory, and returns it whether or not creation succeeded.
        directory.mkdirs();
        return directory;
    }

    public void addListener(FileTransferListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FileTransferListener listener) {
        listeners.remove(listener);
    }

    public Object getHandle() {
        // Gives direct access to the main connection; commands sent through it bypass events and
        // the cached currentDirectory.
        return connection;
    }

    public InputStream openInput(String path, long offset) throws TransferException {
        try {
            // Neither ensureConnected nor setType is called here and no events fire; the caller
            // owns the returned stream and must close it.
            return new RemoteInputStream(connection, true, false, path, offset);
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    public OutputStream openOutput(String path, long offset, boolean append) throws TransferException {
        try {
            // Same as openInput: no type is set, no events fire, and the caller closes the stream.
            return new RemoteOutputStream(connection, true, false, path, offset, append);
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }
}
