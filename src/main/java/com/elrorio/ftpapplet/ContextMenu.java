package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The popup of the local file list: upload, refresh, make a directory, delete.
 */
public class ContextMenu extends JPopupMenu implements ActionListener {

	private final AppSettings settings;
	private final JMenuItem transfer = new JMenuItem();
	private final JMenuItem refresh = new JMenuItem();
	private final JMenuItem makeDirectory = new JMenuItem();
	private final JMenuItem delete = new JMenuItem();

	public ContextMenu(String title, Properties labels, AppSettings settings, boolean remote) {
		super(title);
		this.settings = settings;
		for (JMenuItem item : new JMenuItem[] { transfer, refresh, makeDirectory, delete }) {
			settings.applyFont(item);
			item.addActionListener(this);
			add(item);
		}
	}

	public void refreshLabels() {
		for (JMenuItem item : new JMenuItem[] { transfer, refresh, makeDirectory, delete }) {
			settings.applyFont(item);
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == transfer) {
			settings.upload();
		} else if (source == refresh) {
			settings.refreshLocal();
		} else if (source == makeDirectory) {
			settings.makeDirectory();
		} else if (settings.confirmDelete()) {
			settings.deleteSelected();
		}
	}
}
