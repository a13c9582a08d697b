package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JMenuBar;

/**
 * The menu bar: connect (the site manager), download, upload and exit.
 */
public class AppMenuBar extends JMenuBar {

	public AppMenuBar(AppSettings settings, Properties resources) {
		ActionListener listener = e -> ((ChangeListener) e.getSource()).onChange();
		add(new MainMenuAction(listener, settings, null));
		add(new TransferMenuItem(listener, settings, null, true));
		add(new TransferMenuItem(listener, settings, null, false));
		add(new CloseAppButton(listener, settings, null));
	}

	/** Its items have no labels of their own to reload. */
	public void refreshMenus() {
	}
}
