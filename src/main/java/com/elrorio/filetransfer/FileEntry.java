package com.elrorio.filetransfer;

import java.util.Date;

/**
 * This class represents a file entry.
 */
public class FileEntry {
    private String name;
    private String path;
    private boolean directory;
    private boolean symbolicLink;
    private long size;
    private Date modifiedDate;
    private boolean selected;
    private boolean enabled;
    private boolean marked;
    private String owner;

    public FileEntry(String name, String path, boolean directory, boolean symbolicLink, long size, Date modifiedDate,
                     boolean selected, boolean enabled) {
        this.name = name;
        this.path = path;
        this.directory = directory;
        this.symbolicLink = symbolicLink;
        this.size = size;
        this.modifiedDate = modifiedDate;
        this.selected = selected;
        this.enabled = enabled;
    }

    public FileEntry(String name, String path, boolean directory, boolean symbolicLink, long size, Date modifiedDate,
                     boolean selected, boolean enabled, boolean marked) {
        this.name = name;
        this.path = path;
        this.directory = directory;
        this.symbolicLink = symbolicLink;
        this.size = size;
        this.modifiedDate = modifiedDate;
        this.selected = selected;
        this.enabled = enabled;
        this.marked = marked;
    }

    public FileEntry(String name, String path, boolean directory, boolean symbolicLink, long size, Date modifiedDate,
                     String owner, String group) {
        this(name, path, directory, symbolicLink, size, modifiedDate, true, true);
        this.owner = owner;
    }

    /**
     * Creates an empty entry that is selected and enabled.
     */
    public FileEntry() {
        this.selected = true;
        this.enabled = true;
    }


    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * Return a boolean indicating if this file entry represents a directory.
     *
     * @return true if this file entry is a directory.
     */
    public boolean isDirectory() {
        return directory;
    }

    /**
     * Return the name of the file entry.
     *
     * @return the name of the file.
     */
    public String getName() {
        return name;
    }

    /**
     * Return the file size.
     *
     * @return the file size.
     */
    public long getSize() {
        return size;
    }

    public String getOwner() {
        return owner;
    }

    // an entry carries no permissions, so it counts as readable and writable
    public boolean isReadable() {
        return true;
    }

    public boolean isWritable() {
        return true;
    }

    public boolean isSymbolicLink() {
        return symbolicLink;
    }

    /**
     * Return the path of the file.
     *
     * @return the file path.
     */
    public String getPath() {
        return path;
    }


    /**
     * Return a boolean indicating whether this file is hidden (starts with ".").
     *
     * @return the flag indicating if the file is hidden.
     */
    public boolean isHidden() {
        return name.startsWith(".");
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected void setDirectory(boolean isDirectory) {
        this.directory = isDirectory;
    }

    protected void setName(String newName) {
        this.name = newName;
    }

    protected void setSize(long newSize) {
        this.size = newSize;
    }

    protected void setSymbolicLink(boolean isLink) {
        this.symbolicLink = isLink;
    }

    protected void setPath(String path) {
        this.path = path;
    }

    protected void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

}
