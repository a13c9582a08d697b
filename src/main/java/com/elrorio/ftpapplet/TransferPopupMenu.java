package com.elrorio.ftpapplet;

import javax.swing.JPopupMenu;

/**
 * The popup of the transfer queue.
 */
public class TransferPopupMenu extends JPopupMenu {

	private final TransferPanel panel;

	TransferPopupMenu(TransferPanel panel) {
		this.panel = panel;
	}

	TransferPanel getServer() {
		return panel;
	}

	void cancel() {
		setVisible(false);
	}
}
