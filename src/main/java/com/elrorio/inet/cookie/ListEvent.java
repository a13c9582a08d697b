/*
 * Event that hands a visitor an enumeration of listing entries, and accept does nothing for a null
 * visitor. getEntries returns the same enumeration each time, so whoever reads it first consumes
 * it.
 */
package com.elrorio.inet.cookie;

import java.util.Enumeration;

public class ListEvent extends CookieVisitable {

    private Enumeration entries;

    public ListEvent(Object source, Enumeration entries) {

        super(source);
        this.entries = entries;
    }

    public Enumeration getEntries() {

        return entries;
    }

    public void accept(CookieVisitor visitor) {

        if (visitor == null) return;
        visitor.visit(this);
    }
}
