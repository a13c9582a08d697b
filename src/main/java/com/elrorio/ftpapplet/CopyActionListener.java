/*
 * Handles the log area's menu actions for a transfer panel by matching the action command against
 * two strings decoded once when the class loads. The first command empties the log area, and the
 * second copies the area's whole text to the system clipboard. Other commands are ignored.
 */
package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyActionListener implements ActionListener {
	final TransferPanel editor;

	private static final String[] commands = new String[]{decode(""), decode("")};

	private CopyActionListener(TransferPanel editor) {
		this.editor = editor;
	}// constructor

	/**
	 * The EmptyMarker argument only selects this package-visible constructor and is not stored.
	 */
	CopyActionListener(TransferPanel editor, EmptyMarker marker) {
		this(editor);
	}// constructor

	// XOR-decodes a stored string with this class's key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 92;
					break;
				case 1:
					key = 27;
					break;
				case 2:
					key = 112;
					break;
				case 3:
					key = 86;
					break;
				default:
					key = 50;
					break;
			}// switch
			chars[i] = (char) (chars[i] ^ key);
		}// for
		return (new String(chars).intern());
	}// decode

	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals(commands[0])) {
			editor.getLogArea().setText("");
			// After clearing, the document length is zero, so this puts the caret at the start,
			// which is also the end.
			editor.getLogArea().setCaretPosition(editor.getLogArea().getDocument().getLength());
		} else if (event.getActionCommand().equals(commands[1])) {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Clipboard systemClipboard = toolkit.getSystemClipboard();
			StringSelection stringSelection = new StringSelection(editor.getLogArea().getText());
			// No clipboard owner is passed, so nothing is told when another program replaces these
			// contents.
			systemClipboard.setContents(stringSelection, null);
		}
	}// actionPerformed
}// CopyActionListener
