/*
 * Runs a procedure on each remaining element of an iterator, in order, consuming the iterator.
 */
package com.elrorio.bytes.iterators;

import com.elrorio.bytes.functions.Procedure;

import java.util.Iterator;

public class Iterations {

    private Iterations() {
    }

    public static <T> void forEach(Iterator<? extends T> values, Procedure<? super T> procedure) {
        while (values.hasNext()) {
            procedure.execute(values.next());
        }
    }
}
