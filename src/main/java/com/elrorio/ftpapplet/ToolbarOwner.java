package com.elrorio.ftpapplet;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The toolbar under a file list: ToolbarButton codes 0-4, and on the remote side 5-8 too.
 */
public class ToolbarOwner extends JPanel {

	private static final ImageIcon ICON = new ImageIcon(ToolbarOwner.class.getResource("blank.png"));

	private final boolean local;
	private final AppSettings app;

	public ToolbarOwner(boolean local, AppSettings app) {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		this.local = local;
		this.app = app;
		setBackground(app.getBackgroundColor());
		ActionListener listener = e -> ((ChangeListener) e.getSource()).onChange();
		for (int code = 0; code < (local ? 5 : 9); code++) {
			add(new ToolbarButton(this, listener, code, ICON, null));
		}
	}

	/** Its buttons carry icons only: there is nothing to relabel. */
	public void refreshButtons() {
	}

	static boolean isLocal(ToolbarOwner owner) {
		return owner.local;
	}

	static AppSettings getApp(ToolbarOwner owner) {
		return owner.app;
	}
}
