/*
 * Procedure that replaces one property's value with the owner's cipher decryption of it;
 * PropertiesStorage.decode applies it to each listed key while iterating the source key set.
 */
package com.elrorio.storage;

import com.elrorio.bytes.functions.Procedure;

import java.util.Properties;

class PropertyDecryptor extends Procedure<Object> {
    private final Properties props;
    final PropertiesStorage owner;

    private PropertyDecryptor(PropertiesStorage owner, Properties properties) {
        super();
        this.owner = owner;
        this.props = properties;
    }

    @Override
    public void execute(Object o) {
        // The key arrives as Object from the key-set iterator and is turned into its string name.
        String propertyName = o.toString();
        // Reads and overwrites the value in the same Properties, so running it twice on one key
        // would decrypt twice.
        this.props.setProperty(propertyName, this.owner.cipher.decrypt(this.props.getProperty(propertyName)));
    }

    PropertyDecryptor(PropertiesStorage storage, Properties properties, ConstructorTag tag) {
        this(storage, properties);
    }
}
