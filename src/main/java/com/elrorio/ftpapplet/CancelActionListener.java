package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {

    final ButtonPanel2 panel;

    CancelActionListener(ButtonPanel2 panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        ButtonPanel2.getController(panel).dispose();
    }
}
