/*
 * Builds an SslContextFactory from a properties file, overriding only the keys that are present
 * and keeping the factory defaults for the rest. hasConfig lets a caller check that the file
 * exists before calling read.
 */
package com.elrorio.b.h.tls;

import com.elrorio.storage.FileResource;
import com.elrorio.storage.PropertiesStorage;

import java.io.IOException;
import java.util.Properties;

/**
 * Reads an SslContextFactory from a properties file whose keys are the factory's field names.
 */
class SslConfigReader {

    private final FileResource resource;

    SslConfigReader(FileResource resource) {
        this.resource = resource;
    }

    boolean hasConfig() {
        // True only when the file exists and is a regular file; a directory at that path gives
        // false.
        return resource.getFile().isFile();
    }

    SslContextFactory read() throws IOException {
        Properties properties = new PropertiesStorage(resource).read();
        SslContextFactory factory = new SslContextFactory();
        // A missing key falls back to the value the new factory already holds.
        factory.keyStoreType = properties.getProperty("keyStoreType", factory.keyStoreType);
        factory.keyManagerAlgorithm = properties.getProperty("keyManagerAlgorithm", factory.keyManagerAlgorithm);
        factory.trustManagerAlgorithm = properties.getProperty("trustManagerAlgorithm", factory.trustManagerAlgorithm);
        return factory;
    }
}
