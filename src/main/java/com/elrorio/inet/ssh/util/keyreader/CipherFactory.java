package com.elrorio.inet.ssh.util.keyreader;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * The ciphers a key file may name, each with its JDK transformation and key length.
 */
public class CipherFactory {

    private final Map<String, String> transformations = new HashMap<String, String>();
    private final Map<String, Integer> keyLengths = new HashMap<String, Integer>();

    public void add(String name, String transformation, int keyLength) {
        transformations.put(name, transformation);
        keyLengths.put(name, keyLength);
    }

    /**
     * A cipher that decrypts with the key and IV that the key factory derives.
     */
    public Cipher createDecryptor(String name, IKeyFactory keyFactory) throws GeneralSecurityException {
        String transformation = transformations.get(name);
        if (transformation == null) {
            throw new NoSuchAlgorithmException(name);
        }
        Cipher cipher = Cipher.getInstance(transformation);
        String keyAlgorithm = transformation.split("/")[0];
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.createKey(keyAlgorithm, keyLengths.get(name)),
                new IvParameterSpec(keyFactory.createIv(cipher.getBlockSize())));
        return cipher;
    }
}
