package com.elrorio.bytes.crypto;

/**
 * Contract for turning a string into encrypted form and back.
 */
public interface StringCipher {
    String encrypt(String value);

    String decrypt(String value);
}
