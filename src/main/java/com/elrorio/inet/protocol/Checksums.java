/*
 * Computes the SHA-256 digest of a whole stream, read in 8 KB blocks, for comparing file contents.
 */
package com.elrorio.inet.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The digest that client and server compare file contents by.
 */
public class Checksums {

    private Checksums() {
    }

    public static byte[] compute(InputStream in) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // Closes the caller's stream when done, even when a read fails.
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
        }
        return digest.digest();
    }
}
