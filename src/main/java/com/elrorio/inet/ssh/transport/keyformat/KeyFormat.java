/*
 * Provides the SSH framing shared by public keys and signatures. format and parse wrap a
 * subclass's writeKey or readKey with the key type string. sign and verify wrap a JDK Signature
 * with the algorithm name and the toSsh or fromSsh conversion, which by default leaves the bytes
 * unchanged. JDK security errors surface as TransportException carrying only their message.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.TransportException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * An SSH public key algorithm (RFC 4253 section 6.6): the key blob and the signature blob, with the
 * signing done by a JDK {@link Signature}.
 */
public abstract class KeyFormat {

    /**
     * algorithm names the signature in signature blobs, and keyType names the key in key blobs.
     * They differ for RSA, where the one ssh-rsa key type serves several algorithms.
     */
    private final String algorithm;
    private final String keyType;
    private final String signatureAlgorithm;

    protected KeyFormat(String algorithm, String keyType, String signatureAlgorithm) {
        this.algorithm = algorithm;
        this.keyType = keyType;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] format(PublicKey key) throws IOException {
        SshWriter out = new SshWriter();
        out.writeString(keyType);
        writeKey(key, out);
        return out.toByteArray();
    }

    public PublicKey parse(byte[] blob) throws IOException {
        SshReader in = new SshReader(blob);
        // A blob of another key type fails here, before readKey runs.
        if (!keyType.equals(in.readString())) {
            throw new TransportException("Not an " + keyType + " key");
        }
        try {
            return readKey(in);
        } catch (GeneralSecurityException e) {
            throw new TransportException(e.getMessage());
        }
    }

    public byte[] sign(byte[] data, PrivateKey key) throws IOException {
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initSign(key);
            signature.update(data);

            // The signature blob is the algorithm name, then the converted signature as a string.
            SshWriter out = new SshWriter();
            out.writeString(algorithm);
            out.writeString(toSsh(signature.sign()));
            return out.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new TransportException(e.getMessage());
        }
    }

    public boolean verify(byte[] data, byte[] signatureBlob, PublicKey key) throws IOException {
        SshReader in = new SshReader(signatureBlob);
        // A blob naming another algorithm is a plain mismatch and returns false, unlike parse,
        // which throws.
        if (!algorithm.equals(in.readString())) {
            return false;
        }
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initVerify(key);
            signature.update(data);
            return signature.verify(fromSsh(in.readStringAsByteArray()));
        } catch (GeneralSecurityException e) {
            throw new TransportException(e.getMessage());
        }
    }

    protected abstract void writeKey(PublicKey key, SshWriter out) throws IOException;

    protected abstract PublicKey readKey(SshReader in) throws IOException, GeneralSecurityException;

    protected byte[] toSsh(byte[] signature) throws IOException {
        return signature;
    }

    protected byte[] fromSsh(byte[] signature) throws IOException {
        return signature;
    }
}
