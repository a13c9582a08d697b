/*
 * Exception type that passes its message, and optionally a cause, straight to the CookieException
 * constructors.
 */
package com.elrorio.inet.cookie;

public class InvalidCookieException extends CookieException {

    public InvalidCookieException(String message) {
        super(message);
    }

    public InvalidCookieException(String message, Exception cause) {
        super(message, cause);
    }
}
