package com.elrorio.inet.ssh.util.keyreader;

import java.security.KeyPair;

/**
 * A private key file format.
 */
public interface KeyPairFormat {

    KeyPair restoreKeyPair(byte[] keyPairData, String passphrase) throws FormatException;
}
