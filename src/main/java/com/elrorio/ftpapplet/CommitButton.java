/*
 * Icon button that handles its own clicks: it asks the path field's settings to commit the remote
 * path when the field is in path mode, and the local path otherwise.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class CommitButton extends JButton implements ActionListener {
	private PathField field;

	public CommitButton(PathField field, ImageIcon icon, ImageIcon iconShowed) {
		setIcon(icon);
		this.field = field;
		super.addActionListener(this);
	}// constructor

	public void actionPerformed(ActionEvent event) {
		if (field.isPathMode()) {
			field.app.commitRemotePath();
		} else {
			field.app.commitLocalPath();
		}// if ..else
	}// actionPerformed

}// CommitButton
