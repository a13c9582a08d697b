/*
 * Checks that PropertiesStorage writes Properties to a file and reads back equal ones. Only the
 * values of the keys it is given, here just password, pass through a StringCipher. One test uses
 * Crypter; the other uses a string-reversing cipher so the stored text can be checked directly.
 */
package com.elrorio.storage;

import com.elrorio.bytes.crypto.StringCipher;
import com.elrorio.ftpapplet.Crypter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

class StorageTest {

    /**
     * Builds a fresh copy on each call, so a write that changed one instance cannot hide a
     * difference in the comparisons.
     */
    private static Properties site() {
        Properties properties = new Properties();
        properties.setProperty("host", "example.org");
        properties.setProperty("password", "s3cret");
        return properties;
    }

    @Test
    void propertiesRoundTripThroughCrypter(@TempDir File dir) throws Exception {
        Crypter crypter = new Crypter();
        assertEquals("s3cret", crypter.decrypt(crypter.encrypt("s3cret")));
        PropertiesStorage storage = new PropertiesStorage(new FileResource(new File(dir, "sites.properties")), crypter, "password");
        storage.write(site());
        assertEquals(site(), storage.read());
    }

    @Test
    void onlyListedKeysGoThroughTheCipher(@TempDir File dir) throws Exception {
        // Reversing is its own inverse, so decrypt can reuse encrypt; "s3cret" is stored as
        // "terc3s".
        StringCipher reverse = new StringCipher() {
            public String encrypt(String value) {
                return new StringBuilder(value).reverse().toString();
            }

            public String decrypt(String value) {
                return encrypt(value);
            }
        };
        File file = new File(dir, "sites.properties");
        PropertiesStorage storage = new PropertiesStorage(new FileResource(file), reverse, "password");
        Properties original = site();
        storage.write(original);
        String text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        assertTrue(text.contains("password=terc3s"));
        assertTrue(text.contains("host=example.org"));
        // The caller's Properties must keep the plain password, so write may not encrypt in place.
        assertEquals("s3cret", original.getProperty("password"));
        assertEquals(site(), storage.read());
    }
}
