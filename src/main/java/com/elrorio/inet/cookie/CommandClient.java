/*
 * Wraps one socket as an FTP control connection: attach sets up a UTF-8 line reader and the raw
 * output, sendCommand writes CRLF-terminated lines, and readResponse collects a whole reply,
 * single or multi-line; each command and reply is also passed to the visitor as an event.
 */
package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The control connection: sends command lines and reads replies, and shows both to its visitor.
 */
public class CommandClient {

    private Socket socket;
    private BufferedReader reader;
    private OutputStream writer;
    private CookieVisitor visitor;

    public void setVisitor(CookieVisitor visitor) {
        this.visitor = visitor;
    }

    /**
     * Can be called again on a new socket, as after a TLS change; any lines still buffered by the
     * old reader are dropped with it.
     */
    protected void attach(Socket socket) throws IOException {
        this.socket = socket;
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        writer = socket.getOutputStream();
    }

    protected Socket getSocket() {
        return socket;
    }

    /**
     * Only forgets the socket without closing it, so isConnected turns false.
     */
    protected void detach() {
        socket = null;
    }

    public boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    public void sendCommand(String command) throws CookieException {
        // The visitor sees the password masked as PASS ****, while the server gets the command as
        // given.
        new MessageEvent(this, command.startsWith("PASS ") ? "PASS ****" : command).accept(visitor);
        try {
            writer.write((command + "\r\n").getBytes(StandardCharsets.UTF_8));
            writer.flush();
        } catch (IOException e) {
            throw new CookieException(e.getMessage(), e);
        }
    }

    // a reply whose first line has a dash after the code runs on to the line that starts with the code and a space
    public String readResponse() throws CookieException {
        String line = readLine();
        StringBuilder text = new StringBuilder(line);
        // Example: "211-Features" makes end "211 ", so lines such as " MDTM" are appended until
        // "211 End" arrives.
        if (line.length() > 3 && line.charAt(3) == '-') {
            String end = line.substring(0, 3) + ' ';
            do {
                line = readLine();
                text.append('\n').append(line);
            } while (!line.startsWith(end));
        }
        new CookieTextElement(this, text.toString()).accept(visitor);
        return text.toString();
    }

    private String readLine() throws CookieException {
        try {
            String line = reader.readLine();
            if (line == null) {
                throw new CookieException("connection closed");
            }
            return line;
        } catch (IOException e) {
            throw new CookieException(e.getMessage(), e);
        }
    }
}
