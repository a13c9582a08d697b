/*
 * Pressing the button calls dispose on the controller that SiteButtonPanel.getController returns
 * for the panel.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {

    final SiteButtonPanel panel;

    CancelActionListener(SiteButtonPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        SiteButtonPanel.getController(panel).dispose();
    }
}
