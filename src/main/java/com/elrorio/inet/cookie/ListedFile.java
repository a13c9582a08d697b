/*
 * Holds the fields a listing parser fills in for one remote entry, kept as the text the parser
 * split out, plus directory and link flags; getModified passes the entry back to the parser that
 * made it to turn its date and time text into a Date.
 */
package com.elrorio.inet.cookie;

import java.text.ParseException;
import java.util.Date;

/**
 * One entry of a remote listing, as its parser read it from a line.
 */
public class ListedFile {

    /**
     * getModified hands this entry to it, so the date is read in the same listing format it came
     * from.
     */
    private final ListingParser parser;
    private String filename;
    private String size;
    private String date;
    private String time;
    private String owner;
    private String permissions;
    private boolean directory;
    private boolean linked;

    public ListedFile(String name, String rawLine, ListingParser parser) {
        this.filename = name;
        this.parser = parser;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public boolean isDirectory() {
        // A set directory flag or permissions starting with d both count, so setDirectory(false)
        // can't hide a d.
        return directory || (permissions != null && permissions.startsWith("d"));
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isLinked() {
        return linked;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    /**
     * The date and time of this entry read by its parser; null when they can't be read.
     */
    public Date getModified() {
        try {
            // A missing date gives null without calling the parser.
            return date == null ? null : parser.parseListedDate(this);
        } catch (ParseException e) {
            return null;
        }
    }
}
