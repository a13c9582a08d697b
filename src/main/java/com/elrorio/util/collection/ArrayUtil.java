/*
 * Copies a collection into an array whose runtime component type is the given class, so callers
 * get a real T[] and not an Object[].
 */
package com.elrorio.util.collection;

import java.lang.reflect.Array;
import java.util.Collection;

public class ArrayUtil {

    private ArrayUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Collection<? extends T> values, Class<T> type) {
        return values.toArray((T[]) Array.newInstance(type, values.size()));
    }
}
