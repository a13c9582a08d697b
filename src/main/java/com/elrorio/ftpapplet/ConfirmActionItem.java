package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ConfirmActionItem extends ConfiguredButton implements ChangeListener {
	boolean confirm = false;

	public ConfirmActionItem(ActionListener listener, AppSettings app, String title, boolean confirm) {
		super(listener, app, title);
		this.confirm = confirm;
	}// constructor

	public void onChange() {
		if (confirm) {
			settings.download();
		} else {
			settings.upload();
		}// if ..else
	}// onChange

}// ConfirmActionItem
