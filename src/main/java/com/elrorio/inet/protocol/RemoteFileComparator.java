/*
 * Sorts remote files by comparing their name fields in that field's own compareTo order.
 */
package com.elrorio.inet.protocol;

import java.util.Comparator;

/**
 * Orders remote files by name.
 */
public class RemoteFileComparator implements Comparator<RemoteFile> {

    public int compare(RemoteFile a, RemoteFile b) {
        return a.name.compareTo(b.name);
    }
}
