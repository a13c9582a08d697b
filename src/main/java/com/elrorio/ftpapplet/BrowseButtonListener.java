/*
 * Lets the user pick a file in a modal open dialog and writes its absolute path into the text
 * field that SiteSettingsPanel.getProxyField returns for the owning panel.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

class BrowseButtonListener implements ActionListener {

    final SiteSettingsPanel owner;

    BrowseButtonListener(SiteSettingsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {

        JFileChooser fileWindow = new JFileChooser();

        int selected =
                fileWindow.showOpenDialog(owner.getParent());

        // Cancel or an error leaves the field unchanged; only an approved choice is written.
        if (JFileChooser.APPROVE_OPTION == selected) {
            File f = fileWindow.getSelectedFile();

            target().setText(f.getAbsolutePath());
        }

    }

    JTextField target() {
        return SiteSettingsPanel.getProxyField(owner);
    }
}
