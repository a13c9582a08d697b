package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmActionListener implements ActionListener {

    final ButtonPanel2 panel;

    ConfirmActionListener(ButtonPanel2 panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        ButtonPanel2.getController(panel).shutdown();
    }
}
