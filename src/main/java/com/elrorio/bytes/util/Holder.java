package com.elrorio.bytes.util;

/**
 * Holds one value.
 */
public class Holder<T> {

    public T value;
}
