/*
 * Stand-in for the UDT library (packages udt, udt.packets), which no registry serves: only the
 * members that com.elrorio.inet.udt calls, carrying the connection's bytes over a TCP socket on the
 * same host and port.
 */
package udt;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class UDTServerSocket {

    private final UDPEndPoint endpoint;
    private final ServerSocket server;

    public UDTServerSocket(UDPEndPoint endpoint) throws IOException {
        this.endpoint = endpoint;
        server = new ServerSocket(endpoint.getLocalPort(), 50, endpoint.getLocalAddress());
        endpoint.bound(server.getLocalPort());
    }

    public UDTSocket accept() throws InterruptedException, IOException {
        Socket socket = server.accept();
        socket.setSoTimeout((int) endpoint.timeout);
        return new UDTSocket(endpoint, socket);
    }

    public UDPEndPoint getEndpoint() {
        return endpoint;
    }

    public void shutDown() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
