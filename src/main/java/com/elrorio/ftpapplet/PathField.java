/*
 * Text field holding a remote path when pathMode is set and a local directory path otherwise.
 * Construction registers the field with the settings as the matching path field and styles it with
 * the settings' colours and a rounded border. On change, the trimmed text is sent to the settings
 * as a remote directory string or as a local File.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.JTextField;

public class PathField extends JTextField implements ChangeListener, FocusListener {
	private boolean pathMode = false;
	protected AppSettings app = null;

	public PathField(AppSettings app, ActionListener listener, boolean pathMode) {
		// Twenty columns wide.
		super(0x14);
		this.app = app;
		this.pathMode = pathMode;
		addActionListener(listener);
		addFocusListener(this);

		if (pathMode) {
			app.setRemotePathField(this);
		} else {
			app.setLocalPathField(this);
		}

		setBackground(app.getFieldBackground());
		setForeground(app.getFieldForeground());
		setOpaque(false);
		RoundedBorder border = new RoundedBorder(this, null);
		setBorder(border);
	}// constructor

	public PathField(AppSettings app, ActionListener listener, int width, boolean pathMode) {
		super(width);
		this.app = app;
		this.pathMode = pathMode;
		addActionListener(listener);
		addFocusListener(this);

		if (pathMode) {
			app.setRemotePathField(this);
		} else {
			app.setLocalPathField(this);
		}

		setBackground(app.getFieldBackground());
		setForeground(app.getFieldForeground());
		setOpaque(false);
		RoundedBorder border = new RoundedBorder(this, null);
		setBorder(border);
	}// constructor

	public void onChange() {
		if (!pathMode) {
			File file = new File(getText());
			app.changeLocalDirectory(file);
		} else {
			app.changeRemoteDirectory(getText());
		}// if ..else
	}// onChange

	public void focusGained(FocusEvent e) {
		selectAll();
	}// focusGained

	public void focusLost(FocusEvent e) {
		// Clears the selection that focusGained made.
		select(0, 0);
	}// focusLost

	public boolean isPathMode() {
		return (pathMode);
	}// isPathMode

	@Override
	public void setText(String s) {
		// Stores the text with a leading space that getText trims off: setText("/tmp") stores "
		// /tmp" and getText returns "/tmp", so any leading or trailing spaces in a path are lost.
		super.setText(" " + s);
	}// setText(String)

	@Override
	public String getText() {
		return (super.getText().trim());
	}// getText
}// PathField
