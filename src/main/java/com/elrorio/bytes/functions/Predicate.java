package com.elrorio.bytes.functions;

/**
 * A single-method test on a value, used as the condition in Filters.
 */
public abstract class Predicate<T> {
    public abstract boolean evaluate(T value);
}
