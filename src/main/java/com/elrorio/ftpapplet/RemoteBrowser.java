package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class RemoteBrowser extends ConfiguredButton implements ChangeListener {

	public RemoteBrowser(ActionListener listener, AppSettings settings, String title) {
		super(listener, settings, title);
	}

	public void onChange() {
		settings.showConnectDialog();
	}
}
