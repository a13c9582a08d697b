package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The transfer queue: per row the percent done of its file, of the whole queue, and the entry.
 */
public class TransferTableModel extends AbstractTableModel {

	private final TransferPanel panel;
	private final Vector<TransferEntry> entries = new Vector<>();

	TransferTableModel(TransferPanel panel) {
		this.panel = panel;
	}

	void clearRows() {
		SwingUtilities.invokeLater(() -> {
			entries.clear();
			fireTableDataChanged();
		});
	}

	void addTransfer(TransferEntry entry) {
		SwingUtilities.invokeLater(() -> {
			entries.add(entry);
			fireTableRowsInserted(entries.size() - 1, entries.size() - 1);
		});
	}

	void reloadRows() {
		SwingUtilities.invokeLater(this::fireTableDataChanged);
	}

	/** Cancels the transfer of the row that the popup was opened on. */
	void completeTransfer() {
		TransferEntry entry = TransferPanel.getTablePopupMenu(panel).getEntry();
		if (entry != null) {
			entry.cancel();
		}
	}

	/** The popup's clear: true stops the transfers too. */
	void clear(boolean stop) {
		if (stop) {
			panel.appSettings.stopTransfer();
		}
		clearRows();
	}

	/** Runs again the transfers whose rows are not done. */
	void restart() {
		for (TransferEntry entry : new Vector<>(entries)) {
			if (entry.percent < 100) {
				entry.activate();
			}
		}
	}

	void updateFileProgress(long totalBytes, long bytes, int percent, File file, int count) {
		setPercent(file, percent);
	}

	void updateRemoteProgress(long totalBytes, long bytes, int percent, FileEntry entry, int count) {
		setPercent(entry, percent);
	}

	// the latest row of the item: a run again adds a row of its own
	private void setPercent(Object item, int percent) {
		SwingUtilities.invokeLater(() -> {
			for (int row = entries.size() - 1; row >= 0; row--) {
				if (entries.get(row).item.equals(item)) {
					entries.get(row).percent = percent;
					fireTableDataChanged();
					return;
				}
			}
		});
	}

	TransferEntry getEntryAt(int row) {
		return entries.get(row);
	}

	public int getRowCount() {
		return entries.size();
	}

	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int column) {
		return null;
	}

	public Object getValueAt(int row, int column) {
		if (column == 0) {
			return entries.get(row).percent;
		}
		if (column == 1) {
			int sum = 0;
			for (TransferEntry entry : entries) {
				sum += entry.percent;
			}
			return sum / entries.size();
		}
		return entries.get(row);
	}
}
