/*
 * Reads a text key record whose begin and end markers must include the subclass's algorithm name.
 * It then reads the encryption and DEK info headers and base64-decodes the body into a Record. An
 * encrypted record is decrypted with a KeyFactory built from the passphrase and the record's IV,
 * through the CipherFactory set up in the constructor. The subclass turns the plain body into a
 * KeyPairSpec, which becomes the returned KeyPair.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.bytes.CharsetUtil;
import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.encoding.Base64Codec;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

public abstract class OpenSSHFormat implements KeyPairFormat {

    private static final String beginPrefix = "".intern();
    private static final String emptyValue = "";
    private static final String endPrefix = "".intern();
    private static final String keySuffix = "".intern();
    private static final String encryptionHeader = "".intern();
    private static final String blankValue = "";
    private static final String dekInfoHeader = "".intern();
    private static final String charsetName = "".intern();

    /**
     * Built per instance, and cipherFactory must have its entry registered before restoreKeyPair
     * can decrypt anything.
     */
    private final Base64Codec decoder;
    private final CipherFactory cipherFactory;

    protected OpenSSHFormat() {
        decoder = new Base64Codec();
        cipherFactory = new CipherFactory();
        // strings is static, so class initialization fills it before any constructor runs, even
        // though it is declared at the end of the class.
        cipherFactory.add(strings[1], strings[0], 24);
    }

    public KeyPair restoreKeyPair(byte[] keyPairData, String passphrase) throws FormatException {
        Preconditions.checkNotNull(keyPairData);
        Preconditions.checkNotNull(passphrase);

        // Parsing runs outside the try, so malformed text ends as IllegalArgumentException, while
        // decryption and body-reading failures become FormatException.
        Record record = parseRecord(keyPairData);
        try {
            if (record.isEncrypted()) {
                KeyFactory keyFactory = new KeyFactory(passphrase, record.getIv());
                record = record.decrypt(cipherFactory, keyFactory);
            }

            // Dispatches to the subclass's restoreKeyPair(Record), which reads the plain body and
            // may throw IOException.
            return restoreKeyPair(record).toKeyPair();
        } catch (IOException e) {
            throw new FormatException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.getMessage());
        }
    }

    protected abstract String getAlgorithm();

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    private Record parseRecord(byte[] keyPairData) {
        try {
            String text = new String(keyPairData, charsetName);
            // Every failure in this block is caught below, so a null first line, a record with
            // only a begin line and bad hex all end as the same IllegalArgumentException.
            String[] lines = extractBodyLines(text);

            String[] encryptionInfo = CharsetUtil.split(findHeaderValue(encryptionHeader, lines), emptyValue, false);
            // A header value that splits into fewer than two parts leaves encryption as
            // emptyValue. That includes the emptyValue that findHeaderValue returns when the
            // header is missing.
            String encryption = encryptionInfo.length >= 2 ? encryptionInfo[0] : emptyValue;

            String[] dekInfo = CharsetUtil.split(findHeaderValue(dekInfoHeader, lines), blankValue, false);
            // With fewer than two DEK info parts, the algorithm falls back to strings[3] and the
            // IV is empty.
            String dekAlgorithm = dekInfo.length >= 2 ? dekInfo[0] : strings[3];
            byte[] iv = dekInfo.length >= 2 ? hexToBytes(dekInfo[1].trim()) : new byte[0];
            byte[] data = decodeBodyLines(lines);

            return new Record(getAlgorithm(), encryption, dekAlgorithm, iv, data);
        } catch (Exception e) {
            throw new IllegalArgumentException(strings[2]);
        }
    }

    private String[] extractBodyLines(String text) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(text));
        // readLine returns null on empty input, so startsWith throws and parseRecord reports the
        // record as invalid.
        Preconditions.checkArgument(reader.readLine().startsWith(beginPrefix + getAlgorithm() + keySuffix), strings[2]);

        List lines = new ArrayList();
        String line = reader.readLine();
        while (line != null) {
            lines.add(line);
            line = reader.readLine();
        }

        // The last line must be the end marker, and removing it leaves only headers and body. If
        // no lines follow the begin line, remove(-1) throws.
        Preconditions.checkArgument(((String) lines.remove(lines.size() - 1)).startsWith(endPrefix + getAlgorithm() + keySuffix),
                        strings[2]);

        return (String[]) lines.toArray(new String[lines.size()]);
    }

    private String findHeaderValue(String header, String[] lines) {
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(header)) {
                // Only the first line that starts with the header counts, and its value is the
                // rest of that line, trimmed.
                return lines[i].substring(header.length()).trim();
            }
        }

        return emptyValue;
    }

    private byte[] hexToBytes(String hex) {
        // Each pair of hex digits becomes one byte, so "0AFF" gives 0x0A and 0xFF. An odd-length
        // string makes substring throw on the last pair.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            data[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }

        return data;
    }

    private byte[] decodeBodyLines(String[] lines) {
        StringBuffer buffer = new StringBuffer();

        // Skip the header lines, then collect the encoded body.
        int i = 0;
        boolean empty = true;
        // The first line without blankValue ends the skip, and that line and every later line
        // count as body.
        while (i < lines.length && empty) {
            if (lines[i].indexOf(blankValue) < 0) {
                empty = false;
            } else {
                i++;
            }
        }

        while (i < lines.length) {
            // Lines are joined without separators, so the decoder sees one continuous base64
            // string.
            buffer.append(lines[i]);
            i++;
        }

        return decoder.decode(buffer.toString().toCharArray());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Equality depends only on the concrete class, so any two DSAFormat instances are equal.
        return getClass().equals(obj.getClass());
    }

    private static final String[] strings = new String[]{
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern()
    };

    public static int flag;
}
