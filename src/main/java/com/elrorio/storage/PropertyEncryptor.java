package com.elrorio.storage;

import com.elrorio.bytes.functions.Procedure;

import java.util.Properties;

class PropertyEncryptor extends Procedure<Object> {
    private final Properties props;
    final PropertiesStorage owner;

    private PropertyEncryptor(PropertiesStorage camouflage, Properties properties) {
        super();
        this.owner = camouflage;
        this.props = properties;
    }

    @Override
    public void execute(Object o) {
        String propertyName = o.toString();
        this.props.setProperty(propertyName, this.owner.transformer.encrypt(this.props.getProperty(propertyName)));
    }

    PropertyEncryptor(PropertiesStorage storage, Properties properties, ConstructorTag tag) {
        this(storage, properties);
    }
}
