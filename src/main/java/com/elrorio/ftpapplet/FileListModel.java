/*
 * Declares what a list of SiteTreeNode entries must support: adding, inserting, renaming, moving
 * and removing entries, refreshing, changing and resolving paths, and looking up the current,
 * selected or named entry.
 */
package com.elrorio.ftpapplet;

import java.util.Vector;

public interface FileListModel {

    public void addEntry(SiteTreeNode node);


    public void insertEntry(SiteTreeNode node, int i) throws Exception;


    public void renameEntry(SiteTreeNode node, int i, String newName)
            throws Exception;


    public SiteTreeNode getCurrentEntry();


    /**
     * Returns a raw Vector, so callers cast each element themselves.
     */
    public Vector getEntries() ;


    public void refresh() throws Exception;


    public String resolvePath(String path);


    public boolean isDirectory(String path);


    public void moveEntry(SiteTreeNode node, int i) throws Exception;


    public void removeEntry(SiteTreeNode node) throws Exception;


    public void changeDirectory(String newPath);


    public SiteTreeNode findEntry(String path);

    public SiteTreeNode getSelectedEntry();

    public boolean isLoaded();
}
