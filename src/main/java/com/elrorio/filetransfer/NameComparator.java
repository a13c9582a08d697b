package com.elrorio.filetransfer;

public class NameComparator extends SortComparator {

	public NameComparator() {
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
		int result = 0;

		String key1 = entry1.getName();
		String key2 = entry2.getName();

		// two entries without a name are equal
		if (key1 == null && key2 == null) {
		  result = 0;
		} else if (key1 == null || key2 == null) {
		  result = (key1 == null) ? -1 : 1;
		} else {
		  result = key1.compareToIgnoreCase(key2);
		}
		if (!ascending) {
		  result = -result;
		}

		return result;
	}
}
