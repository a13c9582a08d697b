/*
 * Encodes ECDSA public keys as a curve identifier plus an uncompressed point. Converts signatures
 * between the SSH form, two mpints, and r followed by s at size bytes each, the layout the
 * configured JDK signature algorithm must produce. size is the byte length of one coordinate, or
 * of one of r and s, and unsigned fixes numbers to exactly that length.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

/**
 * "ecdsa-sha2-nistp*" keys (RFC 5656): an uncompressed point; the signature is r and s as mpints.
 */
public class EcdsaKeyFormat extends KeyFormat {

    private final String curve;
    private final String jdkCurve;
    private final int size;

    public EcdsaKeyFormat(String curve, String jdkCurve, int size, String signatureAlgorithm) {
        super("ecdsa-sha2-" + curve, "ecdsa-sha2-" + curve, signatureAlgorithm);
        this.curve = curve;
        this.jdkCurve = jdkCurve;
        this.size = size;
    }

    @Override
    protected void writeKey(PublicKey key, SshWriter out) throws IOException {
        ECPoint point = ((ECPublicKey) key).getW();
        ByteArrayOutputStream q = new ByteArrayOutputStream();
        // The leading 4 marks the point as uncompressed; with size 32 the point is 65 bytes.
        q.write(4);
        q.write(unsigned(point.getAffineX()));
        q.write(unsigned(point.getAffineY()));
        out.writeString(curve);
        out.writeString(q.toByteArray());
    }

    @Override
    protected PublicKey readKey(SshReader in) throws IOException, GeneralSecurityException {
        // Skips the curve identifier and takes the curve from jdkCurve instead; X is bytes 1 to
        // size of the point and Y is the rest.
        in.readString();
        byte[] q = in.readStringAsByteArray();
        ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOfRange(q, 1, 1 + size)),
                new BigInteger(1, Arrays.copyOfRange(q, 1 + size, q.length)));
        AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
        params.init(new ECGenParameterSpec(jdkCurve));
        ECParameterSpec spec = params.getParameterSpec(ECParameterSpec.class);
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, spec));
    }

    @Override
    protected byte[] toSsh(byte[] signature) throws IOException {
        SshWriter out = new SshWriter();
        // With size 32, r is signature bytes 0–31 and s is bytes 32–63, each written as a positive
        // mpint.
        out.writeMpint(new BigInteger(1, Arrays.copyOfRange(signature, 0, size)));
        out.writeMpint(new BigInteger(1, Arrays.copyOfRange(signature, size, 2 * size)));
        return out.toByteArray();
    }

    @Override
    protected byte[] fromSsh(byte[] signature) throws IOException {
        SshReader in = new SshReader(signature);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(unsigned(in.readMpint()));
        out.write(unsigned(in.readMpint()));
        return out.toByteArray();
    }

    private byte[] unsigned(BigInteger value) {
        // toByteArray may add a zero sign byte or give fewer than size bytes, so the last size
        // bytes are kept and left-padded with zeros. With size 32, a 33-byte array loses its first
        // byte, and the value 5 becomes 31 zero bytes then 5.
        byte[] bytes = value.toByteArray();
        byte[] fixed = new byte[size];
        int length = Math.min(bytes.length, size);
        System.arraycopy(bytes, bytes.length - length, fixed, size - length, length);
        return fixed;
    }
}
