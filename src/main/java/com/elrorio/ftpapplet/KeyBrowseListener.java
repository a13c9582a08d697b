/*
 * Points the shared browse behaviour at the panel's key field, read through the owner's static
 * accessor.
 */
package com.elrorio.ftpapplet;

import javax.swing.JTextField;

class KeyBrowseListener extends BrowseButtonListener {

    KeyBrowseListener(SiteSettingsPanel owner) {
        super(owner);
    }

    @Override
    JTextField target() {
        return SiteSettingsPanel.getKeyField(owner);
    }
}
