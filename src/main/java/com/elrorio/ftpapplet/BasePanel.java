/*
 * Holds the shared settings for subclasses; the background colour is set only once initComponents
 * is called.
 */
package com.elrorio.ftpapplet;

import javax.swing.JPanel;

/**
 * A panel in the settings' colours.
 */
public class BasePanel extends JPanel {

	protected final AppSettings appSettings;

	public BasePanel(AppSettings appSettings) {
		this.appSettings = appSettings;
	}

	protected void initComponents() {
		setBackground(appSettings.getBackgroundColor());
	}
}
