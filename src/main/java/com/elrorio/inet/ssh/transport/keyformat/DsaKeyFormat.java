/*
 * Encodes DSA public keys as the mpints p, q, g and y, in that order, and decodes them back
 * through the JDK KeyFactory. Signing and verifying come from KeyFormat, whose pass-through
 * signature conversion is enough because the JDK algorithm named here already gives r and s as
 * fixed-width bytes.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

/**
 * "ssh-dss" keys; the signature is r and s, 20 bytes each.
 */
public class DsaKeyFormat extends KeyFormat {

    public DsaKeyFormat() {
        super("ssh-dss", "ssh-dss", "SHA1withDSAinP1363Format");
    }

    @Override
    protected void writeKey(PublicKey key, SshWriter out) throws IOException {
        DSAPublicKey dsa = (DSAPublicKey) key;
        DSAParams params = dsa.getParams();
        out.writeMpint(params.getP());
        out.writeMpint(params.getQ());
        out.writeMpint(params.getG());
        out.writeMpint(dsa.getY());
    }

    @Override
    protected PublicKey readKey(SshReader in) throws IOException, GeneralSecurityException {
        BigInteger p = in.readMpint();
        BigInteger q = in.readMpint();
        BigInteger g = in.readMpint();
        // DSAPublicKeySpec takes y first, but y is read last: it is last on the wire, and
        // arguments are evaluated left to right.
        return KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(in.readMpint(), p, q, g));
    }
}
