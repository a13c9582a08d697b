/*
 * A configured button that registers itself with the settings when built, and disconnects through
 * those settings on each change.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class DisconnectButton extends ConfiguredButton implements ChangeListener {

	public DisconnectButton(ActionListener listener, AppSettings settings, String title) {
		super(listener, settings, title);
		settings.setDisconnectButton(this);
	}

	public void onChange() {
		settings.disconnect();
	}
}
