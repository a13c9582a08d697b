/*
 * Button that registers itself with the application settings when it is built and, on change, asks
 * those settings to stop the current transfer.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ActionButton extends ConfiguredButton implements ChangeListener {

	public ActionButton(ActionListener listener, AppSettings app, String title) {
		super(listener, app, title);
		app.registerButton(this);
	}// constructor

	public void onChange() {
		settings.stopTransfer();
	}// onChange

}// ActionButton
