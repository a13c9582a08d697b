package com.elrorio.bytes.functions;

/**
 * A single-method action on a value, applied to each element by Iterations.forEach.
 */
public abstract class Procedure<T> {
    public abstract void execute(T value);
}
