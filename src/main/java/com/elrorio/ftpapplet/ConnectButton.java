/*
 * A configured button whose onChange starts a connection through the shared settings.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ConnectButton extends ConfiguredButton implements ChangeListener {

	public ConnectButton(ActionListener listener, AppSettings settings, String title) {
		super(listener, settings, title);
	}

	public void onChange() {
		settings.connect();
	}
}
