/*
 * Focus listener that selects all text in an EditField's text component, fetched through
 * EditField's static accessor, each time focus is gained.
 */
package com.elrorio.ftpapplet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SelectAllOnFocus extends FocusAdapter {
    final EditField textField;
    
    SelectAllOnFocus(EditField field) {
        textField = field;
    }
    
    @Override
    public void focusGained(FocusEvent event) {
        EditField.getTextComponent(textField).selectAll();
    }
}
