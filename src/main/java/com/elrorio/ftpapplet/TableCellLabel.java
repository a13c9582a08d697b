/*
 * Renders each cell of a CertificateDialog table as a centred label with a raised bevel, showing
 * the value's toString text or an empty string for null.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableCellRenderer;

public class TableCellLabel extends JLabel implements
        TableCellRenderer {

    final CertificateDialog owner;

    public TableCellLabel(CertificateDialog owner) {
        this.owner = owner;
        setHorizontalTextPosition(SwingConstants.CENTER);
        setBorder(new BevelBorder(BevelBorder.RAISED));
    }


    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        if (value != null) {
            setText(value.toString());
        } else {
            setText("");
        }
        setHorizontalAlignment(SwingConstants.CENTER);
        // The same label is returned for every cell, so its text is reset on each call; selection
        // and focus do not change how it looks.
        return this;
    }
}
