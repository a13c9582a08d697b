/*
 * Runs FileTransferClient, mostly through the FileTransferApi interface, against a TransferServer
 * started anew for each test on a TCP port and a UDT port. Each protocol test repeats once per
 * ConnectionType value; TCP uses the TCP port and every other value uses the UDT port. served is
 * the server's root and local is the client's folder, so uploads and removals can be checked
 * directly on disk. A dynamic proxy records each listener callback's name, letting tests assert
 * the exact event order. The last two tests need no server: they check entry sorting and
 * comparator equality.
 */
package com.elrorio.filetransfer;

import com.elrorio.bytes.logging.Loggers;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import transferserver.TransferServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The accelerated client's jobs, as a caller runs them through FileTransferApi, against the
 * server stand-in over TCP and over UDT.
 */
class FileTransferClientTest {

    /**
     * The server's root folder. It starts empty for each test, and tests count its entries to see
     * what the client created or removed.
     */
    @TempDir
    File served;
    /**
     * The client's local directory, where localFile puts the source files for uploads.
     */
    @TempDir
    File local;
    private TransferServer server;
    private int tcpPort;
    private int udtPort;
    /**
     * Synchronized, so the list stays consistent whichever thread the client calls its listeners
     * on.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @BeforeEach
    void startServer() throws Exception {
        server = new TransferServer(served, "alice", "secret", null);
        // The returned ports are stored so that port() can send each ConnectionType to its own
        // listener.
        tcpPort = server.startTcp(0);
        udtPort = server.startUdt(0);
    }

    @AfterEach
    void stopServer() throws Exception {
        server.stop();
        // Sets the root logger back to INFO after each test, so a level changed during one test
        // does not carry into the next.
        Loggers.setLevel(Logger.getLogger(""), Level.INFO);
    }

    private int port(ConnectionType type) {
        return type == ConnectionType.TCP ? tcpPort : udtPort;
    }

    /**
     * The recorder is attached before connect, so the connected event is already captured.
     */
    private FileTransferApi connect(ConnectionType type) throws Exception {
        FileTransferClient client = new FileTransferClient("localhost", port(type),
                "alice", "secret", type, SecurityType.NONE);
        client.setLocalDirectory(local);
        client.addListener(recorder());
        client.connect();
        return client;
    }

    private FileTransferListener recorder() {
        // Each listener method, whatever its arguments, appends only its own name, so events holds
        // the callback sequence.
        return (FileTransferListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FileTransferListener.class}, (proxy, method, args) -> events.add(method.getName()));
    }

    /**
     * Downloads a remote file into memory and decodes it as UTF-8, matching how the tests encode
     * their text.
     */
    private static String read(FileTransferApi client, String path) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        client.retrieveTo(out, path);
        return out.toString("UTF-8");
    }

    private File localFile(String name, String text) throws Exception {
        File file = new File(local, name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @ParameterizedTest
    @EnumSource(ConnectionType.class)
    void connectsLogsInAndDisconnects(ConnectionType type) throws Exception {
        FileTransferApi client = connect(type);
        assertTrue(client.isConnected());
        client.disconnect();
        assertFalse(client.isConnected());
        // Exactly these two events are expected, in this order.
        assertEquals(List.of("connected", "disconnected"), events);

        // Bad credentials must make connect throw TransferException and leave the client
        // unconnected. No recorder is attached to this client, so events is unaffected.
        FileTransferApi intruder = new FileTransferClient("localhost", port(type), "alice", "wrong", type, SecurityType.NONE);
        assertThrows(TransferException.class, intruder::connect);
        assertFalse(intruder.isConnected());
    }

    @ParameterizedTest
    @EnumSource(ConnectionType.class)
    void managesDirectoriesAndFiles(ConnectionType type) throws Exception {
        FileTransferApi client = connect(type);
        client.makeDir("made");
        // Because served starts empty, its single entry is the new folder.
        assertEquals(1, served.list().length);
        String top = client.getCurrentDirectory();
        client.changeDir("made");
        // Only a change of path is checked, not its format.
        assertNotEquals(top, client.getCurrentDirectory());
        client.changeDirUp();
        client.deleteDir("made");
        assertEquals(0, served.list().length);

        client.uploadBytes("moved".getBytes("UTF-8"), "old.bin");
        client.rename("old.bin", "new.bin");
        assertEquals("moved", read(client, "new.bin"));
        // After the rename, the old name must no longer exist on the server.
        assertThrows(TransferException.class, () -> client.getFileSize("old.bin"));
        client.deleteFile("new.bin");
        assertEquals(0, served.list().length);
    }

    @ParameterizedTest
    @EnumSource(ConnectionType.class)
    void listsAndDescribesFiles(ConnectionType type) throws Exception {
        FileTransferApi client = connect(type);
        File file = localFile("data.txt", "some data");
        client.upload(file);
        client.makeDir("folder");
        // The regex .* matches both the uploaded file and the new folder, so both listing forms
        // give 2.
        assertEquals(2, Collections.list(client.listDirectory(".*")).size());
        assertEquals(2, Collections.list(client.listNames(".*")).size());
        assertNotNull(client.listDirectoryAsString(".*"));

        // "some data" is nine bytes in UTF-8.
        assertEquals(9, client.getFileSize("data.txt"));
        Date date = new Date(1500000000000L);
        client.setModifiedDate("data.txt", date);
        assertEquals(date, client.getModifiedDate("data.txt"));

        // compareContent exists only on FileTransferClient, hence the cast. It must report a match
        // for the uploaded file and a mismatch once the remote copy is overwritten with different
        // bytes.
        FileTransferClient accelerated = (FileTransferClient) client;
        assertTrue(accelerated.compareContent(file, "data.txt"));
        client.uploadBytes("other data".getBytes("UTF-8"), "data.txt");
        assertFalse(accelerated.compareContent(file, "data.txt"));
        assertThrows(TransferException.class, () -> client.getFileSize("missing.txt"));
    }

    @ParameterizedTest
    @EnumSource(ConnectionType.class)
    void uploadsAndDownloads(ConnectionType type) throws Exception {
        FileTransferApi client = connect(type);
        File file = localFile("hello.txt", "hello world");
        client.upload(file);
        assertEquals("hello world", read(client, "hello.txt"));
        client.uploadBytes("bytes".getBytes("UTF-8"), "bytes.bin");
        assertEquals("bytes", read(client, "bytes.bin"));
        ((FileTransferClient) client).upload(new ByteArrayInputStream("stream".getBytes("UTF-8")), "stream.bin", false);
        assertEquals("stream", read(client, "stream.bin"));
        // uploadUnique and uploadStream return the name the server chose, and the content is read
        // back under that name.
        assertEquals("hello world", read(client, client.uploadUnique(file)));
        assertEquals("unique", read(client, client.uploadStream(new ByteArrayInputStream("unique".getBytes("UTF-8")), "u.bin")));
        // A transfer that uses the .part suffix must still leave the file under its own name when
        // done.
        client.upload(".part", localFile("temp.txt", "via a temporary name"));
        assertEquals("via a temporary name", read(client, "temp.txt"));

        // Only "hello" is on the server now, so resumeUpload(file, 5) has to append " world".
        client.uploadBytes("hello".getBytes("UTF-8"), "hello.txt");
        client.resumeUpload(file, 5);
        assertEquals("hello world", read(client, "hello.txt"));
        // Offset 6 skips "hello " and leaves "world". Offset 100 lies past the 11-byte file and
        // must be refused.
        assertEquals("world", new String(client.openInput("hello.txt", 6).readAllBytes(), "UTF-8"));
        assertThrows(TransferException.class, () -> client.openInput("hello.txt", 100));
        assertThrows(TransferException.class, () -> read(client, "missing.txt"));
        // The failed calls above must not drop the connection.
        assertTrue(client.isConnected());
    }

    @ParameterizedTest
    @EnumSource(ConnectionType.class)
    void uploadsSeveralFiles(ConnectionType type) throws Exception {
        FileTransferApi client = connect(type);
        localFile("one.txt", "1");
        localFile("two.txt", "22");
        // mupload takes either an enumeration of local names or a regex over the local directory.
        // The first call sends one file, and .* then sends both, giving two entries on the server.
        client.mupload(new Vector<String>(List.of("one.txt")).elements());
        assertEquals("1", read(client, "one.txt"));
        client.mupload(".*");
        assertEquals(2, served.list().length);
        assertEquals("22", read(client, "two.txt"));
    }

    @ParameterizedTest
    @EnumSource(ConnectionType.class)
    void logsAndReportsEvents(ConnectionType type) throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        FileTransferClient client = new FileTransferClient("localhost", port(type),
                "alice", "secret", type, SecurityType.NONE);
        // The log stream is set before setDebug, so debug output lands in log. Autoflush makes
        // each write visible at once.
        client.setLogStream(new PrintStream(log, true));
        client.setDebug(true);
        assertTrue(client.isDebug());
        client.addListener(recorder());
        client.setLocalDirectory(local);
        client.connect();
        client.makeDir("d");
        client.uploadBytes(new byte[10], "f.bin");
        read(client, "f.bin");
        client.rename("f.bin", "g.bin");
        client.deleteFile("g.bin");
        client.deleteDir("d");
        client.disconnect();
        // Detaches log from the client before its contents are checked.
        client.setLogStream(new PrintStream(new ByteArrayOutputStream()));
        assertTrue(log.toString().contains("ClientSession"));
        // Each upload and download must report one progress event before its completion event. The
        // download here comes from read's retrieveTo call.
        assertEquals(List.of("connected", "createDir", "progress", "upload", "progress", "download", "renameFile", "deleteFile",
                "deleteDir", "disconnected"), events);
    }

    @Test
    void sortsEntriesWithoutNameOrDate() {
        // blank has neither name nor date, so sorting must cope with both being null.
        FileEntry dated = new FileEntry("b", "", false, false, 1, new Date(1), true, true);
        FileEntry blank = new FileEntry(null, "", false, false, 2, null, true, true);
        FileEntry linkedDir = new FileEntry("a", "", true, true, 3, new Date(2), true, true);
        Vector<FileEntry> entries = new Vector<>(List.of(dated, blank, linkedDir));
        for (SortComparator order : List.of(new DateComparator(), new NameComparator())) {
            // Both comparators must give the same order: linkedDir first, blank second and dated
            // last.
            assertEquals(List.of(linkedDir, blank, dated),
                    Collections.list(new FileEntrySorter(entries.elements(), order).sortEntries()));
        }
    }

    @Test
    void comparatorsEqualOnlyTheirOwnKind() {
        // Comparators must be equal by kind. Two NameComparators are equal and share a hash code,
        // while a DateComparator, null and a String are all unequal.
        SortComparator byName = new NameComparator();
        assertEquals(new NameComparator(), byName);
        assertEquals(new NameComparator().hashCode(), byName.hashCode());
        assertNotEquals(new DateComparator(), byName);
        assertFalse(byName.equals(null));
        assertFalse(byName.equals("name"));
    }
}
