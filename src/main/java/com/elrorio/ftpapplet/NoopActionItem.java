package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/**
 * Configured button whose onChange does nothing, so its clicks reach only the listener passed to
 * the superclass.
 */
public class NoopActionItem extends ConfiguredButton implements ChangeListener {

	public NoopActionItem(ActionListener listener, AppSettings app, String title) {
		super(listener, app, title);
	}// constructor

	public void onChange() {}

}// NoopActionItem
