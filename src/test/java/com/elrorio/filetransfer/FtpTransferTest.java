/*
 * Runs FtpTransfer and its FTPS subclasses against an embedded Apache FtpServer that lives for the
 * whole class, with one user whose home directory is in a class-level temporary folder. Three
 * listeners share one keytool-generated PKCS12 file: one for plain FTP that also serves explicit
 * TLS, one with implicit TLS, and one that needs a client certificate. Most tests run once each as
 * ftp, ftps and implicit. session() connects, then creates and enters a remote folder named after
 * the kind and the test, so runs never collide and remote() can check results on disk under home.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.d.CertificateCheck;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import javax.net.ssl.SSLSession;

import static org.junit.jupiter.api.Assertions.*;

class FtpTransferTest {

    @TempDir
    static File dir;
    static File home;
    static File keystore;
    static FtpServer server;

    @BeforeAll
    static void start() throws Exception {
        home = new File(dir, "home");
        home.mkdirs();
        keystore = new File(dir, "keys.p12");
        // Makes an EC key pair for CN=localhost, valid for two days, in a PKCS12 file. Each
        // listener uses that file as both its key store and its trust store.
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "server", "-keyalg", "EC", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        FtpServerFactory factory = new FtpServerFactory();
        // The listener names are reused by port() to look up each listener's bound port.
        factory.addListener("default", listener(false, "NONE"));
        factory.addListener("implicit", listener(true, "NONE"));
        factory.addListener("need", listener(false, "NEED"));
        BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("pass");
        user.setHomeDirectory(home.getPath());
        // WritePermission grants write access, which the create, upload, rename and delete tests
        // rely on.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
    }

    /**
     * Builds a listener whose TLS key and trusted certificates both come from the shared key
     * store. clientAuth NEED refuses clients that present no certificate; NONE asks for none.
     */
    static Listener listener(boolean implicit, String clientAuth) {
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystorePassword("secret");
        ssl.setKeystoreType("PKCS12");
        ssl.setTruststoreFile(keystore);
        ssl.setTruststorePassword("secret");
        ssl.setTruststoreType("PKCS12");
        ssl.setClientAuthentication(clientAuth);
        ListenerFactory listener = new ListenerFactory();
        // Port 0 lets the system pick a free port, which port() reads back after the server has
        // started.
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        listener.setSslConfiguration(ssl.createSslConfiguration());
        listener.setImplicitSsl(implicit);
        return listener.createListener();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static int port(String listener) {
        // The cast to DefaultFtpServer allows listeners to be looked up by name. Their ports are
        // only known after start.
        return ((DefaultFtpServer) server).getListener(listener).getPort();
    }

    static FtpTransfer transfer(String kind) {
        // ftp and ftps both use the explicit listener; every other kind uses the implicit-TLS
        // listener.
        return kind.equals("ftp") ? new FtpTransfer("127.0.0.1", "user", "pass", port("default"))
                : kind.equals("ftps") ? new FtpsTransfer("127.0.0.1", "user", "pass", port("default"))
                : new FtpsImplicitTransfer("127.0.0.1", "user", "pass", port("implicit"));
    }

    // connected, and in a fresh directory of its own
    static FtpTransfer session(String kind, String directory, List<String> events) throws Exception {
        FtpTransfer transfer = transfer(kind);
        if (events != null) {
            // The recorder logs each callback by name and, for a FileTransferCommandEvent, adds
            // the command text, as in "commandSent TYPE A". It returns null, which suits void
            // listener methods.
            transfer.addListener((FileTransferListener) java.lang.reflect.Proxy.newProxyInstance(
                    FileTransferListener.class.getClassLoader(), new Class[]{FileTransferListener.class}, (proxy, method, args) -> {
                        Object event = args[0];
                        events.add(method.getName() + (event instanceof FileTransferCommandEvent ? " " + ((FileTransferCommandEvent) event).command : ""));
                        return null;
                    }));
        }
        // The local folder is also named kind + directory, so each session has a local directory
        // of its own.
        File local = new File(dir, kind + directory);
        local.mkdirs();
        transfer.setLocalDirectory(local);
        transfer.connect();
        // The server and its home persist for the whole class, so a remote folder named after both
        // kind and test keeps every run apart.
        transfer.makeDir(kind + directory);
        transfer.changeDir(kind + directory);
        return transfer;
    }

    static File remote(String kind, String path) {
        return new File(home, kind + path);
    }

    static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * Parent folders are created first, so names with folders in them, such as tree/sub/b.txt,
     * work.
     */
    static File local(FtpTransfer transfer, String name, String content) throws Exception {
        File file = new File(transfer.getLocalDirectory(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    @ParameterizedTest
    @ValueSource(strings = {"ftp", "ftps", "implicit"})
    void connectsReportsItAndDisconnects(String kind) throws Exception {
        List<String> events = new ArrayList<String>();
        FtpTransfer transfer = session(kind, "connect", events);
        assertTrue(transfer.isConnected());
        // contains is used, not equality, because command and response callbacks arrive in the
        // list as well.
        assertTrue(events.contains("connected"));
        transfer.disconnect();
        assertFalse(transfer.isConnected());
        assertTrue(events.contains("disconnected"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"ftp", "ftps", "implicit"})
    void changesDirectoryGoesUpAndPrintsIt(String kind) throws Exception {
        FtpTransfer transfer = session(kind, "cd", null);
        transfer.makeDir("sub");
        transfer.changeDir("sub");
        // The server roots its paths at the user's home, so the session folder appears as
        // /<kind>cd. Two changeDirUp calls climb from sub back to /.
        assertEquals("/" + kind + "cd/sub", transfer.getCurrentDirectory());
        transfer.changeDirUp();
        transfer.changeDirUp();
        assertEquals("/", transfer.getCurrentDirectory());
        assertThrows(TransferException.class, () -> transfer.changeDir("missing"));
        transfer.disconnect();
    }

    @ParameterizedTest
    @ValueSource(strings = {"ftp", "ftps", "implicit"})
    void listsNamesEntriesAndTextAndReadsSizeAndSetsDate(String kind) throws Exception {
        FtpTransfer transfer = session(kind, "list", null);
        transfer.uploadBytes("12345".getBytes(), "a.txt");
        transfer.uploadBytes("1".getBytes(), "b.bin");
        // Names come back sorted in this order. The filter argument is a regular expression, so
        // .*\\.bin keeps only b.bin.
        assertEquals(List.of("a.txt", "b.bin"), Collections.list(transfer.listNames()));
        assertEquals(List.of("b.bin"), Collections.list(transfer.listNames(".*\\.bin")));
        List<String> names = new ArrayList<String>();
        for (Object entry : Collections.list(transfer.listDirectory())) {
            names.add(((FileEntry) entry).getName());
        }
        assertEquals(List.of("a.txt", "b.bin"), names);
        assertEquals("a.txt", ((FileEntry) transfer.listDirectory("a.*").nextElement()).getName());
        assertTrue(transfer.listDirectoryAsString().contains("b.bin"));
        assertTrue(transfer.listDirectoryAsString("a.txt").contains("a.txt"));
        assertEquals(5, transfer.getFileSize("a.txt"));
        transfer.setModifiedDate("a.txt", new Date(1500000000000L));
        // The date is checked on the file on disk, so the server must apply it to the millisecond.
        assertEquals(1500000000000L, remote(kind, "list/a.txt").lastModified());
        transfer.disconnect();
    }

    @ParameterizedTest
    @ValueSource(strings = {"ftp", "ftps", "implicit"})
    void makesRemovesDeletesAndRenames(String kind) throws Exception {
        List<String> events = new ArrayList<String>();
        FtpTransfer transfer = session(kind, "dirs", events);
        // makeDirRecursive creates every missing level of x/y/z, while deleteDir removes only z;
        // the later uploads into x/y depend on x/y still existing.
        transfer.makeDirRecursive("x/y/z");
        assertTrue(remote(kind, "dirs/x/y/z").isDirectory());
        transfer.deleteDir("x/y/z");
        assertFalse(remote(kind, "dirs/x/y/z").exists());
        transfer.uploadBytes("1".getBytes(), "x/y/one");
        transfer.rename("x/y/one", "x/y/two");
        assertTrue(remote(kind, "dirs/x/y/two").isFile());
        transfer.deleteFile("x/y/two");
        assertFalse(remote(kind, "dirs/x/y/two").exists());
        transfer.uploadBytes("1".getBytes(), "x/y/three");
        // With true, deleteDir removes x/y even though the folder still holds a file.
        transfer.deleteDir("x/y", true);
        assertFalse(remote(kind, "dirs/x/y").exists());
        assertTrue(events.containsAll(List.of("createDir", "deleteDir", "renameFile", "deleteFile")));
        transfer.disconnect();
    }

    @ParameterizedTest
    @ValueSource(strings = {"ftp", "ftps", "implicit"})
    void uploadsFilesBytesAndStreams(String kind) throws Exception {
        FtpTransfer transfer = session(kind, "up", null);
        transfer.uploadBytes("ab".getBytes(), "bytes");
        // The true flag appends, so "ab" followed by "cd" gives "abcd".
        transfer.uploadBytes("cd".getBytes(), "bytes", true);
        assertEquals("abcd", text(remote(kind, "up/bytes")));
        // An empty array must still create an empty remote file.
        transfer.uploadBytes(new byte[0], "empty");
        assertEquals("", text(remote(kind, "up/empty")));
        File file = local(transfer, "up.txt", "hello world");
        transfer.upload(file);
        assertEquals("hello world", text(remote(kind, "up/" + file.getName())));
        // Truncates the remote copy on disk to "hello", so resumeUpload(file, 5) has to send only
        // " world".
        Files.write(remote(kind, "up/" + file.getName()).toPath(), "hello".getBytes());
        transfer.resumeUpload(file, 5);
        assertEquals("hello world", text(remote(kind, "up/" + file.getName())));
        // The returned names resolve under home and so already include the session folder. Two
        // uploads must receive different names.
        String unique = transfer.uploadUnique(file);
        assertEquals("hello world", text(new File(home, unique)));
        String stream = transfer.uploadStream(new ByteArrayInputStream("xyz".getBytes()), "s");
        assertNotEquals(unique, stream);
        assertEquals("xyz", text(new File(home, stream)));
        transfer.disconnect();
    }

    @ParameterizedTest
    @ValueSource(strings = {"ftp", "ftps", "implicit"})
    void downloadsFilesStreamsAndResumes(String kind) throws Exception {
        FtpTransfer transfer = session(kind, "down", null);
        transfer.uploadBytes("0123456789".getBytes(), "digits");
        assertEquals("0123456789", text(transfer.download("digits")));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        transfer.retrieveTo(stream, "digits");
        assertEquals("0123456789", stream.toString());
        File part = local(transfer, "part", "01234");
        // The local file already holds the first five digits, so resuming at offset 5 appends
        // 56789.
        transfer.resumeDownload(part.getName(), "digits", 5);
        assertEquals("0123456789", text(part));
        assertThrows(TransferException.class, () -> transfer.download("missing"));
        // A failed download must not leave an empty local file behind.
        assertFalse(new File(transfer.getLocalDirectory(), "missing").exists());
        // The two-argument form saves the remote file under a different local name.
        assertEquals("0123456789", text(transfer.download("copy", "digits")));
        transfer.disconnect();
    }

    @ParameterizedTest
    @ValueSource(strings = {"ftp", "ftps", "implicit"})
    void transfersTreesAndSeveralFiles(String kind) throws Exception {
        FtpTransfer transfer = session(kind, "tree", null);
        // tree is a local folder holding a.txt and sub/b.txt. uploadDir copies it into the session
        // folder under its own name.
        File tree = local(transfer, "tree/sub/b.txt", "bb").getParentFile().getParentFile();
        local(transfer, "tree/a.txt", "a");
        transfer.uploadDir(tree, 1, true, ".part", 2);
        assertEquals("bb", text(remote(kind, "tree/" + tree.getName() + "/sub/b.txt")));
        transfer.changeDir(tree.getName() + "/sub");
        transfer.uploadBytes("c".getBytes(), "c.txt");
        // sub now holds b.txt from the directory upload plus c.txt, and listFiles reports both
        // relative to ".".
        assertEquals(2, transfer.getRecursiveDirectoryFileCount("."));
        assertEquals(List.of("./b.txt", "./c.txt"), transfer.listFiles("."));
        transfer.changeDirUp();
        // Copies the remote sub folder into the local directory, giving sub/c.txt locally.
        transfer.downloadDir("sub", 2, true, 2);
        assertEquals("c", text(new File(transfer.getLocalDirectory(), "sub/c.txt")));
        transfer.changeDir("sub");
        // mdownload, mdelete and mupload take regular expressions. c.* fetches c.txt, b.* removes
        // b.txt and m.* sends the new m.txt, leaving c.txt and m.txt on the server.
        transfer.mdownload("c.*");
        assertEquals("c", text(new File(transfer.getLocalDirectory(), "c.txt")));
        transfer.mdelete("b.*");
        local(transfer, "m.txt", "m");
        transfer.mupload("m.*");
        assertEquals(List.of("c.txt", "m.txt"), Collections.list(transfer.listNames()));
        transfer.disconnect();
    }

    @ParameterizedTest
    @ValueSource(strings = {"ftp", "ftps", "implicit"})
    void switchesModesAndDataConnectionsLogsAndReports(String kind) throws Exception {
        List<String> events = new ArrayList<String>();
        FtpTransfer transfer = session(kind, "modes", events);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Logging goes to an autoflushing stream, so the later check for the 229 reply sees all
        // output.
        transfer.setLogStream(new PrintStream(log, true));
        transfer.setDebug(true);
        // In ASCII mode the client must send TYPE A, and Unix line ends must come back unchanged.
        transfer.setAscii();
        transfer.uploadBytes("a\nb\n".getBytes(), "text");
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        transfer.retrieveTo(back, "text");
        assertEquals("a\nb\n", back.toString());
        assertTrue(events.contains("commandSent TYPE A"));
        transfer.setBinary();
        // In active mode the client sends a PORT command whose host part is 127,0,0,1. A binary
        // upload must store a lone CR as is, and a later ASCII download must still return it
        // unchanged.
        transfer.setPassive(false);
        transfer.uploadBytes("a\nb\r".getBytes(), "binary");
        assertEquals("a\nb\r", text(remote(kind, "modes/binary")));
        transfer.setAscii();
        back.reset();
        transfer.retrieveTo(back, "binary");
        assertEquals("a\nb\r", back.toString());
        transfer.setBinary();
        // Extended mode uses EPRT in active mode (|1| marks IPv4) and EPSV once passive is back
        // on. The server's 229 reply to EPSV must show in the log.
        transfer.setExtendedMode(true);
        transfer.uploadBytes("1".getBytes(), "extended");
        transfer.setPassive(true);
        transfer.setAuto(true);
        back.reset();
        transfer.retrieveTo(back, "extended");
        assertEquals("1", back.toString());
        assertTrue(events.containsAll(List.of("commandSent TYPE I", "commandSent EPSV", "responseReceived",
                "progress", "upload", "download", "changeDir", "createDir")));
        assertTrue(String.join("\n", events).contains("commandSent PORT 127,0,0,1,"));
        assertTrue(String.join("\n", events).contains("commandSent EPRT |1|127.0.0.1|"));
        assertTrue(log.toString().contains("229 "));
        // Debug output is off before disconnect, so no QUIT may reach the log.
        transfer.setDebug(false);
        transfer.disconnect();
        assertFalse(log.toString().contains("QUIT"));
    }

    @Test
    void sendsItsInitCommandAtLoginAndWhenSet() throws Exception {
        List<String> events = new ArrayList<String>();
        FtpTransfer transfer = transfer("ftps");
        // An init command set before connect must be sent after the login's PASS, which appears
        // masked in the events. Setting a new one while connected must send it at once.
        transfer.setInitCommand("NOOP");
        transfer.addListener((FileTransferListener) java.lang.reflect.Proxy.newProxyInstance(
                FileTransferListener.class.getClassLoader(), new Class[]{FileTransferListener.class}, (proxy, method, args) -> {
                    if (args[0] instanceof FileTransferCommandEvent) {
                        events.add(((FileTransferCommandEvent) args[0]).command);
                    }
                    return null;
                }));
        transfer.connect();
        assertTrue(events.indexOf("NOOP") > events.indexOf("PASS ****"));
        transfer.setInitCommand("STAT");
        assertTrue(events.contains("STAT"));
        transfer.disconnect();
    }

    @Test
    void checksTheServerCertificateProtectsDataAsSetAndShowsItsOwn() throws Exception {
        List<SSLSession> sessions = new ArrayList<SSLSession>();
        // A one-element array lets the anonymous CertificateCheck read a flag that the test
        // changes later.
        boolean[] accept = {false};
        CertificateCheck check = new CertificateCheck() {
            public void showCertificate(SSLSession session) {
                sessions.add(session);
            }

            public boolean isAccepted() {
                return accept[0];
            }
        };
        FtpsTransfer refused = new FtpsTransfer("127.0.0.1", "user", "pass", port("default"));
        refused.setCertificateCheck(check);
        // With the check refusing, connect must fail after the server certificate is shown. Its
        // subject is the CN=localhost that keytool set.
        assertThrows(TransferException.class, refused::connect);
        assertFalse(refused.isConnected());
        assertEquals("CN=localhost", ((X509Certificate) sessions.get(0).getPeerCertificates()[0]).getSubjectX500Principal().getName());

        accept[0] = true;
        FtpsTransfer clear = new FtpsImplicitTransfer("127.0.0.1", "user", "pass", port("implicit"));
        clear.setCertificateCheck(check);
        // With the check now accepting over implicit TLS, uploads made with CLEAR and then PRIVATE
        // data protection must both be stored.
        clear.setDataChannelProtection(ChannelProtection.CLEAR);
        clear.connect();
        assertEquals(2, sessions.size());
        clear.uploadBytes("1".getBytes(), "clear");
        clear.setDataChannelProtection(ChannelProtection.PRIVATE);
        clear.uploadBytes("2".getBytes(), "private");
        assertEquals("1", text(new File(home, "clear")));
        assertEquals("2", text(new File(home, "private")));
        clear.disconnect();
        FtpsTransfer first = new FtpsTransfer("127.0.0.1", "user", "pass", port("default"));
        first.setCertificateCheck(check);
        // listDirectory on an unconnected client must connect it on its own, which the third
        // certificate showing confirms.
        first.listDirectory();
        assertEquals(3, sessions.size());
        first.disconnect();

        // The need listener refuses a client without a certificate. With the keytool entry as
        // client certificate, which the server trusts through the shared store, the login
        // succeeds.
        assertThrows(TransferException.class, new FtpsTransfer("127.0.0.1", "user", "pass", port("need"))::connect);
        FtpsTransfer client = new FtpsTransfer("127.0.0.1", "user", "pass", port("need"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, "secret".toCharArray());
        }
        client.setClientCertificate((KeyStore.PrivateKeyEntry) keys.getEntry("server", new KeyStore.PasswordProtection("secret".toCharArray())));
        client.enableClientAuth();
        client.setSecurityMode(SecurityMode.SSL);
        client.connect();
        // The user's home is the server root, so a fresh login starts at /.
        assertEquals("/", client.getCurrentDirectory());
        client.disconnect();
    }

    @Test
    void refusesAWrongPasswordAndMissingFilesAndStopsWhenInterrupted() throws Exception {
        FtpTransfer wrong = new FtpTransfer("127.0.0.1", "user", "wrong", port("default"));
        assertThrows(TransferException.class, wrong::connect);
        assertFalse(wrong.isConnected());
        FtpTransfer transfer = session("ftp", "errors", null);
        assertThrows(TransferException.class, () -> transfer.getFileSize("missing"));
        assertThrows(TransferException.class, () -> transfer.retrieveTo(new ByteArrayOutputStream(), "missing"));
        transfer.uploadBytes("x".getBytes(), "present");
        // While interrupted, retrieveTo must return without writing anything; resetInterrupt must
        // bring transfers back.
        transfer.interrupt();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transfer.retrieveTo(out, "present");
        assertEquals(0, out.size());
        transfer.resetInterrupt();
        transfer.retrieveTo(out, "present");
        assertEquals("x", out.toString());
        transfer.disconnect();
    }

    @Test
    void failsAnUploadThatTheServerRejectsAtTheEnd() throws Exception {
        FtpTransfer transfer = session("ftp", "rejected", null);
        // The server refuses to store into the missing folder nodir, and that failure must not
        // break the session for the next upload.
        assertThrows(TransferException.class, () -> transfer.uploadBytes("x".getBytes(), "nodir/x"));
        transfer.uploadBytes("y".getBytes(), "after");
        assertEquals("y", text(remote("ftp", "rejected/after")));
        transfer.disconnect();
    }

    @Test
    void connectsThroughAnHttpProxy() throws Exception {
        // A Vector, because the proxy thread adds to it while the test thread reads it.
        List<String> requests = new java.util.Vector<String>();
        try (ServerSocket proxy = new ServerSocket(0)) {
            // A small HTTP CONNECT proxy. It records the request line and headers, dials the
            // requested host and port, answers 200, then copies bytes each way on separate
            // threads; closing the ServerSocket ends the accept loop.
            CompletableFuture.runAsync(() -> {
                try {
                    while (true) {
                        Socket client = proxy.accept();
                        InputStream in = client.getInputStream();
                        String request = line(in);
                        requests.add(request);
                        for (String header = line(in); !header.isEmpty(); header = line(in)) {
                            requests.add(header);
                        }
                        // The request line has the form "CONNECT host:port HTTP/1.0", so splitting
                        // its second word at ':' gives the host and the port.
                        String[] target = request.split(" ")[1].split(":");
                        Socket server = new Socket(target[0], Integer.parseInt(target[1]));
                        client.getOutputStream().write("HTTP/1.0 200 Connected\r\n\r\n".getBytes());
                        CompletableFuture.runAsync(() -> pump(server, client));
                        CompletableFuture.runAsync(() -> pump(client, server));
                    }
                } catch (Exception e) {
                    // the proxy is closed
                }
            });
            FtpsTransfer transfer = new FtpsTransfer("127.0.0.1", "user", "pass", port("default"));
            // The proxy user comes from the URI's user part and the password is passed separately.
            // Both are expected in a Basic Proxy-Authorization header.
            transfer.setProxy(new URI("http://proxyuser@127.0.0.1:" + proxy.getLocalPort()), "secret");
            transfer.connect();
            transfer.uploadBytes("p".getBytes(), "proxied");
            transfer.disconnect();
        }
        assertEquals("p", text(new File(home, "proxied")));
        assertEquals("CONNECT 127.0.0.1:" + port("default") + " HTTP/1.0", requests.get(0));
        assertEquals("Proxy-Authorization: Basic " + java.util.Base64.getEncoder().encodeToString("proxyuser:secret".getBytes()), requests.get(1));
        // Exactly two tunnels are expected, one per connection the client opens through the proxy.
        assertEquals(2, requests.stream().filter(request -> request.startsWith("CONNECT")).count());
    }

    /**
     * Reads up to a newline or the end of the stream and trims the result, which drops the CR of
     * HTTP's CRLF. An empty line marks the end of the headers.
     */
    static String line(InputStream in) throws Exception {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            line.append((char) c);
        }
        return line.toString().trim();
    }

    /**
     * Copies until the source closes. Closing both streams afterwards also closes their sockets,
     * which ends the opposite pump's blocked read or write.
     */
    static void pump(Socket from, Socket to) {
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            in.transferTo(out);
        } catch (Exception e) {
            // one side closed
        }
    }
}
