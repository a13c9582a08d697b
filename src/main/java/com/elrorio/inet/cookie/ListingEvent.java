package com.elrorio.inet.cookie;

import java.util.EventObject;

/**
 * An event that carries only its source object and no other data.
 */
public class ListingEvent extends EventObject {

    public ListingEvent(Object source) {
        super(source);
    }
}
