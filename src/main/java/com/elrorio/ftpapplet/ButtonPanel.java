package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JPanel;

/**
 * The OK and Cancel buttons of a dialog, reporting to it.
 */
public class ButtonPanel extends JPanel {

	public ButtonPanel(AppSettings settings, ActionListener listener, KeyListener keys) {
		setBackground(settings.getBackgroundColor());
		add(new OkButton(listener, keys, settings));
		add(new CancelButton(listener, keys, settings));
	}
}
