/*
 * Any item change, selection or deselection, makes the owning site panel refresh its
 * authentication fields.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AuthModeItemListener implements ItemListener {

    final SiteSettingsPanel owner;

    AuthModeItemListener(SiteSettingsPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        SiteSettingsPanel.updateAuthFieldsFor(owner);
    }
}
