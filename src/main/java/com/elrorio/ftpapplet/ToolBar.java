/*
 * A BasePanel that builds its components as soon as it is made.
 */
package com.elrorio.ftpapplet;

public class ToolBar extends BasePanel {

	public ToolBar(AppSettings appSettings) {
		super(appSettings);
		initComponents();
	}
}
