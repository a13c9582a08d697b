/*
 * Encodes RSA public keys as the mpints e then n under the ssh-rsa key type. The caller picks the
 * algorithm name and the JDK signature algorithm, so one key type can back several signature
 * algorithms.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * "ssh-rsa" keys with rsa-sha2-256 or rsa-sha2-512 signatures (RFC 8332).
 */
public class RsaKeyFormat extends KeyFormat {

    public RsaKeyFormat(String algorithm, String signatureAlgorithm) {
        super(algorithm, "ssh-rsa", signatureAlgorithm);
    }

    @Override
    protected void writeKey(PublicKey key, SshWriter out) throws IOException {
        RSAPublicKey rsa = (RSAPublicKey) key;
        out.writeMpint(rsa.getPublicExponent());
        out.writeMpint(rsa.getModulus());
    }

    @Override
    protected PublicKey readKey(SshReader in) throws IOException, GeneralSecurityException {
        // e is read into a variable first because it comes first on the wire but second in
        // RSAPublicKeySpec.
        BigInteger e = in.readMpint();
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(in.readMpint(), e));
    }
}
