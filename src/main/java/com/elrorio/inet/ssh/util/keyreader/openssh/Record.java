/*
 * Carries a key file's body together with its encryption headers, and on request yields a
 * decrypted copy through CipherFactory.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;

import java.security.GeneralSecurityException;

/**
 * A key file's body and the headers that tell how it is encrypted.
 */
public class Record {

    private final String encryption;
    private final String dekAlgorithm;
    private final byte[] iv;
    private final byte[] data;

    public Record(String algorithm, String encryption, String dekAlgorithm, byte[] iv, byte[] data) {
        this.encryption = encryption;
        this.dekAlgorithm = dekAlgorithm;
        this.iv = iv;
        this.data = data;
    }

    /**
     * An empty encryption header means the body is plain; decrypt produces exactly such a record.
     */
    public boolean isEncrypted() {
        return encryption.length() > 0;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getKeyPairData() {
        return data;
    }

    /**
     * The same record with its body decrypted.
     */
    public Record decrypt(CipherFactory ciphers, IKeyFactory keyFactory) throws GeneralSecurityException {
        // The cipher is chosen by dekAlgorithm, and its key and IV come from keyFactory, not from
        // the iv field, which is only carried over.
        byte[] plain = ciphers.createDecryptor(dekAlgorithm, keyFactory).doFinal(data);
        return new Record(null, "", dekAlgorithm, iv, plain);
    }
}
