/*
 * Commits the dialog's site edits when clicked; any exception is reported in a dialog showing only
 * its message, with no resource prefix.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class SaveSiteListener implements ActionListener {

    final SiteButtonPanel panel;

    SaveSiteListener(SiteButtonPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            SiteButtonPanel.getController(panel).commit();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(SiteButtonPanel.getController(panel), ex.getMessage());
        }
    }
}
