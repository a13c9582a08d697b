/*
 * Checked exception, carrying just a message, that ChangeListener callbacks may throw.
 */
package com.elrorio.inet.transfer;

public class ListenerException extends Exception {

    public ListenerException(String message) {
        super(message);
    }
}
