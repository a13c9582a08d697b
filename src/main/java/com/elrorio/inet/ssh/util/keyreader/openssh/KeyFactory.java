/*
 * Derives a symmetric key and an IV from a passphrase and the IV taken from an encrypted key
 * record. The constructor stores the passphrase as bytes in a fixed charset and keeps a private
 * copy of the IV. createKey hashes the passphrase and IV over several rounds to fill the requested
 * key length. createIv truncates or zero-pads the stored IV to the requested length.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    private static final String errorMessage = "".intern();
    private static final String digestAlgorithm = "".intern();
    private static final int blockSize = 16;
    private static final String charset = "".intern();

    /**
     * Encoded once in the constructor, and getPassphrase decodes it back with the same charset.
     */
    private final byte[] passphraseBytes;
    private final byte[] iv;

    public KeyFactory(String passphrase, byte[] iv) {
        Preconditions.checkNotNull(passphrase);
        Preconditions.checkNotNull(iv);

        try {
            this.passphraseBytes = passphrase.getBytes(charset);
            // Cloned here and again in getIv, so later changes to the caller's array never reach
            // the IV used for derivation.
            this.iv = iv.clone();
        } catch (UnsupportedEncodingException e) {
            // Turns an unsupported charset into an unchecked exception, so callers of the
            // constructor need not declare it.
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(passphraseBytes, charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] getIv() {
        return iv.clone();
    }

    public Key createKey(String algorithm, int length) throws NoSuchAlgorithmException {
        Preconditions.checkNotEmpty(algorithm);
        Preconditions.checkMinimum(length, 0L, errorMessage);

        // The buffer is rounded up to whole blocks so the loop writes complete digests, and only
        // the first length bytes become the key.
        byte[] key = new byte[alignToBlockSize(length)];

        MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
        // Each round hashes the passphrase and then the IV. digest() resets the digest, and the
        // update after it feeds that round's output in first, so round two hashes the previous
        // block, the passphrase and the IV. For length 24 the buffer is 32 bytes and the loop runs
        // at i = 0 and i = 16.
        for (int i = 0; i <= key.length - blockSize; i += blockSize) {
            digest.update(passphraseBytes);
            digest.update(iv);

            byte[] block = digest.digest();
            System.arraycopy(block, 0, key, i, block.length);
            digest.update(block, 0, block.length);
        }

        // Only the first length bytes are used, which drops the padding added by block alignment.
        return new SecretKeySpec(key, 0, length, algorithm);
    }

    public byte[] createIv(int length) {
        Preconditions.checkMinimum(length, 0L, errorMessage);

        byte[] ivCopy = new byte[length];
        // Copies as much of the stored IV as fits, and any extra bytes stay zero. A 16-byte IV
        // asked for 24 gives the 16 IV bytes and then 8 zeros.
        int minLength = Math.min(ivCopy.length, iv.length);
        System.arraycopy(iv, 0, ivCopy, 0, minLength);

        return ivCopy;
    }

    private int alignToBlockSize(int length) {
        // Rounds up to a multiple of blockSize, with one block as the minimum, so 5 gives 16, 24
        // gives 32 and 32 stays 32.
        int adjustedLength = length > blockSize ? length : blockSize;
        if (adjustedLength % blockSize != 0) {
            adjustedLength += blockSize - adjustedLength % blockSize;
        }

        return adjustedLength;
    }
}
