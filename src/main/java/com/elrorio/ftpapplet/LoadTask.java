/*
 * Builds a panel's rows on a thread of its own and hands them to setRows: a parent row when there
 * is a directory, then its folders and files, or the file system roots when the directory is null.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

/**
 * Lists a panel's directory (or the roots, where it has none): parent row, folders, files.
 */
class LoadTask extends Thread {

	private final AppSettings settings;
	private final FileListPanel panel;

	LoadTask(AppSettings settings, FileListPanel panel) {
		this.settings = settings;
		this.panel = panel;
	}

	@Override
	public void run() {
		File directory = panel.getDirectory();
		// listFiles gives null for an unreadable path, leaving only the parent row.
		File[] files = directory == null ? File.listRoots() : directory.listFiles();
		Vector rows = new Vector();
		if (directory != null) {
			rows.add(new FileItem(FileListPanel.getParentLabel(), FileItem.TYPE_DIRECTORY, 0, 0));
		}
		if (files != null) {
			// false sorts before true, so folders come first, then names ignoring case.
			Arrays.sort(files, Comparator.comparing((File file) -> !file.isDirectory())
					.thenComparing(File::getName, String.CASE_INSENSITIVE_ORDER));
			for (File file : files) {
				if (file.isHidden() && !settings.isShowHiddenLocal()) {
					continue;
				}
				FileItem item = new FileItem(directory == null ? file.getPath() : file.getName(),
						file.isDirectory() ? FileItem.TYPE_DIRECTORY : FileItem.TYPE_FILE, rows.size(), 0);
				if (file.isFile()) {
					item.setSize(file.length());
				}
				item.setModified(new Date(file.lastModified()));
				rows.add(item);
			}
		}
		panel.setRows(rows);
	}
}
