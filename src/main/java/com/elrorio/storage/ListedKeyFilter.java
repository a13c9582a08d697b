/*
 * Accepts an object when its toString value is among the owning PropertiesStorage's keys, so a
 * null argument throws NullPointerException. Outside this class it can only be built through the
 * ConstructorTag constructor, which delegates to the private one.
 */
package com.elrorio.storage;

import com.elrorio.bytes.functions.Predicate;

class ListedKeyFilter extends Predicate<Object> {

    final PropertiesStorage owner;

    private ListedKeyFilter(PropertiesStorage owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean evaluate(Object o) {
        return this.owner.keys.contains(o.toString());
    }

    ListedKeyFilter(PropertiesStorage storage, ConstructorTag tag) {
        this(storage);
    }
}
