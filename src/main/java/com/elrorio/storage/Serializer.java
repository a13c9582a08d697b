/*
 * Combines writing a value to a stream and parsing it back.
 */
package com.elrorio.storage;

public interface Serializer<T> extends StreamWriter<T>, StreamParser<T> {
}
