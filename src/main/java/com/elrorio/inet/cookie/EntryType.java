/*
 * Holds a type fact as a name and a value; the four standard values have an empty name, and
 * getLabel writes name=value only when a name is set.
 */
package com.elrorio.inet.cookie;

/**
 * The type fact of an MLSx entry: one of the standard values, or an OS-specific name=value pair.
 */
public class EntryType {

    public static final EntryType TYPE_A = new EntryType("", "file");
    public static final EntryType TYPE_B = new EntryType("", "cdir");
    public static final EntryType TYPE_C = new EntryType("", "pdir");
    public static final EntryType TYPE_D = new EntryType("", "dir");

    /**
     * These names refer to the same objects as TYPE_D, TYPE_B and TYPE_C, so comparing by ==
     * matches either name.
     */
    public static final EntryType DIRECTORY = TYPE_D;
    public static final EntryType LINK = TYPE_B;
    public static final EntryType SPECIAL = TYPE_C;

    private final String name;
    private final String value;

    public EntryType(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return name.length() > 0 ? name + '=' + value : value;
    }
}
