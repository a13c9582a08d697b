/*
 * On change, shuts the application settings down, hides and disposes the top-level JFrame, then
 * exits the JVM. When the top-level container is not a JFrame, it does nothing.
 */
package com.elrorio.ftpapplet;

import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

public class CloseAppButton extends ConfiguredButton implements ChangeListener {

	public CloseAppButton(ActionListener listener, AppSettings app, String title) {
		super(listener, app, title);
	}// constructor

	public void onChange() {
		Container c = settings.getTopLevelContainer();

		if (!(c instanceof JFrame)) {
			return;
		}

		settings.shutdown();

		JFrame frame = (JFrame) c;
		frame.setVisible(false);
		frame.dispose();
		System.exit(0);
	}// onChange

}// CloseAppButton
