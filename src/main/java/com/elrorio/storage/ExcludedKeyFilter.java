package com.elrorio.storage;

import com.elrorio.bytes.functions.Predicate;

class ExcludedKeyFilter extends Predicate<Object> {

    final PropertiesStorage owner;

    private ExcludedKeyFilter(PropertiesStorage camouflage) {
        super();
        this.owner = camouflage;
    }

    @Override
    public boolean evaluate(Object o) {
        return this.owner.keys.contains(o.toString());
    }

    ExcludedKeyFilter(PropertiesStorage storage, ConstructorTag tag) {
        this(storage);
    }
}
