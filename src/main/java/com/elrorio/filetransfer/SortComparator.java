/*
 * Base for the file entry comparators, holding the ascending flag that subclasses read to negate
 * their results.
 */
package com.elrorio.filetransfer;

import java.util.Comparator;

abstract class SortComparator implements Comparator {

  protected boolean ascending = true;

  public void setAscending(boolean val) {
	ascending = val;
  }

  public boolean isAscending() {
	return ascending;
  }

  public abstract int compare(Object obj1, Object obj2);

  /**
   * Two comparators are equal only when they are the same class with the same direction, which
   * matches hashCode adding 1 for ascending.
   */
  public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    boolean result = ((SortComparator)obj).isAscending();
    result = (result == isAscending());

    return result;
  }

  public int hashCode() {
    return getClass().hashCode() + (ascending ? 1 : 0);
  }


}
