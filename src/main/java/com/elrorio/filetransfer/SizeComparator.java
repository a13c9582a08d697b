/*
 * Orders file entries by size in bytes, smallest first, or largest first when the inherited
 * ascending flag is false; equal sizes compare as 0 either way.
 */
package com.elrorio.filetransfer;

public class SizeComparator extends SortComparator {

	public SizeComparator() {
		super();
	}


	/**
	 * compare
	 *
	 * @param obj1 Object
	 * @param obj2 Object
	 * @return int
	 */
	public int compare(Object obj1, Object obj2) {
		FileEntry entry1 = (FileEntry) obj1;
		FileEntry entry2 = (FileEntry) obj2;

		Long key1 = new Long(entry1.getSize());
		Long key2 = new Long(entry2.getSize());

		int result = key1.compareTo(key2);
		if (!ascending) {
		  result = -result;
		}

		return result;
	}
}
