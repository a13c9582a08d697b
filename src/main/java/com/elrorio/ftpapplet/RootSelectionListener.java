/*
 * Calls FileTree.handleRootSelection for the owner when a selection change lands on the root node.
 */
package com.elrorio.ftpapplet;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class RootSelectionListener implements TreeSelectionListener {

    final FileTree owner;

    RootSelectionListener(FileTree owner) {
        this.owner = owner;
    }


    public void valueChanged(TreeSelectionEvent event) {
        // Every node in the tree must be a SiteTreeNode or this cast fails.
        SiteTreeNode node = (SiteTreeNode) event.getPath().getLastPathComponent();
        if (node.isRoot()) {
            FileTree.handleRootSelection(owner);
        }
    }


}
