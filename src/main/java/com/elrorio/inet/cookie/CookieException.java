package com.elrorio.inet.cookie;

/**
 * A checked exception for FTP failures, holding a message and optionally the error it wraps.
 */
public class CookieException extends Exception {

    public CookieException(String message) {
        super(message);
    }

    public CookieException(String message, Throwable cause) {
        super(message, cause);
    }
}
