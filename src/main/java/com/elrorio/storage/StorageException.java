/*
 * Checked exception for storage failures, offering the four standard Exception constructors for
 * combinations of message and cause.
 */
package com.elrorio.storage;

public class StorageException extends Exception {
    public StorageException() {
    }

    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }

    public StorageException(Throwable cause) {
        super(cause);
    }
}
