package com.elrorio.ftpapplet;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Enables the buttons that act on a site when a site, not the root, is selected.
 */
class TreeSelectionHandler implements TreeSelectionListener {

    final ButtonPanel2 panel;

    TreeSelectionHandler(ButtonPanel2 panel) {
        this.panel = panel;
    }

    public void valueChanged(TreeSelectionEvent e) {
        if (!((SiteTreeNode) e.getPath().getLastPathComponent()).isRoot()) {
            ButtonPanel2.getSecondaryButton(panel).setEnabled(true);
            ButtonPanel2.getConfirmButton(panel).setEnabled(true);
            ButtonPanel2.getQuaternaryButton(panel).setEnabled(true);
        }
    }
}
