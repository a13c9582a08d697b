/*
 * A JTable that widens past its viewport instead of shrinking columns, and picks size and rights
 * renderers by column identifier.
 */
package com.elrorio.ftpapplet;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

class FileTable extends JTable {
	final FileListPanel owner;

	FileTable(FileListPanel owner, TableModel dtm) {
		super(dtm);
		this.owner = owner;
	}// constructor

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// Fills the viewport only while auto-resize is on and the viewport is wider than the
		// table's preferred width; otherwise the table keeps that width and the scroll pane
		// scrolls sideways.
		return ((autoResizeMode != JTable.AUTO_RESIZE_OFF)
				&& (getParent() instanceof JViewport) && (((JViewport) (getParent())).getWidth() > getPreferredSize().width));
	}// getScrollableTracksViewportWidth

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// The identifier text is compared with the owner's size and rights column names; columns
		// with no identifier or another name keep the default renderer.
		TableColumn tableColumn = RemoteFileListPanel.getTable(owner).getColumnModel().getColumn(column);

		Object headerValue = tableColumn.getIdentifier();
		if (headerValue == null) {
			return (super.getCellRenderer(row, column));
		}
		if (headerValue.toString().equals(RemoteFileListPanel.getSizeColumnName(owner))) {
			return (RemoteFileListPanel.getSizeRenderer(owner));
		} else if (headerValue.toString().equals(RemoteFileListPanel.getRightsColumnName(owner))) {
			return (RemoteFileListPanel.getRightsRenderer(owner));
		} else {
			return (super.getCellRenderer(row, column));
		}
	}// getCellRenderer
}// FileTable
