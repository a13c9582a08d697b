/*
 * Drains an enumeration into a new list in enumeration order, leaving the enumeration exhausted.
 */
package com.elrorio.util.collection;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class EnumerationUtil {

    private EnumerationUtil() {
    }

    public static <T> List<T> toList(Enumeration<T> enumeration) {
        return Collections.list(enumeration);
    }
}
