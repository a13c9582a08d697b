/*
 * Treats each string key as a file path and returns a new FileResource for it; reset has no state
 * to clear.
 */
package com.elrorio.storage;

public class StringResourceFactory implements ResourceFactory<String> {

    public StreamResource resourceFor(String key) throws StorageException {
        return new FileResource(key);
    }

    public void reset() {
        // don't need to do anything
    }
}
