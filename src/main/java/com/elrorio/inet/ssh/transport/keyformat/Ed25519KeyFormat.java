/*
 * Converts Ed25519 public keys between the JDK's X.509 encoding and the raw key string of the SSH
 * blob by removing or restoring X509_PREFIX. Signing uses the JDK Ed25519 signature, whose output
 * KeyFormat passes through unchanged.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * "ssh-ed25519" keys (RFC 8709): the 32 key bytes, which end the key's X.509 encoding.
 */
public class Ed25519KeyFormat extends KeyFormat {

    /**
     * Leading bytes of the JDK's X.509 encoding for these keys; writeKey drops that many bytes and
     * readKey puts them back.
     */
    private static final byte[] X509_PREFIX = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00};

    public Ed25519KeyFormat() {
        super("ssh-ed25519", "ssh-ed25519", "Ed25519");
    }

    @Override
    protected void writeKey(PublicKey key, SshWriter out) throws IOException {
        byte[] encoded = key.getEncoded();
        out.writeString(Arrays.copyOfRange(encoded, X509_PREFIX.length, encoded.length));
    }

    @Override
    protected PublicKey readKey(SshReader in) throws IOException, GeneralSecurityException {
        // The raw key bytes are appended after the prefix to rebuild an encoding that
        // X509EncodedKeySpec accepts.
        byte[] raw = in.readStringAsByteArray();
        byte[] encoded = Arrays.copyOf(X509_PREFIX, X509_PREFIX.length + raw.length);
        System.arraycopy(raw, 0, encoded, X509_PREFIX.length, raw.length);
        return KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(encoded));
    }
}
