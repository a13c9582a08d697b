/*
 * Runs an FTP client session on top of CommandClient: ensureConnected opens the control socket,
 * directly or through an HTTP or SOCKS 5 proxy, applies implicit or explicit TLS, logs in and
 * reads FEAT, and later commands go through execute, which throws when a reply starts with a digit
 * above 3. Transfers call openData to set up a DataChannel in passive or active mode, send REST
 * and the command, and hand back a stream; finishTransfer then reads the closing reply. The public
 * fields are settings to fill in before ensureConnected, and list needs a finished ensureConnected
 * since it reads the FEAT text.
 */
package com.elrorio.inet.cookie;

import com.elrorio.bytes.CharsetUtil;
import com.elrorio.bytes.IoUtils;
import com.elrorio.inet.d.CertificateCheck;
import com.elrorio.util.StreamUtil;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * An FTP client connection: settings, login, commands and data transfers; under TLS when a context is set.
 */
public class FtpConnection extends CommandClient implements FtpSession, Cloneable {

    /**
     * Finds the six comma-separated numbers of a PASV reply: four address parts, then the high and
     * low byte of the port.
     */
    private static final Pattern PASV = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");
    /**
     * Finds the port between the pipes of an EPSV reply, such as (|||50000|).
     */
    private static final Pattern EPSV = Pattern.compile("\\|\\|\\|(\\d+)\\|");

    public String host;
    public int port;
    public String user;
    public String password;
    /**
     * Milliseconds, used for connecting, for reads on the control and data sockets and for
     * accepting an active data connection.
     */
    public int timeout = 600000;
    public String localAddress;
    public boolean passive = true;
    public boolean extended;
    public String initCommand;

    public String proxyType;
    public String proxyHost;
    public int proxyPort;
    public String proxyUser;
    public String proxyPassword;

    public SSLContext tls;
    public boolean implicit;
    public String auth = "TLS";
    public boolean protectData = true;
    public boolean clearCommand;
    public CertificateCheck certificateCheck;

    /**
     * The unencrypted control socket, kept apart from the attached one so TLS can be layered on it
     * after AUTH and dropped again after CCC, and so active mode can bind to its local address.
     */
    private Socket plain;
    /**
     * The last TYPE sent, so setType sends it only on a change; cleared on each new connection.
     */
    private String type;
    /**
     * The FEAT reply, or an empty string when FEAT failed; list checks it for MLST.
     */
    private String features;
    private String system;
    private String reply;

    public void ensureConnected() throws IOException, CookieException {
        if (isConnected()) {
            return;
        }
        plain = open(host, port);
        type = null;
        system = null;
        try {
            // With implicit TLS the handshake comes before the greeting, which readReply then
            // reads and checks.
            attach(implicit ? secure(plain) : plain);
            readReply();
            if (tls != null && !implicit) {
                execute("AUTH " + auth);
                // AUTH must have succeeded before this point, since execute throws on a refusal;
                // the handshake then runs over the same plain socket.
                attach(secure(plain));
            }
            // A reply starting with 3 asks for a password; a 2xx reply means USER alone completed
            // the login.
            if (execute("USER " + user).startsWith("3")) {
                execute("PASS " + password);
            }
            if (tls != null) {
                // PBSZ 0 goes before PROT, the order that data protection under TLS requires.
                execute("PBSZ 0");
                protect(protectData);
                if (clearCommand) {
                    clearCommandChannel();
                }
            }
            // A server without FEAT leaves features empty, so list falls back to LIST.
            try {
                features = execute("FEAT");
            } catch (CookieException e) {
                features = "";
            }
            if (CharsetUtil.hasText(initCommand)) {
                execute(initCommand);
            }
        } catch (IOException | CookieException e) {
            // Any failure closes both sockets, so isConnected turns false and the next
            // ensureConnected starts over.
            close();
            throw e;
        }
    }

    public String execute(String command) throws CookieException {
        Cookie cookie = new Cookie(command);
        cookie.accept(this);
        // Only reached when the reply passed, so after a failed command reply still holds the one
        // before.
        return reply = cookie.getResponse();
    }

    /**
     * The last reply read: after a transfer command, the reply that opened the transfer.
     */
    public String getReply() {
        return reply;
    }

    public void protect(boolean data) throws CookieException {
        execute(data ? "PROT P" : "PROT C");
        // Changed only after PROT succeeded, since execute throws first on a refusal.
        protectData = data;
    }

    // after CCC both sides close TLS on the control connection and go on in the clear
    public void clearCommandChannel() throws CookieException {
        execute("CCC");
        try {
            // The TLS socket was made with autoClose off, so closing it leaves plain open for the
            // clear-text reader that attach then sets up.
            getSocket().close();
            attach(plain);
        } catch (IOException e) {
            throw new CookieException(e.getMessage(), e);
        }
    }

    public void setType(String type) throws CookieException {
        if (!type.equals(this.type)) {
            execute("TYPE " + type);
            this.type = type;
        }
    }

    public InputStream openInputStream(String path, long offset) throws CookieException {
        return new ConnectionInputStream(this, openData("RETR " + path, offset));
    }

    public OutputStream openOutputStream(String path, long offset, boolean append) throws CookieException {
        return store((append ? "APPE " : "STOR ") + path, offset);
    }

    public OutputStream store(String command, long offset) throws CookieException {
        return new ConnectionOutputStream(this, openData(command, offset));
    }

    public void finishTransfer() throws CookieException {
        readReply();
    }

    private void readReply() throws CookieException {
        // Stores the reply before checking it, so getReply shows even a failed closing reply.
        Cookie.handleResponse(reply = readResponse());
    }

    /**
     * The text that a listing command sends over a data connection.
     */
    public String read(String command) throws CookieException, IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        InputStream in = new ConnectionInputStream(this, openData(command, 0));
        try {
            in.transferTo(text);
        } finally {
            in.close();
        }
        return text.toString(StandardCharsets.UTF_8);
    }

    /**
     * The entries of a directory: MLSD where the server has MLST, else LIST.
     */
    public Enumeration list(String path) throws CookieException, IOException {
        String argument = path == null ? "" : " " + path;
        ListingParser parser;
        String text;
        if (features.contains("MLST")) {
            parser = new DefaultListingParser();
            text = read("MLSD" + argument);
        } else {
            if (system == null) {
                system = execute("SYST");
            }
            // A system whose SYST reply names OS/400 gets SimpleListingParser, any other
            // FallbackListingParser.
            parser = system.contains("OS/400") ? new SimpleListingParser() : new FallbackListingParser();
            text = read("LIST" + argument);
        }
        return parser.parseListing(new BufferedReader(new StringReader(text)));
    }

    public void release() {
        try {
            // QUIT is sent only on a live connection and a refused QUIT is ignored; the sockets
            // close either way.
            if (isConnected()) {
                execute("QUIT");
            }
        } catch (CookieException e) {
            // the connection is closed in any case
        }
        close();
    }

    public FtpConnection copy() {
        try {
            // The clone shares every setting; detach and a null plain make isConnected false, so
            // the copy opens its own connection on ensureConnected.
            FtpConnection copy = (FtpConnection) clone();
            copy.detach();
            copy.plain = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void close() {
        IoUtils.closeQuietly(getSocket());
        IoUtils.closeQuietly(plain);
    }

    private Socket secure(Socket socket) throws IOException, CookieException {
        // autoClose false keeps plain open when the TLS layer is closed, which CCC relies on; host
        // and port name the server for the session.
        SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, port, false);
        secure.setUseClientMode(true);
        secure.startHandshake();
        // The check runs after the handshake; a refusal closes the TLS socket and ends the
        // connection attempt.
        if (certificateCheck != null) {
            certificateCheck.showCertificate(secure.getSession());
            if (!certificateCheck.isAccepted()) {
                secure.close();
                throw new CookieException("certificate refused");
            }
        }
        return secure;
    }

    private DataChannel openData(String command, long offset) throws CookieException {
        DataChannel channel;
        try {
            if (passive) {
                // EPSV gives only a port, so the data connection goes to the control host.
                String address = host;
                int dataPort;
                if (extended) {
                    Matcher matcher = match(EPSV, execute("EPSV"));
                    dataPort = Integer.parseInt(matcher.group(1));
                } else {
                    Matcher matcher = match(PASV, execute("PASV"));
                    address = matcher.group(1) + '.' + matcher.group(2) + '.' + matcher.group(3) + '.' + matcher.group(4);
                    // Example: a reply ending in ",195,80)" gives port 195 * 256 + 80 = 50000.
                    dataPort = Integer.parseInt(matcher.group(5)) * 256 + Integer.parseInt(matcher.group(6));
                }
                channel = new DataChannel(open(address, dataPort), null, protectData ? tls : null, timeout);
            } else {
                // Port 0 picks any free port, backlog 1 suits the single data connection, and the
                // server socket binds to the local address the control socket uses.
                ServerSocket server = new ServerSocket(0, 1, plain.getLocalAddress());
                InetAddress address = server.getInetAddress();
                int dataPort = server.getLocalPort();
                channel = new DataChannel(null, server, protectData ? tls : null, timeout);
                // EPRT names protocol 2 for IPv6 and 1 for IPv4; PORT splits the port into two
                // bytes, so 50000 becomes 195,80.
                execute(extended ? "EPRT |" + (address instanceof Inet6Address ? 2 : 1) + '|' + address.getHostAddress() + '|' + dataPort + '|'
                        : "PORT " + address.getHostAddress().replace('.', ',') + ',' + (dataPort >> 8) + ',' + (dataPort & 255));
            }
        } catch (IOException e) {
            throw new CookieException(e.getMessage(), e);
        }
        try {
            // REST goes right before the transfer command so the server starts at offset.
            if (offset > 0) {
                execute("REST " + offset);
            }
            execute(command);
        } catch (CookieException e) {
            // A refused REST or transfer command releases the data sockets before the error passes
            // on.
            channel.release();
            throw e;
        }
        return channel;
    }

    private static Matcher match(Pattern pattern, String reply) throws CookieException {
        Matcher matcher = pattern.matcher(reply);
        // find, not matches, so the numbers may sit anywhere in the reply; no match raises the
        // whole reply as the message.
        if (!matcher.find()) {
            throw new CookieException(reply);
        }
        return matcher;
    }

    // a socket to host and port, through the proxy when one is set: HTTP CONNECT, or SOCKS 5
    private Socket open(String host, int port) throws IOException {
        Socket socket = new Socket();
        if (CharsetUtil.hasText(localAddress)) {
            socket.bind(new InetSocketAddress(localAddress, 0));
        }
        socket.setSoTimeout(timeout);
        if (proxyHost == null) {
            socket.connect(new InetSocketAddress(host, port), timeout);
            return socket;
        }
        socket.connect(new InetSocketAddress(proxyHost, proxyPort), timeout);
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        byte[] userBytes = proxyUser == null ? null : proxyUser.getBytes(StandardCharsets.UTF_8);
        byte[] passwordBytes = proxyPassword == null ? new byte[0] : proxyPassword.getBytes(StandardCharsets.UTF_8);
        if ("http".equalsIgnoreCase(proxyType)) {
            // The Basic header is sent only when a proxy user is set, and it encodes
            // user:password.
            String login = userBytes == null ? "" : "Proxy-Authorization: Basic "
                    + Base64.getEncoder().encodeToString((proxyUser + ':' + proxyPassword).getBytes(StandardCharsets.UTF_8)) + "\r\n";
            out.write(("CONNECT " + host + ':' + port + " HTTP/1.0\r\n" + login + "\r\n").getBytes(StandardCharsets.UTF_8));
            String status = readLine(in);
            if (!status.matches("HTTP/\\S+ 2.*")) {
                throw new IOException(status);
            }
            // Header lines are skipped up to the blank line; readLine's trim turns the CR-only
            // line empty, and end of stream also ends the loop.
            while (readLine(in).length() > 0) {
                // headers of the proxy's reply
            }
            return socket;
        }
        // SOCKS 5 greeting: version 5 offering method 0 (no login) alone, or methods 0 and 2 (user
        // and password) when a user is set; the second reply byte is the method the proxy picked.
        out.write(userBytes == null ? new byte[]{5, 1, 0} : new byte[]{5, 2, 0, 2});
        int method = StreamUtil.readFully(new byte[2], in)[1];
        if (method == 2 && userBytes != null) {
            ByteArrayOutputStream login = new ByteArrayOutputStream();
            // Sub-negotiation version 1, then user and password, each after a one-byte length; the
            // second byte of the answer is 0 on success.
            login.write(1);
            login.write(userBytes.length);
            login.write(userBytes);
            login.write(passwordBytes.length);
            login.write(passwordBytes);
            out.write(login.toByteArray());
            method = StreamUtil.readFully(new byte[2], in)[1];
        }
        if (method != 0) {
            throw new IOException("proxy refused the login");
        }
        byte[] name = host.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        // CONNECT request by domain name (address type 3), so the proxy resolves host; the port
        // follows, high byte first.
        request.write(new byte[]{5, 1, 0, 3, (byte) name.length});
        request.write(name);
        request.write(port >> 8);
        request.write(port);
        out.write(request.toByteArray());
        byte[] answer = StreamUtil.readFully(new byte[4], in);
        if (answer[1] != 0) {
            throw new IOException("proxy refused the connection: " + answer[1]);
        }
        // Skips the bound address and port: 4 + 2 bytes for IPv4 (type 1), 16 + 2 for IPv6 (type
        // 4), else a length byte, then that many bytes plus 2.
        StreamUtil.readFully(new byte[answer[3] == 1 ? 6 : answer[3] == 4 ? 18 : StreamUtil.readByte(in) + 2], in);
        return socket;
    }

    /**
     * Reads bytes one by one as chars of the same code up to a newline or end of stream, then
     * trims the CR and spaces.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            line.append((char) c);
        }
        return line.toString().trim();
    }
}
