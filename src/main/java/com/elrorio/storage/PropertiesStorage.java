/*
 * Stores a java.util.Properties object in a StreamResource, writing it with Properties.store and
 * reading it with Properties.load. When a cipher is supplied, the values of the keys named at
 * construction are transformed on the way: write encrypts them through PropertyEncryptor and read
 * decrypts them through PropertyDecryptor, each applied only to keys passed by ListedKeyFilter.
 * Streams are opened per call and closed through IoUtils.closeQuietly in a finally block, so they
 * are released even when store, load or the cipher throws.
 */
package com.elrorio.storage;

import com.elrorio.bytes.IoUtils;
import com.elrorio.bytes.Lists;
import com.elrorio.bytes.Preconditions;
import com.elrorio.bytes.crypto.StringCipher;
import com.elrorio.bytes.iterators.Filters;
import com.elrorio.bytes.iterators.Iterations;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

public class PropertiesStorage implements Storage<Properties> {

    /**
     * Shared static switch, also read by RandomAccessFileOutputStream; at zero, encode and decode
     * return early without a cipher and otherwise work on a clone of their input.
     */
    public static int checkLevel;
    private static final String[] labels = {"", ""};
    protected final StreamResource resource;
    /**
     * Names whose values go through the cipher; the one-argument constructor passes no keys and no
     * cipher.
     */
    protected final List<String> keys;
    /**
     * May be null; with checkLevel at zero a null cipher makes encode and decode return their
     * argument unchanged.
     */
    protected final StringCipher cipher;

    public PropertiesStorage(StreamResource resource, StringCipher cipher, String... keys) {
        Preconditions.checkNotNull(resource);
        this.resource = resource;
        this.keys = Lists.asList(keys);
        this.cipher = cipher;
    }

    public PropertiesStorage(StreamResource resource) {
        this(resource, null, new String[0]);
    }

    public boolean isWritable() {
        return this.resource.isWritable();
    }

    public boolean isReadable() {
        return this.resource.isReadable();
    }

    public void write(Properties properties) throws IOException {
        // Encoding runs before the output is opened, so a cipher failure surfaces before the
        // resource is touched.
        Properties value = encode(properties);
        OutputStream output = this.resource.openOutput();
        try {
            // Properties.store also writes a date comment line, so two writes of equal properties
            // need not produce identical bytes.
            value.store(output, "");
        } finally {
            IoUtils.closeQuietly(output);
        }
    }

    public Properties read() throws IOException {
        Properties result = new Properties();
        InputStream input = this.resource.openInput();
        try {
            result.load(input);
            // Decoding happens inside the try, so the input is closed even if decryption fails.
            return decode(result);
        } finally {
            IoUtils.closeQuietly(input);
        }
    }

    public StreamResource getResource() {
        return this.resource;
    }

    @Override
    public String toString() {
        return labels[1] + this.resource + labels[0] + this.keys + ("");
    }

    // encrypts the values of the listed keys in a copy of the properties
    protected Properties encode(Properties properties) throws IOException {
        Object trans = this.cipher;
        if (checkLevel == 0) {
            if (trans == null) {
                // Without a cipher the caller's object itself is stored.
                return properties;
            }
            try {
                // Working on a clone keeps the caller's Properties unchanged; e.g. a listed key
                // password=secret stays plain in the argument while the clone gets the ciphertext.
                trans = properties.clone();
            } catch (Exception e) {
                // Clone failures are rethrown as IOException to fit the method's checked
                // exception.
                throw IoUtils.toIOException(e);
            }
        }
        try {
            Properties clone = (Properties) trans;
            // Iterates the original's key set but writes into the clone, so setProperty never
            // modifies the set being iterated.
            Iterations.forEach(Filters.filter(properties.keySet().iterator(), new ListedKeyFilter(this, null)), new PropertyEncryptor(this, clone, null));
            return clone;
        } catch (Exception e2) {
            throw IoUtils.toIOException(e2);
        }
    }

    // decrypts the values of the listed keys in a copy of the properties
    protected Properties decode(Properties properties) throws IOException {
        Object trans = this.cipher;
        if (checkLevel == 0) {
            if (trans == null) {
                // Without a cipher the freshly loaded properties are returned as they are.
                return properties;
            }
            try {
                trans = properties.clone();
            } catch (Exception e) {
                throw IoUtils.toIOException(e);
            }
        }
        try {
            Properties clone = (Properties) trans;
            // Mirrors encode: keys come from the loaded original, and decrypted values are set on
            // the clone that is returned.
            Iterations.forEach(Filters.filter(properties.keySet().iterator(), new ListedKeyFilter(this, null)), new PropertyDecryptor(this, clone, null));
            return clone;
        } catch (Exception e2) {
            throw IoUtils.toIOException(e2);
        }
    }
}
