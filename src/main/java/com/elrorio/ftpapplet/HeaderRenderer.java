/*
 * Draws every header cell of a table with one shared label, adding the look-and-feel's ascending
 * or descending sort icon to the column recorded by setSortColumn. isSortedBy lets callers compare
 * a column and direction with the recorded pair.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * A column header that marks the column the rows are sorted by.
 */
public class HeaderRenderer extends JLabel implements TableCellRenderer {

	/**
	 * Model column index; -1 matches no column, so no icon shows until setSortColumn is called.
	 */
	private int sortColumn = -1;
	private boolean ascending;

	public HeaderRenderer(AppSettings settings) {
		setHorizontalAlignment(SwingConstants.CENTER);
		setHorizontalTextPosition(SwingConstants.LEADING);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setBackground(settings.getBackgroundColor());
		setForeground(settings.getForegroundColor());
	}

	void setSortColumn(int column, boolean ascending) {
		sortColumn = column;
		this.ascending = ascending;
	}

	boolean isSortedBy(int column, boolean ascending) {
		return sortColumn == column && this.ascending == ascending;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setText(value == null ? "" : value.toString());
		setFont(table.getTableHeader().getFont());
		// Compared as a model index, so the icon stays on the sorted data column after the user
		// drags columns around.
		boolean sorted = table.convertColumnIndexToModel(column) == sortColumn;
		// The icon is cleared for unsorted columns because this one label paints every header
		// cell.
		setIcon(sorted ? UIManager.getIcon(ascending ? "Table.ascendingSortIcon" : "Table.descendingSortIcon") : null);
		return this;
	}
}
