/*
 * A button whose onChange starts a download or an upload through the settings, as fixed by the
 * flag given at construction.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class TransferMenuItem extends ConfiguredButton implements ChangeListener {
	boolean download = false;

	public TransferMenuItem(ActionListener listener, AppSettings app, String title, boolean download) {
		super(listener, app, title);
		this.download = download;
	}// constructor

	public void onChange() {
		if (download) {
			settings.download();
		} else {
			settings.upload();
		}// if ..else
	}// onChange

}// TransferMenuItem
