package com.elrorio.ftpapplet;

import javax.swing.JPopupMenu;

/**
 * The popup of the transfer queue: it acts on the queue, and on the row it was opened on.
 */
public class TransferPopupMenu extends JPopupMenu {

	private final TransferPanel panel;
	private FileEntry2 entry;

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

	void setEntry(FileEntry2 entry) {
		this.entry = entry;
	}

	FileEntry2 getEntry() {
		return entry;
	}
}
