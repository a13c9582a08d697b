/*
 * Checked exception used by the transfer code, wrapping an optional Exception cause that
 * getException returns.
 */
package com.elrorio.filetransfer;

public class TransferException extends Exception {

    public TransferException(String message) {
        this(message, null);
    }

    public TransferException(String message, Exception cause) {
        super(message, cause);
    }

    /**
     * Reads the cause's message, so a null cause throws NullPointerException.
     */
    public TransferException(Exception cause) {
        this(cause.getMessage(), cause);
    }

    public Exception getException() {
        return (Exception) getCause();
    }

}
