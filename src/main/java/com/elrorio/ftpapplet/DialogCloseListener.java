package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that forwards every action event to its dialog's close method, whatever the
 * command.
 */
class DialogCloseListener implements ActionListener {
	final DialogWindow dialog;

	DialogCloseListener(DialogWindow dialog) {
		this.dialog = dialog;
	}// constructor

	public void actionPerformed(ActionEvent event) {
		dialog.close();
	}// actionPerformed

}// DialogCloseListener
