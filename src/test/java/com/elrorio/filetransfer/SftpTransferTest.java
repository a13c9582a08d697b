/*
 * Drives SftpTransfer and its Sftp handle against a real sftp-server child process, whose standard
 * output and input serve as the transport instead of an SSH connection. Before each test, a fresh
 * temporary root gets "remote" and "local" folders, and a proxy listener appends every event to
 * events. The handle is connected through ServerStack, which starts sftp-server in "remote", and
 * the local directory is set last. Each test acts through transfer, then checks results by reading
 * both folders directly with java.nio, or by checking the recorded events. The last test starts an
 * in-process Apache MINA SSHD server and reaches the same folder over SSH, so that version 4 is
 * negotiated.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.filesystem.OpenOption;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.v4.SftpClient4;
import com.elrorio.inet.sftp.v4.SftpRandomAccessFile4;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.transport.stack.TransportStack;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelSubsystem;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Jobs 2 to 5 of SftpTransfer and the Sftp facade on Debian's sftp-server, spoken to over its standard
 * input and output; SFTP version 4 on Apache MINA SSHD's SFTP subsystem.
 */
class SftpTransferTest {

    /** The SFTP subsystem as a process: sftp-server, started in the remote folder. */
    static class ServerStack extends TransportStack {
        /**
         * Working directory of the child process; the server's starting current directory and
         * relative paths resolve under it.
         */
        private final File home;
        private Process process;

        /**
         * The host, user and password only reach the superclass; connect below starts a local
         * process and never uses them.
         */
        ServerStack(File home) {
            super(new SshParameters("localhost", "user", "password"));
            this.home = home;
        }

        @Override
        public void connect(long timeoutMillis) throws IOException {
            // The timeout is ignored. Standard error is discarded, so only SFTP packets on
            // standard output reach the client and no unread error pipe is left open.
            process = new ProcessBuilder("/usr/lib/openssh/sftp-server").directory(home)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // inputStream and outputStream are fields of TransportStack: the client reads what the
            // server writes to its standard output and writes requests to its standard input.
            inputStream = process.getInputStream();
            outputStream = process.getOutputStream();
        }

        @Override
        public void close() {
            // A test also reaches process directly and kills it forcibly to cut the session
            // mid-use.
            process.destroy();
        }
    }

    /**
     * JUnit creates a new directory for each test and deletes it afterwards.
     */
    @TempDir
    File root;
    File remote;
    File local;
    ServerStack stack;
    SftpTransfer transfer;
    Sftp sftp;
    /**
     * Wrapped in a synchronized list so the listener may add to it from whichever thread fires
     * events.
     */
    final List<FileTransferEvent> events = Collections.synchronizedList(new ArrayList<>());

    @BeforeEach
    void connect() throws Exception {
        remote = new File(root, "remote");
        local = new File(root, "local");
        // mkdir returns false if the folder exists or cannot be made, so both must be newly
        // created.
        assertTrue(remote.mkdir() && local.mkdir());
        transfer = new SftpTransfer("localhost", "user", "password");
        // The proxy answers every FileTransferListener method by storing its first argument, so it
        // relies on each method taking a FileTransferEvent first; any other argument type fails
        // the cast.
        transfer.addListener((FileTransferListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{FileTransferListener.class}, (proxy, method, args) -> events.add((FileTransferEvent) args[0])));
        // The FileTransferConnectedEvent expected first in the event list comes from connecting
        // this handle below.
        sftp = (Sftp) transfer.getHandle();
        stack = new ServerStack(remote);
        sftp.connect(stack);
        transfer.setLocalDirectory(local);
    }

    @AfterEach
    void disconnect() throws Exception {
        transfer.disconnect();
    }

    @Test
    void changesMakesRemovesAndRenamesDirectoriesAndFiles() throws Exception {
        // Compared with the canonical path because the server reports its working directory with
        // links resolved.
        assertEquals(remote.getCanonicalPath(), transfer.getCurrentDirectory());
        transfer.makeDir("a");
        // "a" exists already, so only b and c are made: together with makeDir, three create-dir
        // events.
        transfer.makeDirRecursive("a/b/c");
        assertTrue(new File(remote, "a/b/c").isDirectory());
        // Reading the current directory fires no event; only this call and changeDirUp add
        // change-dir events.
        transfer.changeDir("a/b");
        assertEquals(remote.getCanonicalPath() + "/a/b", transfer.getCurrentDirectory());
        transfer.changeDirUp();
        assertEquals(remote.getCanonicalPath() + "/a", transfer.getCurrentDirectory());
        transfer.uploadBytes("x".getBytes(), "f");
        transfer.rename("f", "g");
        assertTrue(new File(remote, "a/g").isFile());
        transfer.deleteFile("g");
        assertFalse(new File(remote, "a/g").exists());
        // "b/c" is empty, so the non-recursive delete succeeds.
        transfer.deleteDir("b/c");
        assertFalse(new File(remote, "a/b/c").exists());
        transfer.uploadBytes("y".getBytes(), "b/h");
        transfer.changeDirUp();
        // Recursive delete removes b/h, then b, then a, giving the last three events: delete-file,
        // delete-dir, delete-dir.
        transfer.deleteDir("a", true);
        assertFalse(new File(remote, "a").exists());
        // Upload and progress events from uploadBytes are left out so that only structural
        // operations are compared, in order.
        assertEquals(List.of("FileTransferConnectedEvent", "FileTransferCreateDirEvent", "FileTransferCreateDirEvent",
                "FileTransferCreateDirEvent", "FileTransferChangeDirEvent", "FileTransferChangeDirEvent",
                "FileTransferRenameFileEvent", "FileTransferDeleteFileEvent", "FileTransferDeleteDirEvent",
                "FileTransferChangeDirEvent", "FileTransferDeleteFileEvent", "FileTransferDeleteDirEvent",
                "FileTransferDeleteDirEvent"), kinds(List.of(FileTransferUploadEvent.class, FileTransferProgressEvent.class)));
    }

    @Test
    void listsEntriesNamesAndTextAndReadsFileDetails() throws Exception {
        write("a.txt", "hello");
        write("b.log", "log");
        write("sub/c.txt", "sub");
        // The regex below accepts any day in the teens, so the listed date holds in any local time
        // zone.
        Files.setLastModifiedTime(new File(remote, "a.txt").toPath(), FileTime.fromMillis(1_600_000_000_000L));
        // A relative link to a.txt; it is listed as a link, and counts as one of the four files
        // and for 5 bytes in the totals below.
        Files.createSymbolicLink(new File(remote, "link").toPath(), Path.of("a.txt"));
        List<FileEntry> entries = Collections.list(transfer.listDirectory());
        // Expected in alphabetical order, with the subdirectory listed among the files.
        assertEquals(List.of("a.txt", "b.log", "link", "sub"), entries.stream().map(FileEntry::getName).collect(Collectors.toList()));
        assertEquals(5, entries.get(0).getSize());
        assertEquals(remote.getCanonicalPath() + "/a.txt", entries.get(0).getPath());
        assertTrue(entries.get(2).isSymbolicLink() && entries.get(3).isDirectory() && !entries.get(0).isDirectory());
        assertEquals(List.of("a.txt"), names(transfer.listDirectory("*.txt")));
        assertEquals(List.of("a.txt", "b.log", "link", "sub"), Collections.list(transfer.listNames()));
        assertEquals(List.of("c.txt"), Collections.list(transfer.listNames("sub")));
        // (?s) lets .* span lines; each line holds permissions, size, date, time and name, and
        // ends with a line break, the last one included.
        assertTrue(transfer.listDirectoryAsString().matches("(?s)-rw.{7} +5 2020-09-1\\d \\d\\d:\\d\\d a\\.txt\\R.*drwx.*sub\\R"));
        assertEquals(1, transfer.listDirectoryAsString("*.log").split("\\R").length);
        assertEquals(5, transfer.getFileSize("a.txt"));
        assertEquals(new Date(1_600_000_000_000L), transfer.getModifiedDate("a.txt"));
        // Only files are returned, as full remote paths in a Vector.
        assertEquals(new Vector<>(List.of(remote.getCanonicalPath() + "/sub/c.txt")), transfer.listFiles("sub"));
        assertEquals(3 + 3 + 5 + 5, transfer.getRecursiveDirectorySize("."));
        assertEquals(4, transfer.getRecursiveDirectoryFileCount("."));
        // Writing "ELL" at offset 1 gives "hELLo"; reading back from offset 1 gives "ELLo", which
        // shows the trailing "o" is kept.
        try (OutputStream out = transfer.openOutput("a.txt", 1, false)) {
            out.write("ELL".getBytes());
        }
        try (InputStream in = transfer.openInput("a.txt", 1)) {
            assertEquals("ELLo", new String(in.readAllBytes()));
        }
    }

    @Test
    void uploadsAndDownloadsFilesBytesAndStreamsResumedFromAnOffset() throws Exception {
        File file = local("f.bin", "0123456789");
        // The File object stays bound to local f.bin, whose content changes below.
        transfer.upload(file);
        assertEquals("0123456789", read(remote, "f.bin"));
        transfer.uploadBytes("AB".getBytes(), "f.bin", true);
        assertEquals("0123456789AB", read(remote, "f.bin"));
        // Sixteen bytes of local junk: resuming from 4 must overwrite bytes 4 to 11 and cut the
        // file to the remote's 12 bytes.
        local("f.bin", "0123xxxxxxxxxxxx");
        transfer.resumeDownload("f.bin", 4);
        assertEquals("0123456789AB", read(local, "f.bin"));
        write("f.bin", "0123");
        // Local f.bin now holds the 12 resumed bytes, so remote "0123" is extended from offset 4
        // to the full 12.
        transfer.resumeUpload(file, 4);
        assertEquals("0123456789AB", read(remote, "f.bin"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transfer.retrieveTo(out, "f.bin");
        assertEquals("0123456789AB", out.toString());
        // download(local name, remote name) returns the local File it wrote.
        assertEquals(new File(local, "g.bin"), transfer.download("g.bin", "f.bin"));
        assertEquals("0123456789AB", read(local, "g.bin"));
        // With suffix ".part", only h.bin is left after the upload.
        transfer.upload(".part", local("h.bin", "h"));
        transfer.upload("g.bin", "i.bin");
        assertEquals("h", read(remote, "h.bin"));
        assertEquals("0123456789AB", read(remote, "i.bin"));
        assertFalse(new File(remote, "h.bin.part").exists());
        // 12 bytes match the upload of g.bin to i.bin; 8 bytes are the resumed download, 12 minus
        // offset 4.
        assertTrue(events.stream().anyMatch(e -> e instanceof FileTransferUploadEvent && ((FileTransferUploadEvent) e).bytes == 12));
        assertTrue(events.stream().anyMatch(e -> e instanceof FileTransferDownloadEvent && ((FileTransferDownloadEvent) e).bytes == 8));
    }

    @Test
    void transfersDirectoryTreesAndSeveralFilesByListOrPattern() throws Exception {
        local("tree/a.txt", "a");
        local("tree/x/b.txt", "b");
        // An empty folder checks that directories are copied even when they hold no files.
        assertTrue(new File(local, "tree/empty").mkdir());
        transfer.uploadDir(new File(local, "tree"), 2, false, ".part");
        assertEquals("b", read(remote, "tree/x/b.txt"));
        assertTrue(new File(remote, "tree/empty").isDirectory());
        // The tree is placed under "copy", as copy/tree.
        transfer.uploadDir(new File(local, "tree"), "copy");
        assertEquals("a", read(remote, "copy/tree/a.txt"));
        // The local files are deleted so the download below must recreate them.
        assertTrue(new File(local, "tree/a.txt").delete() && new File(local, "tree/x/b.txt").delete());
        transfer.downloadDir("tree", 2, false);
        assertEquals("b", read(local, "tree/x/b.txt"));
        assertTrue(new File(local, "tree/empty").isDirectory());
        // Resolved against the local directory, with missing folders created.
        assertEquals(new File(local, "made/dir"), transfer.resolvePath("made/dir"));
        assertTrue(new File(local, "made/dir").isDirectory());
        write("m1.txt", "1");
        write("m2.txt", "2");
        write("n.dat", "3");
        transfer.mdownload(Collections.enumeration(List.of("n.dat")));
        // "m?.txt" matches m1.txt and m2.txt but not n.dat, which the list call fetched.
        transfer.mdownload("m?.txt");
        assertEquals("123", read(local, "m1.txt") + read(local, "m2.txt") + read(local, "n.dat"));
        local("p.dat", "p");
        local("q.dat", "q");
        transfer.mupload(Collections.enumeration(List.of("p.dat")));
        transfer.mupload("q*");
        assertEquals("pq", read(remote, "p.dat") + read(remote, "q.dat"));
        // Removes p.dat, q.dat and n.dat; m1.txt does not match and stays.
        transfer.mdelete("*.dat");
        assertFalse(new File(remote, "p.dat").exists() || new File(remote, "n.dat").exists());
        assertTrue(new File(remote, "m1.txt").exists());
    }

    @Test
    void convertsLineEndsInAsciiModeAndLogsAndReportsByBlock() throws Exception {
        transfer.setAscii();
        transfer.setLineTerminator("\r\n");
        // LF, CR and CRLF each become the CRLF terminator: "a\nb\rc\r\nd" turns into
        // "a\r\nb\r\nc\r\nd".
        transfer.upload(local("u.bin", "a\nb\rc\r\nd"));
        assertEquals("a\r\nb\r\nc\r\nd", read(remote, "u.bin"));
        transfer.download("u.bin");
        // Download turns each CRLF back into LF.
        assertEquals("a\nb\nc\nd", read(local, "u.bin"));
        transfer.setAuto(true);
        // Mode 0 means auto and 2 means binary; in auto mode .txt is sent as ASCII and .bin
        // unchanged.
        assertEquals(0, transfer.getTransferMode());
        transfer.upload(local("v.txt", "a\n"));
        transfer.upload(local("v.bin", "a\n"));
        assertEquals("a\r\n" + "a\n", read(remote, "v.txt") + read(remote, "v.bin"));
        transfer.setBinary();
        assertEquals(2, transfer.getTransferMode());
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        transfer.setLogStream(new PrintStream(log, true));
        transfer.setDebug(true);
        events.clear();
        transfer.setBlockSize(3);
        transfer.uploadBytes("0123456".getBytes(), "w.bin");
        transfer.setDownloadBlockSize(4);
        transfer.download("w.bin");
        // Upload of 7 bytes in blocks of 3 reports 3, 6, 7; download in blocks of 4 reports 4, 7.
        assertEquals(List.of(3L, 6L, 7L, 4L, 7L), events.stream().filter(e -> e instanceof FileTransferProgressEvent)
                .map(e -> ((FileTransferProgressEvent) e).getBytes()).collect(Collectors.toList()));
        // Debug lines are marked "> " or "< ".
        assertTrue(log.toString().lines().allMatch(line -> line.startsWith("> ") || line.startsWith("< ")));
        assertTrue(log.size() > 0);
        transfer.setDebug(false);
        log.reset();
        transfer.getFileSize("w.bin");
        assertEquals(0, log.size());
        transfer.interrupt();
        assertTrue(transfer.isInterrupted());
        // The interrupt flag stays set until reset, so this download writes an empty file and its
        // final event is marked aborted.
        transfer.download("w.bin");
        assertEquals("", read(local, "w.bin"));
        assertTrue(((FileTransferDownloadEvent) events.get(events.size() - 1)).aborted);
        transfer.resetInterrupt();
        assertFalse(transfer.isInterrupted());
    }

    @Test
    void reportsStatusErrorsMissingFilesAndTheEndOfFileAndStream() throws Exception {
        write("d/f", "x");
        // Removing a non-empty folder fails with the generic status, carried as the cause of
        // TransferException.
        SftpException notEmpty = cause(assertThrows(TransferException.class, () -> transfer.deleteDir("d")));
        assertEquals(SftpException.SSH_FX_FAILURE, notEmpty.getStatus());
        SftpException missing = cause(assertThrows(TransferException.class, () -> transfer.getModifiedDate("nothing")));
        assertEquals(SftpException.SSH_FX_NO_SUCH_FILE, missing.getStatus());
        assertThrows(TransferException.class, () -> transfer.changeDir("nothing"));
        // Changing into a regular file fails, just like a missing path.
        assertThrows(TransferException.class, () -> transfer.changeDir("d/f"));
        assertTrue(transfer.isValidPath("d/f"));
        assertFalse(transfer.isValidPath("d/g"));
        try (InputStream in = transfer.openInput("d/f", 1)) {
            // Offset 1 is the end of the 1-byte file, so the first read returns -1.
            assertEquals(-1, in.read());
        }
        local("f", "x???");
        // The remote holds only 1 byte, so nothing is copied and local "x???" is cut to "x".
        transfer.resumeDownload("d/f", 1);
        assertEquals("x", read(local, "f"));
        // Killing the server and waiting for it makes the next request fail with the I/O error
        // inside the SftpException.
        stack.process.destroyForcibly().waitFor();
        SftpException lost = cause(assertThrows(TransferException.class, () -> transfer.getFileSize("d/f")));
        assertInstanceOf(IOException.class, lost.getException());
    }

    @Test
    void negotiatesVersion3WithOpenSshAndVersion4WhereTheServerOffersIt() throws Exception {
        write("f", "0123456789");
        // sftp-server negotiates version 3, so entries are not backed by SftpClient4.
        assertFalse(((SftpFile) sftp.getDirListing().nextElement()).getFileSystem() instanceof SftpClient4);
        SshServer server = SshServer.setUpDefaultServer();
        // Port 0 lets the system pick a free port, read back with getPort.
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Any user and password are accepted, and the file system is rooted at the remote folder.
        server.setPasswordAuthenticator((user, password, session) -> true);
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(remote.toPath()));
        server.start();
        SshClient client = SshClient.setUpDefaultClient();
        client.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
        client.start();
        try {
            Sftp sftp4 = new Sftp(new SshParameters("localhost", "user", "password"));
            // Sftp talks over the SSH channel's streams, in place of a child process.
            sftp4.connect(new TransportStack(null) {
                @Override
                public void connect(long timeoutMillis) throws IOException {
                    ClientSession session = client.connect("user", "localhost", server.getPort()).verify(timeoutMillis).getSession();
                    session.addPasswordIdentity("password");
                    session.auth().verify(timeoutMillis);
                    ChannelSubsystem channel = session.createSubsystemChannel("sftp");
                    channel.open().verify(timeoutMillis);
                    // The inverted output carries data from the server to the client; the inverted
                    // input carries requests to the server.
                    inputStream = channel.getInvertedOut();
                    outputStream = channel.getInvertedIn();
                }
            });
            // f is the only entry in the remote folder at this point.
            SftpFile file = (SftpFile) sftp4.getDirListing().nextElement();
            assertTrue(file.getFileSystem() instanceof SftpClient4);
            assertEquals(10, file.getFilesize());
            // Writing "AB" at offset 2 of "0123456789" gives "01AB456789".
            SftpRandomAccessFile4 random = new SftpRandomAccessFile4(file, OpenMode.WRITE, OpenOption.OPEN);
            random.seek(2);
            random.write("AB".getBytes(), 0, 2);
            random.close();
            assertEquals("01AB456789", read(remote, "f"));
            sftp4.makeDir("d");
            sftp4.upload("xyz".getBytes(), "d/g");
            assertEquals(List.of("g"), Collections.list(sftp4.getNameListing("d")));
            assertEquals(3, sftp4.getFilesize("d/g"));
            assertTrue(sftp4.getFileTimestamp("d/g").getTime() > 0);
            sftp4.disconnect();
        } finally {
            // The client and server are stopped even if an assertion fails; sftp4 is disconnected
            // only when all assertions pass.
            client.stop();
            server.stop();
        }
    }

    /**
     * Creates any missing parent folders locally and overwrites an existing file.
     */
    private File local(String name, String text) throws IOException {
        File file = new File(local, name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    /**
     * Writes into the remote folder directly, without SFTP.
     */
    private void write(String name, String text) throws IOException {
        File file = new File(remote, name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /**
     * Files.readString decodes as UTF-8.
     */
    private static String read(File dir, String name) throws IOException {
        return Files.readString(new File(dir, name).toPath());
    }

    /**
     * A raw Enumeration whose elements are cast to FileEntry.
     */
    private static List<String> names(java.util.Enumeration entries) {
        List<String> names = new ArrayList<>();
        for (Object entry : Collections.list(entries)) {
            names.add(((FileEntry) entry).getName());
        }
        return names;
    }

    /**
     * Simple class names in firing order, skipping events whose exact class is listed; subclasses
     * of a listed class are kept.
     */
    private List<String> kinds(List<Class<?>> left) {
        return events.stream().filter(e -> !left.contains(e.getClass())).map(e -> e.getClass().getSimpleName()).collect(Collectors.toList());
    }

    /**
     * Fails with ClassCastException if the cause is not an SftpException.
     */
    private static SftpException cause(TransferException e) {
        return (SftpException) e.getCause();
    }
}
