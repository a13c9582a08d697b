/*
 * Toolbar icon button whose onChange dispatches on the action code given at construction. Codes 0
 * to 8 map to transfer, hidden toggle, selection mode toggle, refresh, refresh mode toggle, stop,
 * make directory, connect and disconnect. Actions that depend on the side ask the owner on each
 * call whether it is the local side, then call the local or remote variant on the owner's
 * settings. The other actions call the settings directly.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

class ToolbarButton extends JButton implements ChangeListener {
	private int actionCode = 0;
	final ToolbarOwner owner;

	public ToolbarButton(ToolbarOwner owner, ActionListener listener, int actionCode, ImageIcon icon, String title) {
		super(icon);
		this.owner = owner;
		this.actionCode = actionCode;
		addActionListener(listener);
		setToolTipText(title);
	}// constructor

	public void onChange() {
		switch (actionCode) {
			case 0:
				transfer();
				break;
			case 1:
				ToggleHiddenVisibility();
				break;
			case 2:
				ToggleSelectionMode();
				break;
			case 3:
				refresh();
				break;
			case 4:
				ToggleRefreshMode();
				break;
			case 5:
				stopTransfer();
				break;
			case 6:
				makeDirectory();
				break;
			case 7:
				connect();
				break;
			case 8:
				disconnect();
				break;
			default:
				// Codes outside 0 to 8 are not checked at construction and only fail here, when
				// the button is triggered.
				throw new IllegalArgumentException();
		}// switch
	}// onChange

	private void transfer() {
		// On the local side a transfer is an upload; on the remote side it is a download.
		if (ToolbarOwner.isLocal(owner)) {
			ToolbarOwner.getApp(owner).upload();
		} else {
			ToolbarOwner.getApp(owner).download();
		}// if ..else
	}// transfer

	private void refresh() {
		if (ToolbarOwner.isLocal(owner)) {
			ToolbarOwner.getApp(owner).refreshLocal();
		} else {
			ToolbarOwner.getApp(owner).refreshRemote();
		}// if ..else
	}// refresh

	private void ToggleHiddenVisibility() {
		if (ToolbarOwner.isLocal(owner)) {
			ToolbarOwner.getApp(owner).toggleHiddenLocal();
		} else {
			ToolbarOwner.getApp(owner).toggleHiddenRemote();
		}// if ..else
	}// ToggleHiddenVisibility


	private void ToggleRefreshMode() {
		if (ToolbarOwner.isLocal(owner)) {
			ToolbarOwner.getApp(owner).toggleRefreshModeLocal();
		} else {
			ToolbarOwner.getApp(owner).toggleRefreshModeRemote();
		}// if ..else
	}// ToggleRefreshMode

	private void ToggleSelectionMode() {
		if (ToolbarOwner.isLocal(owner)) {
			ToolbarOwner.getApp(owner).toggleSelectionModeLocal();
		} else {
			ToolbarOwner.getApp(owner).toggleSelectionModeRemote();
		}// if ..else
	}// ToggleSelectionMode

	private void makeDirectory() {
		ToolbarOwner.getApp(owner).makeDirectory();
	}// makeDirectory

	private void stopTransfer() {
		ToolbarOwner.getApp(owner).stopTransfer();
	}// stopTransfer


	private void connect() {
		ToolbarOwner.getApp(owner).connect();
	}// connect

	private void disconnect() {
		ToolbarOwner.getApp(owner).disconnect();
	}// disconnect

}// ToolbarButton
