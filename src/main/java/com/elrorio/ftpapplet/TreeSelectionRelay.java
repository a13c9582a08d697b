/*
 * Passes every tree selection event, unfiltered, to SiteSettingsPanel.onTreeSelectionFor together
 * with the owning panel, which does the handling.
 */
package com.elrorio.ftpapplet;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TreeSelectionRelay implements TreeSelectionListener {

    final SiteSettingsPanel owner;

    TreeSelectionRelay(SiteSettingsPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(TreeSelectionEvent tse) {
        SiteSettingsPanel.onTreeSelectionFor(owner, tse);
    }
}
