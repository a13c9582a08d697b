/*
 * Holds three JSSE names, starting at the platform defaults, and turns them into key manager,
 * trust manager and SSL context instances through the JSSE getInstance lookups.
 */
package com.elrorio.b.h.tls;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Makes the JSSE factories that SslContexts builds a context from.
 */
public class SslContextFactory {

    /**
     * The fields are public and plain, so a caller may change them before the create methods run.
     * Each create call reads the value current at that moment.
     */
    public String keyStoreType = KeyStore.getDefaultType();
    public String keyManagerAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
    public String trustManagerAlgorithm = TrustManagerFactory.getDefaultAlgorithm();

    /**
     * Throws NoSuchAlgorithmException when no installed provider offers the named algorithm.
     */
    public KeyManagerFactory createKeyManagerFactory() throws NoSuchAlgorithmException {
        return KeyManagerFactory.getInstance(keyManagerAlgorithm);
    }

    public TrustManagerFactory createTrustManagerFactory() throws NoSuchAlgorithmException {
        return TrustManagerFactory.getInstance(trustManagerAlgorithm);
    }

    public SSLContext createContext(String protocol) throws NoSuchAlgorithmException {
        return SSLContext.getInstance(protocol);
    }
}
