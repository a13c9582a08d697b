/*
 * Labels the button with the look-and-feel's OK text, so it matches the Swing option panes.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.UIManager;

class OkButton extends ConfiguredButton {

	OkButton(ActionListener listener, KeyListener keys, AppSettings settings) {
		super(listener, keys, settings, UIManager.getString("OptionPane.okButtonText"));
	}
}
