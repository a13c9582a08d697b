package com.elrorio.inet.d;

import javax.net.ssl.SSLSession;

/**
 * Checks the server certificate of a TLS session: a() shows the session to the user, b() gives the decision.
 */
public interface r {

    void a(SSLSession session);

    boolean b();
}
