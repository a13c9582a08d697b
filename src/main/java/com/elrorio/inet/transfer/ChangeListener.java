/*
 * Callback for additions and removals of values of type T; either call may throw
 * ListenerException.
 */
package com.elrorio.inet.transfer;

public interface ChangeListener<T> {

    void onAdded(T value) throws ListenerException;

    void onRemoved(T value) throws ListenerException;
}
