package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.inet.encoding.Base64Codec;
import com.elrorio.inet.ssh.util.keyreader.openssh.Record;

import org.junit.jupiter.api.Test;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KeyReaderTest {

    /** Past the file's text: the armoured body decoded, decrypted and built into a key pair. */
    @Test
    void decryptsArmouredBodyAndBuildsKeyPair() throws Exception {
        // A new 1024-bit DSA pair is made on each run, so nothing depends on stored key material;
        // the private key's PKCS#8 encoding is the plaintext.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        byte[] body = keys.getPrivate().getEncoded();
        byte[] secret = new byte[16];
        byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // IvParameterSpec takes bytes 0 to 15 of iv, the 16 bytes that AES-CBC needs as its IV.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, "AES"), new IvParameterSpec(iv, 0, 16));
        // The MIME encoder breaks its output into lines, so the Base64Codec decode below is fed
        // line-broken text and must still give back the ciphertext.
        char[] armoured = Base64.getMimeEncoder().encodeToString(cipher.doFinal(body)).toCharArray();

        CipherFactory ciphers = new CipherFactory();
        // Ties the cipher name given to the Record below to the same JCE transformation that
        // encrypted the body.
        ciphers.add("test-cipher", "AES/CBC/PKCS5Padding", 16);
        // Hands out the same key bytes and IV that encrypted the body, cut to whatever length
        // decrypt asks for; a request for a 16-byte IV gives bytes 1 to 16, the IV used above.
        IKeyFactory keyFactory = new IKeyFactory() {
            public Key createKey(String algorithm, int length) {
                return new SecretKeySpec(secret, 0, length, algorithm);
            }

            public byte[] createIv(int length) {
                return Arrays.copyOf(iv, length);
            }
        };
        Record record = new Record("", "4", "test-cipher", iv, new Base64Codec().decode(armoured));
        assertTrue(record.isEncrypted());
        Record plain = record.decrypt(ciphers, keyFactory);
        assertFalse(plain.isEncrypted());
        assertArrayEquals(body, plain.getKeyPairData());

        // Rebuilds the pair from its bare DSA numbers (public y, private x, shared p, q and g), so
        // the equality checks show that toKeyPair restores both keys exactly.
        DSAParams params = ((DSAPublicKey) keys.getPublic()).getParams();
        KeyPair restored = new KeyPairSpec("DSA",
                new DSAPublicKeySpec(((DSAPublicKey) keys.getPublic()).getY(), params.getP(), params.getQ(), params.getG()),
                new DSAPrivateKeySpec(((DSAPrivateKey) keys.getPrivate()).getX(), params.getP(), params.getQ(), params.getG()))
                .toKeyPair();
        assertEquals(keys.getPublic(), restored.getPublic());
        assertEquals(keys.getPrivate(), restored.getPrivate());
    }
}
