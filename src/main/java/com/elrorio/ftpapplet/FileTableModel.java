/*
 * Shows a Vector of FileItems as four columns, icon, name, size and modified date, computing each
 * cell from the row's item through valueOf. The nested HeaderListener, once given its table and
 * header renderer, sorts those same rows in place on a header click and fires a full data change
 * so the table redraws. Column names stay null until setColumnName fills them.
 */
package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

/**
 * Rows of FileItems: icon, name, size and date of each file.
 */
public class FileTableModel extends AbstractTableModel {

	private static final Class[] COLUMN_CLASSES = { Icon.class, FileItem.class, Long.class, Date.class };

	private final String[] columnNames = new String[COLUMN_CLASSES.length];
	private final HeaderListener headerListener = new HeaderListener();
	private Vector rows = new Vector();

	public HeaderListener getHeaderListener() {
		return headerListener;
	}

	public void setColumnName(String name, int column) {
		columnNames[column] = name;
	}

	public void setRows(Vector rows) {
		// Null becomes an empty list, so row counts and lookups always have a list to work on.
		this.rows = rows == null ? new Vector() : rows;
		fireTableDataChanged();
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return COLUMN_CLASSES.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Class getColumnClass(int column) {
		return COLUMN_CLASSES[column];
	}

	public Object getValueAt(int row, int column) {
		return valueOf((FileItem) rows.get(row), column);
	}

	private static Object valueOf(FileItem item, int column) {
		switch (column) {
			case 0:
				// Directory rows get the look and feel's folder icon; every other type gets the
				// file icon.
				return UIManager.getIcon(item.getType() == FileItem.TYPE_DIRECTORY ? "FileView.directoryIcon" : "FileView.fileIcon");
			case 1:
				// The item itself is the name cell, so the table shows its toString and sorting
				// compares items.
				return item;
			case 2:
				return item.getSize();
			default:
				return item.getModified();
		}
	}

	/**
	 * Sorts the rows by the column whose header is clicked, the other way round on a second click.
	 */
	class HeaderListener extends MouseAdapter {

		private JTable table;
		private HeaderRenderer renderer;

		void setTable(JTable table) {
			this.table = table;
		}

		void setRenderer(HeaderRenderer renderer) {
			this.renderer = renderer;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			int column = table.convertColumnIndexToModel(table.getTableHeader().columnAtPoint(e.getPoint()));
			// Column 0, the icon, and -1, a click outside every column, are not sorted.
			if (column < 1) {
				return;
			}
			// Values are compared as Comparable with nulls first: sizes null, 5 and 2 sort
			// ascending to null, 2, 5.
			Comparator<Object> order = Comparator.nullsFirst((a, b) -> ((Comparable) a).compareTo(b));
			Comparator<Object> byColumn = Comparator.comparing(row -> valueOf((FileItem) row, column), order);
			// When the renderer reports this column with the flag true, the rows sort in reverse,
			// otherwise ascending; the chosen direction is then recorded in the renderer.
			boolean ascending = !renderer.isSortedBy(column, true);
			// Sorts in place the Vector given to setRows, so its holder sees the new order too.
			Collections.sort(rows, ascending ? byColumn : byColumn.reversed());
			renderer.setSortColumn(column, ascending);
			table.getTableHeader().repaint();
			fireTableDataChanged();
		}
	}
}
