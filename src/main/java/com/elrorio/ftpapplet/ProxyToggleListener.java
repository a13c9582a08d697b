/*
 * Enables or disables the proxy field, its button and the proxy password together, following the
 * toggled button.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

class ProxyToggleListener implements ActionListener {

    final SiteSettingsPanel owner;

    ProxyToggleListener(SiteSettingsPanel owner, ConstructorMarker marker) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        // The source must be an AbstractButton, as the cast requires; its selection decides all
        // three.
        boolean on = ((AbstractButton) e.getSource()).isSelected();
        SiteSettingsPanel.getProxyField(owner).setEnabled(on);
        SiteSettingsPanel.getProxyButton(owner).setEnabled(on);
        SiteSettingsPanel.getProxyPasswordField(owner).setEnabled(on);
    }
}
