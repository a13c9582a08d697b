/*
 * Holds one FTP data connection: passive mode supplies an already connected socket, active mode a
 * listening server socket whose single connection is accepted on first use. Both stream openers go
 * through socket(), which accepts if needed and wraps the socket in TLS once when a context was
 * given; release closes both sockets.
 */
package com.elrorio.inet.cookie;

import com.elrorio.bytes.IoUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * A data connection: one the client made (passive) or one it waits for (active), under TLS when protected.
 */
public class DataChannel {

    private final ServerSocket server;
    private final SSLContext tls;
    private final int timeout;
    private Socket socket;

    /**
     * FtpConnection passes either a connected socket or a server socket, never both; a null tls
     * means the data goes in the clear.
     */
    DataChannel(Socket socket, ServerSocket server, SSLContext tls, int timeout) {
        this.socket = socket;
        this.server = server;
        this.tls = tls;
        this.timeout = timeout;
    }

    private Socket socket() throws CookieException {
        try {
            if (socket == null) {
                // The timeout limits both the wait for the server's connection and each later read
                // on it.
                server.setSoTimeout(timeout);
                socket = server.accept();
                socket.setSoTimeout(timeout);
            }
            // The instanceof check makes the TLS wrap happen only once, so opening both streams
            // doesn't handshake twice.
            if (tls != null && !(socket instanceof SSLSocket)) {
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket,
                        socket.getInetAddress().getHostAddress(), socket.getPort(), true);
                secure.setUseClientMode(true);
                secure.startHandshake();
                socket = secure;
            }
            return socket;
        } catch (IOException e) {
            throw new CookieException(e.getMessage(), e);
        }
    }

    public InputStream openInputStream() throws CookieException {
        try {
            return socket().getInputStream();
        } catch (IOException e) {
            throw new CookieException(e.getMessage(), e);
        }
    }

    public OutputStream openOutputStream() throws CookieException {
        try {
            return socket().getOutputStream();
        } catch (IOException e) {
            throw new CookieException(e.getMessage(), e);
        }
    }

    public void release() {
        IoUtils.closeQuietly(socket);
        IoUtils.closeQuietly(server);
    }
}
