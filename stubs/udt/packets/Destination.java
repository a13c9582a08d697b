/*
 * Stand-in for the UDT library (packages udt, udt.packets), which no registry serves: only the
 * members that com.elrorio.inet.udt calls, carrying the connection's bytes over a TCP socket on the
 * same host and port.
 */
package udt.packets;

import java.net.InetAddress;

public class Destination {

    private final InetAddress address;
    private final int port;
    private final long socketID;

    public Destination(InetAddress address, int port, long socketID) {
        this.address = address;
        this.port = port;
        this.socketID = socketID;
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public long getSocketID() {
        return socketID;
    }
}
