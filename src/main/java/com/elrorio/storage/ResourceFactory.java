/*
 * Produces a StreamResource for a key, failing with StorageException, and is Resettable.
 */
package com.elrorio.storage;

import com.elrorio.bytes.Resettable;

public interface ResourceFactory<T> extends Resettable {
    StreamResource resourceFor(T t) throws StorageException;
}
