/*
 * Tree model that keeps each parent's children in comparator order, assuming they are already
 * sorted. Every insertion, including calls to the standard insertNodeInto with any index, is
 * routed to a sorted insert. The sorted insert finds its position by binary search.
 */
package com.elrorio.ftpapplet;

import java.util.Comparator;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

class SortedTreeModel extends DefaultTreeModel {

    private Comparator comparator;

    public SortedTreeModel(TreeNode node, Comparator comparator) {
        super(node);
        this.comparator = comparator;
    }


    public SortedTreeModel(TreeNode node, boolean b, Comparator comparator) {
        super(node, b);
        this.comparator = comparator;
    }


    public void insertSorted(MutableTreeNode child, MutableTreeNode parent) {
        // Calls the superclass method directly, because the overridden insertNodeInto routes back
        // here and would recurse.
        super.insertNodeInto(child, parent,
                findInsertIndex(child, parent));
    }


    public void insertNodeInto(MutableTreeNode child, MutableTreeNode parent, int index) {
        insertSorted(child, parent);
    }

    private int findInsertIndex(MutableTreeNode child, MutableTreeNode parent) {
        int childCount = parent.getChildCount();

        if (childCount == 0) {
            return 0;
        } else if (childCount == 1) {
            return comparator.compare(
                    child, parent.getChildAt(0)) <= 0 ? 0 : 1;
        } else {
            return binarySearchIndex(child, parent, 0, childCount - 1);
        }
    }


    private int binarySearchIndex(MutableTreeNode child,
                                  MutableTreeNode parent, int low, int high) {

        // Ties resolve to the lower index, so a new node goes before existing equals. With
        // children 2,4,6,8 and new 5, m=1 (4) narrows to 2..3, m=2 (6) narrows to 2..2, and 5<=6
        // returns 2.
        if (low == high) {
            return comparator.compare(child,
                    parent.getChildAt(low)) <= 0 ? low : low + 1;
        }

        int m = (low + high) / 2;

        return comparator.compare(child, parent.getChildAt(m)) <= 0 ?
                binarySearchIndex(child, parent, low, m) :
                binarySearchIndex(child, parent, m + 1, high);
    }
}
