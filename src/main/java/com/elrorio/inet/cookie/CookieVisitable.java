package com.elrorio.inet.cookie;

import java.util.EventObject;

/**
 * An event with a source object that hands itself to a visitor's matching visit method.
 */
public abstract class CookieVisitable extends EventObject {

    protected CookieVisitable(Object source) {
        super(source);
    }

    public abstract void accept(CookieVisitor visitor);
}
