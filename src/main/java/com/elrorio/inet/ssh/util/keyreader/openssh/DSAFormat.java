/*
 * Turns the decoded body of a DSA key record into a KeyPairSpec for OpenSSHFormat, which calls
 * restoreKeyPair(Record) after any decryption. A DataReader walks the body one value at a time,
 * and the public and private specs share the same p, q and g.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends OpenSSHFormat {

    /**
     * getAlgorithm returns this value, so the parent's begin and end marker checks use it; it is
     * also the algorithm named in the returned KeyPairSpec.
     */
    private static final String algorithm = "".intern();

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        // Every value is preceded by a tag byte; the sequence length and the first integer are skipped.
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        reader.readByte();
        reader.readLength();
        reader.readByte();
        reader.readBigInteger();

        // Values are positional, so this fixed read order of p, q, g, y and x is the layout the
        // body must follow.
        reader.readByte();
        BigInteger p = reader.readBigInteger();
        reader.readByte();
        BigInteger q = reader.readBigInteger();
        reader.readByte();
        BigInteger g = reader.readBigInteger();
        reader.readByte();
        BigInteger y = reader.readBigInteger();
        reader.readByte();
        BigInteger x = reader.readBigInteger();

        return new KeyPairSpec(algorithm, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
    }
}
