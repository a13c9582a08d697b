package com.elrorio.inet.d;

import javax.net.ssl.SSLSession;

/**
 * Checks the server certificate of a TLS session: showCertificate() shows the session to the user, isAccepted() gives the decision.
 */
public interface CertificateCheck {

    void showCertificate(SSLSession session);

    boolean isAccepted();
}
