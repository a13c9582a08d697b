/*
 * Clears the owner's anonymous check box each time the component it listens on gains focus.
 */
package com.elrorio.ftpapplet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class RemoteDirFocusListener extends FocusAdapter {

    final SiteSettingsPanel owner;

    RemoteDirFocusListener(SiteSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        SiteSettingsPanel.getAnonymousCheckBox(owner).setSelected(false);
    }
}
