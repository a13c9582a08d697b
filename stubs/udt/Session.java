/*
 * Stand-in for the UDT library (packages udt, udt.packets), which no registry serves: only the
 * members that com.elrorio.inet.udt calls, carrying the connection's bytes over a TCP socket on the
 * same host and port.
 */
package udt;

import udt.packets.Destination;

import java.net.Socket;

public class Session {

    final Socket socket;
    private final Destination destination;

    Session(Socket socket) {
        this.socket = socket;
        destination = new Destination(socket.getInetAddress(), socket.getPort(), socket.getPort());
    }

    public Destination getDestination() {
        return destination;
    }

    public boolean isReady() {
        return socket.isConnected();
    }

    public boolean isActive() {
        return !socket.isClosed() && !socket.isOutputShutdown();
    }
}
