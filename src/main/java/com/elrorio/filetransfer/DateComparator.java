/*
 * Orders file entries by modification date, placing entries with no date before dated ones, and
 * negates every result when the inherited ascending flag is off.
 */
package com.elrorio.filetransfer;

import java.util.Date;

public class DateComparator extends SortComparator {

	public DateComparator() {
		super();
	}

	public int compare(Object o1, Object o2) {
		FileEntry fe1 = (FileEntry) o1;
		FileEntry fe2 = (FileEntry) o2;
		int result = 0;

		Date d1 = fe1.getModifiedDate();
		Date d2 = fe2.getModifiedDate();

		// two entries without a date are equal
		if (d1 == null && d2 == null) {
			result = 0;
		} else if (d1 == null || d2 == null) {
			result = (d1 == null) ? -1 : 1;
		} else {
			result = d1.compareTo(d2);
		}
		// Negating after the null checks also moves undated entries to the end in descending
		// order.
		if (!ascending) {
			result = -result;
		}

		return result;

	}
}
