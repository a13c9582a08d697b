/*
 * Keeps the key-path field and its browse button enabled exactly while the key-path check box is
 * ticked.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyPathToggleListener implements ActionListener {

    final SiteSettingsPanel owner;

    KeyPathToggleListener(SiteSettingsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        // State is read from the check box itself, not from the event, so any event source gives
        // the same result.
        boolean on = SiteSettingsPanel.getKeyPathCheckBox(owner).isSelected();
        SiteSettingsPanel.getKeyPathFieldFor(owner).setEnabled(on);
        SiteSettingsPanel.getKeyPathButton(owner).setEnabled(on);
    }
}
