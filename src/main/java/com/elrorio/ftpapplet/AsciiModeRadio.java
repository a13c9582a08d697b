/*
 * A radio button that, when onChange is called, stores its selected state in the settings as ASCII
 * mode.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class AsciiModeRadio extends JRadioButton implements ChangeListener {

	private final AppSettings settings;

	public AsciiModeRadio(ItemListener listener, AppSettings settings, ButtonGroup group) {
		this.settings = settings;
		addItemListener(listener);
	}

	public void onChange() {
		settings.setAsciiMode(isSelected());
	}
}
