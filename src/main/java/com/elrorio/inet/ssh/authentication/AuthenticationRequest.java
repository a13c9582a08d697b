package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;

/**
 * One login attempt by one method (RFC 4252), run as a task on an open transport.
 */
public interface AuthenticationRequest extends Runnable {

    void setUser(User user);

    void setServiceName(String serviceName);

    void setTransportSession(TransportClient session);

    boolean isSuccessful();

    Throwable getError();
}
