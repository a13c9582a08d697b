/*
 * Creates a CopyOnWriteArraySet, so iteration sees a snapshot and each write copies the whole set.
 */
package com.elrorio.bytes;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Sets {

    private Sets() {
    }

    public static <T> Set<T> newSet() {
        return new CopyOnWriteArraySet<T>();
    }
}
