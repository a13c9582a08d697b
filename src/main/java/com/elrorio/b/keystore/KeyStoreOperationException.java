/*
 * Checked exception that KeyStoreUtil uses to wrap any failure from loading a key store or listing
 * its aliases; each constructor passes its arguments straight to Exception.
 */
package com.elrorio.b.keystore;

public class KeyStoreOperationException extends Exception {

    public KeyStoreOperationException() {
        super();
    }

    public KeyStoreOperationException(String message) {
        super(message);
    }

    public KeyStoreOperationException(String message, Throwable cause) {
        super(message, cause);
    }

    public KeyStoreOperationException(Throwable cause) {
        super(cause);
    }
}
