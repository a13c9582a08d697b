package com.elrorio.inet.ssh.util.keyreader;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.KeySpec;

/**
 * The public and private halves of a key pair, as read from a file, before the JDK builds them.
 */
public class KeyPairSpec {

    private final String algorithm;
    private final KeySpec publicKey;
    private final KeySpec privateKey;

    public KeyPairSpec(String algorithm, KeySpec publicKey, KeySpec privateKey) {
        this.algorithm = algorithm;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public KeyPair toKeyPair() throws GeneralSecurityException {
        KeyFactory factory = KeyFactory.getInstance(algorithm);
        return new KeyPair(factory.generatePublic(publicKey), factory.generatePrivate(privateKey));
    }
}
