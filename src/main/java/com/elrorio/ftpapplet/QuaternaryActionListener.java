package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class QuaternaryActionListener implements ActionListener {

    final ButtonPanel2 panel;

    QuaternaryActionListener(ButtonPanel2 panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            ButtonPanel2.getController(panel).commit();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(ButtonPanel2.getController(panel), ex.getMessage());
        }
    }
}
