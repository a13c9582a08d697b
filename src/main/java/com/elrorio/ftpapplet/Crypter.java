/*
 * Wraps two password-based ciphers behind the StringCipher interface. The constructor derives one
 * secret key from a password and an algorithm name taken from the string table, then sets up an
 * encrypting and a decrypting Cipher with the same salt and an iteration count of 19. encrypt
 * turns text into bytes, encrypts them and returns Base64 text, and decrypt reverses each step.
 * Both return their input unchanged when AppSettings.controlFlag is nonzero, when the input is
 * null or empty, or when any step throws.
 */
package com.elrorio.ftpapplet;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import com.elrorio.bytes.crypto.StringCipher;

import java.util.Base64;

public class Crypter implements StringCipher {

    /**
     * One Cipher per direction, both initialised once in the constructor. If construction fails
     * they stay null, and the exception this causes in encrypt or decrypt is caught there.
     */
    Cipher ecipher;
    Cipher dcipher;

    byte[] salt = {};

    /**
     * Filled by the static block: index 2 is the password, index 3 the SecretKeyFactory name,
     * index 1 the charset for both directions, and index 0 the message printed when encryption
     * fails.
     */
    private static final String[] strings1;

    // decodes the obfuscated string table
    static {
        String[] values = new String[4];
        char[] chars = "".toCharArray();
        // Character i is XORed with the key picked by i % 5, so the five keys repeat in order;
        // index 7 gives 7 % 5 = 2 and key 34. All four entries use this sequence.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 65;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        values[0] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 65;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        values[1] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 65;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        values[2] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 65;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        values[3] = new String(chars).intern();
        strings1 = values;
    }

    /**
     * The ciphers take their algorithm from key.getAlgorithm(), so strings1[3] also fixes the
     * cipher transformation. Any failure is only printed.
     */
    public Crypter() {
        try {
            // Create the key
            PBEKeySpec keySpec = new PBEKeySpec(strings1[2].toCharArray(), salt, 19);
            SecretKey key = SecretKeyFactory.getInstance(strings1[3]).generateSecret(keySpec);
            ecipher = Cipher.getInstance(key.getAlgorithm());
            dcipher = Cipher.getInstance(key.getAlgorithm());

            // Prepare the parameter to the ciphers
            PBEParameterSpec paramSpec = new PBEParameterSpec(salt, 19);

            // Create the ciphers
            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String encrypt(String str) {

        String s = str;
        int flag = AppSettings.controlFlag;
        try {
            // The null test runs before equals, so a null argument never reaches s.equals.
            if (flag != 0 || s == null && flag == 0 || s.equals("") && flag == 0) {
                return str;
            }

            // Encode the string into bytes
            byte[] plainBytes = str.getBytes(strings1[1]);

            // Encrypt
            byte[] enc = ecipher.doFinal(plainBytes);

            // Encode bytes to base64 to get a string
            return Base64.getEncoder().encodeToString(enc);
        } catch (Exception e) {
            // Unknown charset or null ciphers end here, and the plain input is returned as if
            // encrypted.
            System.out.println(strings1[0]);
        }
        return str;
    }

    /**
     * Inverse of encrypt, so decrypt(encrypt(x)) gives x when both ciphers were built. Malformed
     * Base64 or a padding error is swallowed, and the input comes back as given.
     */
    public String decrypt(String str) {

        String s = str;
        int flag = AppSettings.controlFlag;
        try {
            if (flag != 0 || s == null && flag == 0 || s.equals("") && flag == 0) {
                return str;
            }

            // Decode base64 to get bytes
            byte[] dec = Base64.getDecoder().decode(str);

            // Decrypt
            byte[] plainBytes = dcipher.doFinal(dec);

            // Decode the bytes into a string
            return new String(plainBytes, strings1[1]);
        } catch (Exception e) {
        }
        return str;
    }
}
