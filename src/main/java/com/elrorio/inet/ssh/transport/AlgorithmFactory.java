/*
 * Holds the comma-separated name-lists that TransportClient offers in KEXINIT, each in order of
 * preference. Once names are agreed and keys derived, it turns those names into working objects:
 * KeyFormat instances for host and user keys, AES-CTR ciphers and HMAC-SHA256 MACs. The cipher and
 * MAC methods take their keys from the front of a longer derived block.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.keyformat.DsaKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.EcdsaKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.Ed25519KeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.RsaKeyFormat;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The algorithms the transport offers, in order of preference, and their JDK implementations.
 */
public class AlgorithmFactory {

    /**
     * Order matters: negotiate picks the first name in these lists that the server also lists.
     */
    public static final String KEY_EXCHANGE = "curve25519-sha256,curve25519-sha256@libssh.org";
    public static final String HOST_KEYS = "ssh-ed25519,ecdsa-sha2-nistp256,ecdsa-sha2-nistp384,ecdsa-sha2-nistp521,rsa-sha2-512,rsa-sha2-256";
    public static final String CIPHERS = "aes128-ctr,aes256-ctr";
    public static final String MACS = "hmac-sha2-256";
    public static final String COMPRESSION = "none";

    /**
     * The format of a key pair, by its JDK key algorithm name.
     */
    public KeyFormat getSshKeyFormat(String jcaKeyAlgorithm) throws TransportException {
        // RSA keys map to rsa-sha2-256 and EC keys to the nistp256 format. DSA gets a format even
        // though no DSA name is offered for host keys.
        if ("RSA".equals(jcaKeyAlgorithm)) {
            return getKeyFormat("rsa-sha2-256");
        }
        if ("DSA".equals(jcaKeyAlgorithm)) {
            return new DsaKeyFormat();
        }
        if ("EC".equals(jcaKeyAlgorithm)) {
            return getKeyFormat("ecdsa-sha2-nistp256");
        }
        if ("EdDSA".equals(jcaKeyAlgorithm) || "Ed25519".equals(jcaKeyAlgorithm)) {
            return new Ed25519KeyFormat();
        }
        // An algorithm name not matched above fails here.
        throw new TransportException("No SSH format for " + jcaKeyAlgorithm + " keys");
    }

    /**
     * The format of a host key, by its SSH algorithm name.
     */
    public KeyFormat getKeyFormat(String algorithm) throws TransportException {
        if ("ssh-ed25519".equals(algorithm)) {
            return new Ed25519KeyFormat();
        }
        if ("ecdsa-sha2-nistp256".equals(algorithm)) {
            // The numbers 32, 48 and 66 are the curve sizes of 256, 384 and 521 bits expressed in
            // bytes and rounded up. The P1363 signature form gives r and s as fixed-length values.
            return new EcdsaKeyFormat("nistp256", "secp256r1", 32, "SHA256withECDSAinP1363Format");
        }
        if ("ecdsa-sha2-nistp384".equals(algorithm)) {
            return new EcdsaKeyFormat("nistp384", "secp384r1", 48, "SHA384withECDSAinP1363Format");
        }
        if ("ecdsa-sha2-nistp521".equals(algorithm)) {
            return new EcdsaKeyFormat("nistp521", "secp521r1", 66, "SHA512withECDSAinP1363Format");
        }
        if ("rsa-sha2-256".equals(algorithm)) {
            return new RsaKeyFormat(algorithm, "SHA256withRSA");
        }
        if ("rsa-sha2-512".equals(algorithm)) {
            return new RsaKeyFormat(algorithm, "SHA512withRSA");
        }
        // A negotiated name with no branch here stops the key exchange.
        throw new TransportException("Unsupported host key algorithm " + algorithm);
    }

    public int getCipherKeyLength(String cipher) {
        // Any name other than aes256-ctr gets 16 bytes, the aes128-ctr key size.
        return "aes256-ctr".equals(cipher) ? 32 : 16;
    }

    public Cipher createCipher(String cipher, int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        // Both offered ciphers are AES in CTR mode and differ only in key length. CTR needs no
        // padding, so whole packets can be passed to update.
        Cipher result = Cipher.getInstance("AES/CTR/NoPadding");
        // The key and IV are cut from the front of the 32-byte derived block: 16 or 32 key bytes
        // and a 16-byte IV.
        result.init(mode, new SecretKeySpec(key, 0, getCipherKeyLength(cipher), "AES"), new IvParameterSpec(iv, 0, 16));
        return result;
    }

    public Mac createMac(byte[] key) throws GeneralSecurityException {
        Mac result = Mac.getInstance("HmacSHA256");
        // The MAC key is the first 32 bytes of the given array.
        result.init(new SecretKeySpec(key, 0, 32, "HmacSHA256"));
        return result;
    }
}
