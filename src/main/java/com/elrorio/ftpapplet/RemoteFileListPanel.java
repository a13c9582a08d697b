/*
 * The remote file list: files dropped on the table or around it upload through the shared context,
 * and opening a row either enters that folder on the server or downloads. The static helpers
 * supply the column names, renderers and the Enter action.
 */
package com.elrorio.ftpapplet;

import java.awt.AWTEvent;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellRenderer;

/**
 * The remote file list: a FileListPanel whose rows the connection fills. A folder opens on the server, a file
 * downloads, and files dropped on it upload.
 */
public class RemoteFileListPanel extends FileListPanel {

	public RemoteFileListPanel(AppSettings settings, Properties resources) {
		super(settings, resources);
		TransferHandler drop = new FileDropHandler(settings) {
			@Override
			protected void performImport(JComponent component) {
				context.upload();
			}
		};
		getTable().setTransferHandler(drop);
		((JComponent) getTable().getParent().getParent()).setTransferHandler(drop);
	}

	@Override
	protected void openSelected(AWTEvent event) {
		int row = getTable().getSelectedRow();
		// Nothing happens when the table is disabled or no row is selected; column 1 holds the
		// FileItem.
		if (getTable().isEnabled() && row >= 0) {
			FileItem item = (FileItem) getTableModel().getValueAt(row, 1);
			if (item.getType() == FileItem.TYPE_DIRECTORY) {
				// The row's label is passed as the folder to open.
				getSettings(this).openRemoteDirectory(item.getLabel());
			} else {
				getSettings(this).download();
			}
		}
	}

	@Override
	protected void refreshSettings() {
		getSettings(this).activateRemoteList();
	}

	public void refreshLabels() {
		refreshTable();
	}

	static String getSizeColumnName(FileListPanel panel) {
		return getTypeColumnTitle(panel);
	}

	static TableCellRenderer getSizeRenderer(FileListPanel panel) {
		return getNavigator(panel);
	}

	/** These lists have no rights column. */
	static String getRightsColumnName(FileListPanel panel) {
		return null;
	}

	static TableCellRenderer getRightsRenderer(FileListPanel panel) {
		return null;
	}

	static void onEnter(FileListPanel panel) {
		// Enter opens the selection with no event, through the same openSelected path.
		openSelectedFor(panel, null);
	}
}
