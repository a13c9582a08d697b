/*
 * Routes a window-closing request to the dialog's close method, just as DialogCloseListener does
 * for its action.
 */
package com.elrorio.ftpapplet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {
	final DialogWindow dialog;

	WindowCloseAdapter(DialogWindow dialog) {
		this.dialog = dialog;
	}// constructor

	@Override
	public void windowClosing(WindowEvent e) {
		dialog.close();
	}// windowClosing

}// WindowCloseAdapter
