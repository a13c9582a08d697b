/*
 * A configured button whose onChange asks the shared settings to show the connect dialog.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ConnectDialogButton extends ConfiguredButton implements ChangeListener {

	public ConnectDialogButton(ActionListener listener, AppSettings settings, String title) {
		super(listener, settings, title);
	}

	public void onChange() {
		settings.showConnectDialog();
	}
}
