/*
 * Declares a single no-argument reset operation that implementing objects define.
 */
package com.elrorio.bytes;

public interface Resettable {
    void reset();
}
