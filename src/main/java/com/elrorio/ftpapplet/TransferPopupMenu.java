package com.elrorio.ftpapplet;

import javax.swing.JPopupMenu;

/**
 * The popup of the transfer queue: it acts on the queue, and on the row it was opened on.
 */
public class TransferPopupMenu extends JPopupMenu {

	private final TransferPanel panel;
	private TransferEntry entry;

	TransferPopupMenu(TransferPanel panel) {
		this.panel = panel;
	}

	TransferPanel getServer() {
		return panel;
	}

	void cancel() {
		setVisible(false);
	}

	TransferTableModel getTransferQueue() {
		return TransferPanel.getTableModel(panel);
	}

	void setEntry(TransferEntry entry) {
		this.entry = entry;
	}

	TransferEntry getEntry() {
		return entry;
	}
}
