/*
 * Mutable record of one parsed listing line: a required name plus an optional size, dates, type,
 * link, permissions, owner, group, raw line and free-form string attributes. Fields that are never
 * set stay null. Permissions are wrapped in a new AccessFlags on both set and get, while dates are
 * stored and returned as given. getAttributes returns a new HashMap, so the stored map itself is
 * never handed out.
 */
package com.elrorio.inet.cookie;

import com.elrorio.bytes.Preconditions;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class ListingEntry {

    private String name;
    private Long size;
    private Date modified;
    private Date accessed;
    private EntryType type;
    private String link;
    private AccessFlags permissions;
    private String owner;
    private String group;
    private String rawLine;
    private Map attributes;

    public ListingEntry(String name) {

        Preconditions.checkNotNull(name);

        this.name = name;
        attributes = new HashMap();
    }

    public String getName() {

        return name;
    }

    public Long getSize() {

        return size;
    }

    public void setSize(Long size) {

        this.size = size;
    }

    public Date getModified() {

        return modified;
    }

    public void setModified(Date modified) {

        this.modified = modified;
    }

    public Date getAccessed() {

        return accessed;
    }

    public void setAccessed(Date accessed) {

        this.accessed = accessed;
    }

    public EntryType getType() {

        return type;
    }

    public void setType(EntryType type) {

        this.type = type;
    }

    public String getLink() {

        return link;
    }

    public void setLink(String link) {

        this.link = link;
    }

    public AccessFlags getPermissions() {

        return permissions != null ? new AccessFlags(permissions) : null;
    }

    public void setPermissions(AccessFlags permissions) {

        this.permissions = (permissions != null) ? new AccessFlags(permissions) : null;
    }

    public String getOwner() {

        return owner;
    }

    public void setOwner(String owner) {

        this.owner = owner;
    }

    public String getGroup() {

        return group;
    }

    public void setGroup(String group) {

        this.group = group;
    }

    public String getRawLine() {

        return rawLine;
    }

    public void setRawLine(String rawString) {

        this.rawLine = rawString;
    }

    public String getAttribute(String value) {

        // Returns null for an unknown key. Values are always strings because setAttribute is the
        // only way to add entries and it takes only strings.
        return (String) attributes.get(value);
    }

    public void setAttribute(String key, String value) {

        attributes.put(key, value);
    }

    public Map getAttributes() {

        // A copy, so changes to the returned map do not reach this entry.
        return new HashMap(attributes);
    }
}
