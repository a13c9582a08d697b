/*
 * Builds SSLContext instances with the key manager, trust manager and context factories of an
 * SslContextFactory. Key material comes either from a caller's key store or from a single private
 * key with its certificate chain. The static factory is created at class load, and loadConfig may
 * replace it from a config file. When a load fails, the previous factory is kept and a warning is
 * logged.
 */
package com.elrorio.b.h.tls;

import com.elrorio.bytes.Preconditions;
import com.elrorio.storage.FileResource;
import com.elrorio.b.keystore.KeyStoreUtil;

import java.io.File;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslContexts {
    /**
     * One shared TrustAllManager array is handed to every context built with trustAll set.
     */
    private static final TrustManager[] trustAllManagers;
    private static final String[] STRINGS;

    /**
     * Default factory that loadConfig replaces when the file holds a configuration.
     */
    public static SslContextFactory factory;

    static {
        String[] strings = new String[4];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        STRINGS = strings;
        factory = new SslContextFactory();
        trustAllManagers = new TrustManager[]{new TrustAllManager()};
    }


    public static void loadConfig(String path) {
        loadConfig(new File(path));
    }

    /**
     * If hasConfig is false the current factory stays. Any exception from reading is logged at
     * WARNING and never propagates to the caller.
     */
    public static void loadConfig(File file) {
        try {
            SslConfigReader sslConfigReader = new SslConfigReader(new FileResource(file));
            if(sslConfigReader.hasConfig()) {
                factory = sslConfigReader.read();
            }
        } catch (Exception e) {
            Logger.getLogger(STRINGS[1]).log(Level.WARNING, STRINGS[2], e);
        }
    }


    public static SSLContext createContextFromKey(String protocol, PrivateKey key, Certificate[] certs, Certificate[] sign, SslContextFactory factory, boolean trustAll) throws SslWrapperException {
        try {
            // The key entry is stored with an empty password, and "" is passed here as the
            // password, so kmf.init can recover it. For example, new char[0] in buildKeyStore
            // matches "".toCharArray(). An SslWrapperException from createContext is rethrown
            // as-is rather than wrapped twice.
            return createContext(protocol, buildKeyStore(STRINGS[3], key, certs, sign, factory.keyStoreType), "", factory, trustAll);
        } catch (SslWrapperException e) {throw e;
        } catch (Exception e) {throw new SslWrapperException(e);
        }
    }


    /**
     * A null password becomes an empty char array.
     */
    public static SSLContext createContext(String protocol, KeyStore ks, String password, SslContextFactory factory, boolean trustAll) throws SslWrapperException {
        boolean debugTemp = SslEngineStreams.debug;
        try {
            KeyManagerFactory kmf = factory.createKeyManagerFactory();
            kmf.init(ks, password == null ? new char[0] : password.toCharArray());
            KeyManager[] keyManagers = kmf.getKeyManagers();

            // With trustAll set, the shared trust-all managers are used and no TrustManagerFactory
            // is created.
            TrustManager[] trustManagers = SslContexts.trustAllManagers;
            if(!trustAll) {
                TrustManagerFactory tmf = factory.createTrustManagerFactory();
                // The same key store seeds both key and trust managers, so its certificate entries
                // serve as the trust anchors.
                tmf.init(ks);
                trustManagers = tmf.getTrustManagers();
            }

            SSLContext ctx = factory.createContext(protocol);
            ctx.init(keyManagers, trustManagers, new SecureRandom());

            if (Preconditions.counter != 0) { SslEngineStreams.debug = !debugTemp; }
            return ctx;
        } catch (Exception e) {
            // Every failure, including ones from the factory calls, surfaces as a single checked
            // SslWrapperException.
            throw new SslWrapperException(e);
        }
    }



    /**
     * Starts from a store obtained through KeyStoreUtil and adds the private key with its chain.
     */
    private static KeyStore buildKeyStore(String alias, PrivateKey key, Certificate[] certs, Certificate[] signers, String keyStoreType) throws Exception {
        KeyStore ks = KeyStoreUtil.loadKeyStore(STRINGS[0], "", keyStoreType);
        ks.setKeyEntry(alias, key, new char[0], certs);

        // Signer certificates get aliases from their array index. For example, two signers become
        // "0" and "1". A null signers array adds none.
        for(int i = 0; signers != null && i < signers.length; ++i) {
            ks.setCertificateEntry(Integer.toString(i), signers[i]);
        }

        return ks;
    }

    // Reverses the XOR masking of the stored literals.
    private static String decode(String encoded) {
        int[] key = {60, 47, 97, 99, 7};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
}
