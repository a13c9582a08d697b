/*
 * Routes action events from the transfer panel's controls by comparing the event's action command
 * with three command strings decoded once when the class loads. One command clears the popup
 * menu's transfer queue, one completes the owner's current transfer, and one restarts the queue.
 * Any other command is ignored.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRouter implements ActionListener {
	final TransferPanel owner;

	/**
	 * The order matters, because actionPerformed picks its behaviour by the index of the matching
	 * string.
	 */
	private static final String[] commands = new String[]{decode(""), decode(""), decode("")};

	private ActionRouter(TransferPanel owner) {
		this.owner = owner;
	}

	ActionRouter(TransferPanel owner, ActionRouterMarker marker) {
		this(owner);
	}

	// XOR-decodes a stored string with this class's key
	private static String decode(String s) {
		// Each character is XORed with one of five keys chosen by its index modulo five, so the
		// key pattern repeats every five characters; the result is interned.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 95;
					break;
				case 1:
					key = 29;
					break;
				case 2:
					key = 7;
					break;
				case 3:
					key = 32;
					break;
				default:
					key = 6;
					break;
			}// switch
			chars[i] = (char) (chars[i] ^ key);
		}// for
		return (new String(chars).intern());
	}// decode

	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals(commands[2])) {
			TransferPanel.getTablePopupMenu(owner).getTransferQueue().clear(true);
		} else if (event.getActionCommand().equals(commands[1])) {
			owner.completeTransfer();
		} else if (event.getActionCommand().equals(commands[0])) {
			TransferPanel.getTablePopupMenu(owner).getTransferQueue().restart();
		}// if .. else
	}// actionPerformed
}// ActionRouter
