/*
 * Pressing the button calls connectSite on the controller that SiteButtonPanel.getController
 * returns for the panel.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmActionListener implements ActionListener {

    final SiteButtonPanel panel;

    ConfirmActionListener(SiteButtonPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        SiteButtonPanel.getController(panel).connectSite();
    }
}
