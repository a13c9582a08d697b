/*
 * Stand-in for the UDT library (packages udt, udt.packets), which no registry serves: only the
 * members that com.elrorio.inet.udt calls, carrying the connection's bytes over a TCP socket on the
 * same host and port.
 */
package udt;

import udt.packets.Shutdown;

import java.io.IOException;
import java.net.InetAddress;

public class UDPEndPoint {

    private final InetAddress address;
    private int port;
    final long timeout;

    public UDPEndPoint(InetAddress address, int port, long timeout) {
        this.address = address;
        this.port = port;
        this.timeout = timeout;
    }

    public InetAddress getLocalAddress() {
        return address;
    }

    public int getLocalPort() {
        return port;
    }

    void bound(int port) {
        this.port = port;
    }

    public void doSend(Shutdown packet) throws IOException {
        packet.getSession().socket.shutdownOutput();
    }
}
