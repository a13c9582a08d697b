/*
 * Static factory for an empty, mutable HashMap with inferred key and value types.
 */
package com.elrorio.bytes;

import java.util.HashMap;
import java.util.Map;

public class CollectionUtils {

    private CollectionUtils() {
    }

    public static <K, V> Map<K, V> newMap() {
        return new HashMap<K, V>();
    }
}
