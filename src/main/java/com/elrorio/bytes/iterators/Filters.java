/*
 * Evaluates the predicate on every value up front and returns an iterator over the matches, in
 * their original order.
 */
package com.elrorio.bytes.iterators;

import com.elrorio.bytes.functions.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Filters {

    private Filters() {
    }

    public static <T> Iterator<T> filter(Iterator<? extends T> values, Predicate<? super T> predicate) {
        // The source iterator is fully consumed before this method returns, and the returned
        // iterator reads from the new list.
        List<T> result = new ArrayList<T>();
        while (values.hasNext()) {
            T value = values.next();
            if (predicate.evaluate(value)) {
                result.add(value);
            }
        }
        return result.iterator();
    }
}
