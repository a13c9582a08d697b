package com.elrorio.inet.ssh.util.keyreader;

/**
 * A key file that cannot be read: a bad layout, a wrong passphrase or an unknown cipher.
 */
public class FormatException extends Exception {

    public FormatException(String message) {
        super(message);
    }
}
