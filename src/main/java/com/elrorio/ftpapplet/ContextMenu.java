/*
 * A popup for a file list whose items all report to the menu itself, which turns each click into a
 * call on the shared settings. The remote flag picks both the items and the direction: transfer
 * downloads and refresh reloads the remote side when it is set, upload and local refresh
 * otherwise. Enabled states are read from the settings every time the menu is shown.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The popup of a file list: transfer and refresh; on the remote list also make a directory, rename and delete.
 * The transfer, rename and delete items are enabled as the list's selection left them.
 */
public class ContextMenu extends JPopupMenu implements ActionListener {

	private final AppSettings settings;
	private final boolean remote;
	private final JMenuItem transfer = new JMenuItem();
	private final JMenuItem refresh = new JMenuItem();
	private final JMenuItem makeDirectory = new JMenuItem();
	private final JMenuItem rename = new JMenuItem();
	private final JMenuItem delete = new JMenuItem();
	private final JMenuItem[] items;

	public ContextMenu(String title, Properties labels, AppSettings settings, boolean remote) {
		super(title);
		this.settings = settings;
		this.remote = remote;
		// Local menus hold only transfer and refresh, so make directory, rename and delete can
		// only fire from remote ones.
		items = remote ? new JMenuItem[] { transfer, refresh, makeDirectory, rename, delete }
				: new JMenuItem[] { transfer, refresh };
		for (JMenuItem item : items) {
			settings.applyFont(item);
			item.addActionListener(this);
			add(item);
		}
	}

	/**
	 * Only reapplies the settings' font to each item in the menu; no text is changed.
	 */
	public void refreshLabels() {
		for (JMenuItem item : items) {
			settings.applyFont(item);
		}
	}

	@Override
	public void show(Component invoker, int x, int y) {
		transfer.setEnabled(settings.isTransferEnabled());
		rename.setEnabled(settings.isRenameEnabled());
		delete.setEnabled(settings.isDeleteEnabled());
		super.show(invoker, x, y);
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == transfer && remote) {
			settings.download();
		} else if (source == transfer) {
			settings.upload();
		} else if (source == refresh && remote) {
			settings.refreshRemote();
		} else if (source == refresh) {
			settings.refreshLocal();
		} else if (source == makeDirectory) {
			settings.makeDirectory();
		} else if (source == rename) {
			settings.rename();
		} else if (settings.confirmDelete()) {
			settings.deleteSelected();
		}
	}
}
