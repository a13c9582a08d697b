/*
 * Storage whose backing StreamResource can be replaced, returning a StorageBuilder.
 */
package com.elrorio.storage;

public interface StorageBuilder<T> extends Storage<T> {
    StorageBuilder<T> withResource(StreamResource streamResource);
}
