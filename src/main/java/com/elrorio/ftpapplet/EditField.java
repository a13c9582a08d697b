package com.elrorio.ftpapplet;

import javax.swing.text.JTextComponent;

/**
 * A text field whose text is selected when it gets the focus. Nothing in the program makes one.
 */
class EditField {

	private final JTextComponent textComponent;

	EditField(JTextComponent textComponent) {
		this.textComponent = textComponent;
		textComponent.addFocusListener(new SelectAllOnFocus(this));
	}

	static JTextComponent getTextComponent(EditField field) {
		return field.textComponent;
	}
}
