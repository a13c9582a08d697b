/*
 * Copies a raw Enumeration into a list so it can drive a for-each loop; the element type rests on
 * an unchecked cast.
 */
package com.elrorio.bytes;

import java.util.Collections;
import java.util.Enumeration;

public class Enumerations {

    private Enumerations() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Iterable<T> asIterable(Enumeration enumeration) {
        return Collections.list((Enumeration<T>) enumeration);
    }
}
