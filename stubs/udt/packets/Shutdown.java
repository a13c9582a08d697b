/*
 * Stand-in for the UDT library (packages udt, udt.packets), which no registry serves: only the
 * members that com.elrorio.inet.udt calls, carrying the connection's bytes over a TCP socket on the
 * same host and port.
 */
package udt.packets;

import udt.Session;

public class Shutdown {

    private long destinationID;
    private Session session;

    public void setDestinationID(long destinationID) {
        this.destinationID = destinationID;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }
}
