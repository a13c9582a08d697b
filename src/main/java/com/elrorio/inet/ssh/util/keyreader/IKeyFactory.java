package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the key and IV that decrypt a key file.
 */
public interface IKeyFactory {

    Key createKey(String algorithm, int length) throws NoSuchAlgorithmException;

    byte[] createIv(int length);
}
