/*
 * Holds the protocol names to enable on an SSLEngine. configureEngine always switches the engine
 * to client mode and enables the protocols when any are given.
 */
package com.elrorio.b.h.tls;

import java.util.Arrays;

import javax.net.ssl.SSLEngine;

public class SslProtocols {

    public final String[] protocols;

    private static final String TO_STRING_PREFIX = decode("");

    /**
     * The varargs array is stored as given, so a caller passing an array shares it.
     */
    public SslProtocols(String... protocols) {
        this.protocols = protocols;
    }

    public void configureEngine(SSLEngine engine) {
        engine.setUseClientMode(true);
        // A null or empty list keeps the engine's default protocols.
        if(protocols != null && protocols.length > 0) {
            engine.setEnabledProtocols(protocols);
        }
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + Arrays.toString(protocols) + '}';
    }

    // Reverses the XOR masking of the stored literal.
    private static String decode(String encoded) {
        int[] key = {102, 79, 69, 104, 19};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
}
