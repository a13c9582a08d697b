package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The transfer queue: per row the percent done of its file, of the whole queue, and the entry.
 */
public class TransferTableModel extends AbstractTableModel {

	private final Vector<FileEntry2> entries = new Vector<>();
	private final Vector<Integer> percents = new Vector<>();
	private int current;

	TransferTableModel(TransferPanel panel) {
	}

	void clearRows() {
		entries.clear();
		percents.clear();
		current = 0;
		fireTableDataChanged();
	}

	void addTransfer(FileEntry2 entry) {
		entries.add(entry);
		percents.add(0);
		fireTableRowsInserted(entries.size() - 1, entries.size() - 1);
	}

	void reloadRows() {
		fireTableDataChanged();
	}

	void completeTransfer() {
		setPercent(100);
		current++;
	}

	void updateFileProgress(long totalBytes, long bytes, int percent, File file, int count) {
		setPercent(percent);
	}

	void updateRemoteProgress(long totalBytes, long bytes, int percent, FileEntry entry, int count) {
		setPercent(percent);
	}

	private void setPercent(int percent) {
		if (current < percents.size()) {
			percents.set(current, percent);
			fireTableDataChanged();
		}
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
			return percents.get(row);
		}
		if (column == 1) {
			int sum = 0;
			for (int percent : percents) {
				sum += percent;
			}
			return sum / percents.size();
		}
		return entries.get(row);
	}
}
