/*
 * Exercises SslEngineStreams, which is built from an SSLEngine plus a socket's raw input and
 * output streams. The first test runs a full exchange between a server context that holds a
 * generated key and a client context with an empty key store. The second test uses a peer that
 * hangs up before the handshake can finish. serverKeys makes a throwaway PKCS12 key pair and is
 * public so other tests can reuse it.
 */
package com.elrorio.b.h.tls;

import com.elrorio.b.keystore.KeyStoreUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import static org.junit.jupiter.api.Assertions.*;

public class TlsTest {

    public static KeyStore serverKeys(File dir) throws Exception {
        File file = new File(dir, "server.p12");
        // Runs the JDK's own keytool, found under java.home, to make an EC key pair for
        // CN=localhost that is valid for two days. inheritIO sends its output to the test log, and
        // a nonzero exit fails the test.
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "server", "-keyalg", "EC", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStoreUtil.getKeyStore("PKCS12", null);
        try (InputStream in = new FileInputStream(file)) {
            // The store is loaded with the same password keytool was given, so the key entry can
            // be read later with it.
            ks.load(in, "secret".toCharArray());
        }
        return ks;
    }

    @Test
    void tlsRunsBetweenTwoStreamPairs(@TempDir File dir) throws Exception {
        // The server context gets the generated key. The client gets an empty PKCS12 store, which
        // the listAliases check confirms, so the client has no certificate of its own to offer.
        SSLContext serverContext = SslContexts.createContext("TLS", serverKeys(dir), "secret", new SslContextFactory(), true);
        KeyStore empty = KeyStoreUtil.loadKeyStore("PKCS12", "", null);
        assertEquals(0, KeyStoreUtil.listAliases(empty).length);
        SSLContext clientContext = SslContexts.createContext("TLS", empty, "", SslContexts.factory, true);

        try (ServerSocket listener = new ServerSocket(0)) {
            // The server end runs on another thread because each side's handshake blocks until the
            // other answers. It reads exactly five bytes, writes them back reversed and returns
            // the protocol its session negotiated.
            CompletableFuture<String> served = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = listener.accept()) {
                    SSLEngine engine = serverContext.createSSLEngine();
                    engine.setUseClientMode(false);
                    SslEngineStreams streams = new SslEngineStreams(engine, socket.getInputStream(), socket.getOutputStream());
                    byte[] buffer = new byte[5];
                    int n = 0;
                    // A read may return fewer bytes than asked, so the loop repeats until all five
                    // have arrived.
                    while (n < 5) {
                        n += streams.getInputStream().read(buffer, n, 5 - n);
                    }
                    streams.getOutputStream().write(new StringBuilder(new String(buffer)).reverse().toString().getBytes());
                    return engine.getSession().getProtocol();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            try (Socket socket = new Socket("localhost", listener.getLocalPort())) {
                SSLEngine engine = clientContext.createSSLEngine("localhost", listener.getLocalPort());
                // Only the client restricts protocols, to TLSv1.2. The protocol the server reports
                // through served.get() shows whether that limit reached the negotiation.
                new SslProtocols("TLSv1.2").configureEngine(engine);
                SslEngineStreams streams = new SslEngineStreams(engine, socket.getInputStream(), socket.getOutputStream());
                OutputStream out = streams.getOutputStream();
                // No explicit handshake call is made, so the test expects the handshake to happen
                // inside the streams before this data can go through.
                out.write("hello".getBytes());
                byte[] reply = new byte[5];
                int n = 0;
                while (n < 5) {
                    n += streams.getInputStream().read(reply, n, 5 - n);
                }
                assertEquals("olleh", new String(reply));
                assertEquals("TLSv1.2", served.get());
            }
        }
    }

    @Test
    void aPeerThatHangsUpDuringTheHandshakeFailsWritesAndReads() throws Exception {
        try (ServerSocket listener = new ServerSocket(0)) {
            CompletableFuture.runAsync(() -> {
                // The peer accepts two connections in turn, shuts down its output at once and
                // drains whatever the client sends.
                for (int i = 0; i < 2; i++) {
                    try (Socket socket = listener.accept()) {
                        socket.shutdownOutput();
                        socket.getInputStream().readAllBytes();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            for (int i = 0; i < 2; i++) {
                try (Socket socket = new Socket("localhost", listener.getLocalPort())) {
                    // The default SSLContext is enough here because the peer never answers the
                    // handshake.
                    SSLEngine engine = SSLContext.getDefault().createSSLEngine("localhost", listener.getLocalPort());
                    engine.setUseClientMode(true);
                    SslEngineStreams streams = new SslEngineStreams(engine, socket.getInputStream(), socket.getOutputStream());
                    // The first round checks that a write fails and the second that a read fails;
                    // both must surface as IOException.
                    Executable use = i == 0 ? () -> streams.getOutputStream().write(1) : () -> streams.getInputStream().read();
                    // assertTimeoutPreemptively runs the call on another thread and abandons it
                    // after ten seconds, so a hang fails the test and does not stall the run.
                    assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(IOException.class, use));
                }
            }
        }
    }
}
