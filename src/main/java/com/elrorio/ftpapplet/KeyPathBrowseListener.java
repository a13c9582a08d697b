/*
 * Points the shared browse behaviour at the key-path field that SiteSettingsPanel hands back for
 * this owner.
 */
package com.elrorio.ftpapplet;

import javax.swing.JTextField;

class KeyPathBrowseListener extends BrowseButtonListener {

    KeyPathBrowseListener(SiteSettingsPanel owner) {
        super(owner);
    }

    @Override
    JTextField target() {
        return SiteSettingsPanel.getKeyPathFieldFor(owner);
    }
}
