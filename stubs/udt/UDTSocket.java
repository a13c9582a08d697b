/*
 * Stand-in for the UDT library (packages udt, udt.packets), which no registry serves: only the
 * members that com.elrorio.inet.udt calls, carrying the connection's bytes over a TCP socket on the
 * same host and port.
 */
package udt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class UDTSocket {

    private final UDPEndPoint endpoint;
    private final Session session;

    UDTSocket(UDPEndPoint endpoint, Socket socket) {
        this.endpoint = endpoint;
        this.session = new Session(socket);
    }

    public UDPEndPoint getEndpoint() {
        return endpoint;
    }

    public Session getSession() {
        return session;
    }

    public InputStream getInputStream() throws IOException {
        return session.socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return session.socket.getOutputStream();
    }

    public void close() throws IOException {
        session.socket.close();
    }
}
