package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that forwards every action event to its dialog's cancel method, whatever the
 * command.
 */
class DialogCancelListener implements ActionListener {
	final DialogWindow dialog;

	DialogCancelListener(DialogWindow dialog) {
		this.dialog = dialog;
	}// constructor

	public void actionPerformed(ActionEvent event) {
		dialog.cancel();
	}// actionPerformed

}// DialogCancelListener
