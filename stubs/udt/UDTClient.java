/*
 * Stand-in for the UDT library (packages udt, udt.packets), which no registry serves: only the
 * members that com.elrorio.inet.udt calls, carrying the connection's bytes over a TCP socket on the
 * same host and port.
 */
package udt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class UDTClient {

    private final UDPEndPoint endpoint;
    private final long timeout;
    private final Socket socket = new Socket();

    public UDTClient(UDPEndPoint endpoint, long timeout) {
        this.endpoint = endpoint;
        this.timeout = timeout;
    }

    public void connect(String host, int port) throws InterruptedException, IOException {
        socket.bind(new InetSocketAddress(endpoint.getLocalAddress(), endpoint.getLocalPort()));
        endpoint.bound(socket.getLocalPort());
        socket.connect(new InetSocketAddress(host, port), (int) timeout);
        socket.setSoTimeout((int) timeout);
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public String getStatistics() {
        return socket.toString();
    }

    public UDPEndPoint getEndpoint() {
        return endpoint;
    }

    public void shutdown() throws IOException {
        socket.close();
    }
}
