/*
 * Sorts an enumeration of file entries with a pluggable comparator, splitting them into
 * directories, symbolic links that are not directories, and plain files, and sorting each group on
 * its own. In ascending order the groups come out as directories, links, files; in descending
 * order the group order is reversed as well as the order within each group, since setAscending
 * also flips the comparator. sortEntries consumes the stored enumeration and replaces it with one
 * over the sorted list, so a later call sorts that result.
 */
package com.elrorio.filetransfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class FileEntrySorter {
    private Enumeration entries;
    private boolean ascending = true;
    private SortComparator comparator;


    public FileEntrySorter(Enumeration entries, SortComparator cmp) {
        this.entries = entries;
        this.comparator = cmp;

	  }

	/**
	 * @return SortComparator
	 */
	public SortComparator getComparator() {
	    return comparator;
	}

	/**
	 * @param cmp SortComparator
	 */
	public void setComparator(SortComparator cmp) {
		comparator = cmp;
	}


	/**
	 * setAscending
	 *
	 * @param val boolean
	 */

	public void setAscending(boolean val) {
	    this.ascending = val;
	    // Keeps the comparator's direction in step with the group order; a comparator set
	    // afterwards through setComparator keeps its own direction.
	    this.comparator.setAscending(val);
	}

	/**
	 * isAscending
	 *
	 * @return boolean
	 */
	public boolean isAscending() {
	  return ascending;
	}

	/**
	 * setEntries
	 *
	 * @param enumeration Enumeration
	 */
	public void setEntries(Enumeration enumeration) {
		entries = enumeration;
	}

	/**
	 * getEntries
	 *
	 * @return Enumeration
	 */
	public Enumeration getEntries() {
	  return entries;
	}

	/**
	 * sort
	 *
	 * @return Enumeration
	 */
	public Enumeration sortEntries() {
		List list = toList(entries);

		List dirs = filterEntries(list, true, false);
		List links = filterEntries(list, false, true);
		List files = filterEntries(list, false, false);

		Collections.sort(dirs, comparator);
		Collections.sort(links, comparator);
		Collections.sort(files, comparator);

        List sorted = new ArrayList();


		if (ascending) {
		    sorted.addAll(dirs);
		    sorted.addAll(links);
		    sorted.addAll(files);
		}
		else {
		    sorted.addAll(files);
		    sorted.addAll(links);
		    sorted.addAll(dirs);
		}


		entries = Collections.enumeration(sorted);

		return entries;
	}

	private List toList(Enumeration enumeration) {
		List list = new ArrayList();

		while (enumeration.hasMoreElements()) {
			list.add(enumeration.nextElement());
		}

		return list;
	}

	private List filterEntries(List list, boolean dirsOnly, boolean linksOnly) {
	    List result = new ArrayList();

		for (Iterator i =list.iterator(); i.hasNext();) {
		    FileEntry fe = (FileEntry) i.next();

		    // With the three flag combinations used in sortEntries each entry lands in exactly one
		    // group: a link to a directory counts as a directory, and the last branch takes only
		    // entries that are neither and only when both flags are false.
		    boolean add = fe.isDirectory() && dirsOnly;
		    if (add) {
		        result.add(fe);
			}
			else {
			    add = fe.isSymbolicLink() && !fe.isDirectory() && linksOnly;
			    	if (add) {
			    	    result.add(fe);
					}
					else if (!(fe.isDirectory() || fe.isSymbolicLink() || dirsOnly || linksOnly)){
					    result.add(fe);
					}
			}
		}

		return result;
	}
}
