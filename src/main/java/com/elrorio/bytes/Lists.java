/*
 * Builds a mutable ArrayList from varargs, unlike Arrays.asList, whose list has a fixed size.
 */
package com.elrorio.bytes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Lists {

    private Lists() {
    }

    @SafeVarargs
    public static <T> List<T> asList(T... values) {
        return new ArrayList<T>(Arrays.asList(values));
    }
}
