/*
 * Creates and loads Java KeyStore instances and lists their aliases, wrapping failures in
 * KeyStoreOperationException. Provider selection depends on the static legacyMode flag.
 * loadKeyStore reads the same flag before loading and, if the flag was set, increments the shared
 * RuntimeFlags.counter after a successful load.
 */
package com.elrorio.b.keystore;

import com.elrorio.bytes.CharsetUtil;
import com.elrorio.bytes.RuntimeFlags;
import com.elrorio.util.collection.ArrayUtil;
import com.elrorio.util.collection.EnumerationUtil;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;

public class KeyStoreUtil {

    private KeyStoreUtil() {
    }

    public static boolean legacyMode = false;

    public static KeyStore getKeyStore(String ksType, String provider) throws KeyStoreException, NoSuchProviderException {
        String type = provider;
        // In legacy mode the provider string is used as the key store type, so getKeyStore("JKS",
        // "X") requests type X. Otherwise, a non-empty provider is paired with ksType, and an
        // empty one falls back to a lookup by ksType alone.
        if (!legacyMode) {
            if (CharsetUtil.isNotEmpty(type)) {
                return KeyStore.getInstance(ksType, provider);
            }
            // without a provider the default lookup by type is used
            type = ksType;
        }
        return KeyStore.getInstance(type);
    }

    public static KeyStore loadKeyStore(String ksType, String ksPassword, String provider) throws KeyStoreOperationException {
        // The flag is read before loading, so the counter follows the mode in force at the start,
        // and it is incremented only if the load did not throw.
        boolean legacy = legacyMode;
        KeyStore ks;
        try {
            ks = getKeyStore(ksType, provider);
            // A null stream makes load create an empty key store. A null password makes
            // toCharArray throw NullPointerException, which is wrapped like any other failure.
            ks.load(null, ksPassword.toCharArray());
        } catch (Exception e) {
            throw new KeyStoreOperationException(e);
        }
        if (legacy) {
            RuntimeFlags.counter++;
        }
        return ks;
    }

    public static String[] listAliases(KeyStore ks) throws KeyStoreOperationException {
        try {
            // The enumeration is copied into a String array. A key store that was never loaded
            // makes aliases() throw KeyStoreException, which is wrapped here.
            return ArrayUtil.toArray(EnumerationUtil.toList(ks.aliases()), String.class);
        } catch (Exception e) {
            throw new KeyStoreOperationException(e);
        }
    }
}
