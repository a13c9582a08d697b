package com.elrorio.ftpapplet;

import java.util.Properties;

import javax.swing.table.TableCellRenderer;

/**
 * The remote file list: a FileListPanel whose rows the connection fills.
 */
public class ColumnLayoutDialog extends FileListPanel {

	public ColumnLayoutDialog(AppSettings settings, Properties resources) {
		super(settings, resources);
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
		openSelectedFor(panel, null);
	}
}
