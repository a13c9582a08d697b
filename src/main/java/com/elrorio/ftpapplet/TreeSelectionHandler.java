package com.elrorio.ftpapplet;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Enables the buttons that act on a site when a site, not the root, is selected.
 */
class TreeSelectionHandler implements TreeSelectionListener {

    final SiteButtonPanel panel;

    TreeSelectionHandler(SiteButtonPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(TreeSelectionEvent e) {
        if (!((SiteTreeNode) e.getPath().getLastPathComponent()).isRoot()) {
            SiteButtonPanel.getRemoveButton(panel).setEnabled(true);
            SiteButtonPanel.getConfirmButton(panel).setEnabled(true);
            SiteButtonPanel.getSaveButton(panel).setEnabled(true);
        }
    }
}
