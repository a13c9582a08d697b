/*
 * Holds one directory entry and converts it to and from an ENTRY message, keeping the names in the
 * message's text slots and the flag and numbers in its number slots.
 */
package com.elrorio.inet.protocol;

import com.elrorio.inet.protocol.messages.Message;

/**
 * A file or directory on the server, as one ENTRY message carries it.
 */
public class RemoteFile {

    public final String name;
    public final long size;
    public final long lastModified;
    public final String owner;
    public final String group;
    private final boolean directory;

    public RemoteFile(String name, boolean directory, long size, long lastModified, String owner, String group) {
        this.name = name;
        this.directory = directory;
        this.size = size;
        this.lastModified = lastModified;
        this.owner = owner;
        this.group = group;
    }

    public RemoteFile(Message entry) {
        // Reads text 0 to 2 as name, owner and group, and numbers 0 to 2 as directory flag (any
        // non-zero), size and modified time, the same layout toMessage writes.
        this(entry.text[0], entry.numbers[0] != 0, entry.numbers[1], entry.numbers[2], entry.text[1], entry.text[2]);
    }

    public boolean isDirectory() {
        return directory;
    }

    public Message toMessage() {
        return new Message(Message.ENTRY, new String[]{name, owner, group}, new long[]{directory ? 1 : 0, size, lastModified}, new byte[0]);
    }
}
