/*
 * Handles mouse input on a TransferPanel's table. A popup trigger over a row selects that row
 * alone and shows the table popup menu for its entry. A double-click over a row selects it, hands
 * its entry to the popup menu and activates that entry.
 */
package com.elrorio.ftpapplet;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

class TableMouseHandler extends MouseAdapter {

    private final JTable table;

    final TransferPanel owner;

    public TableMouseHandler(TransferPanel owner, JTable table) {
        this.owner = owner;
        this.table = table;
    }

    public void mouseReleased(MouseEvent e) {

        boolean clicked = (e.getModifiers() & InputEvent.BUTTON3_MASK) ==
                InputEvent.BUTTON3_MASK;

        if (e.isPopupTrigger()) {

            int row = table.rowAtPoint(e.getPoint());
            int col = table.columnAtPoint(e.getPoint());

            // rowAtPoint and columnAtPoint return -1 outside the cells, so clicks on empty space
            // below the rows do nothing.
            if (row >= 0 && col >= 0) {

                // Clearing first leaves only the clicked row selected, so the menu refers to the
                // row under the pointer.
                table.clearSelection();

                table.setRowSelectionInterval(row, row);

                // show context menu for the FileEntry
                TransferPanel.getTablePopupMenu(owner).setEntry(
                        TransferPanel.getTableModel(owner).getEntryAt(row));

                TransferPanel.getTablePopupMenu(owner).show(
                        e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    public void mouseClicked(MouseEvent e) {


        if (e.getClickCount() == 2) {
            int row = table.rowAtPoint(e.getPoint());
            int col = table.columnAtPoint(e.getPoint());

            if (row >= 0 && col >= 0) {
                table.clearSelection();

                table.setRowSelectionInterval(row, row);

                TransferEntry fe = TransferPanel.getTableModel(owner).getEntryAt(row);

                TransferPanel.getTablePopupMenu(owner).setEntry(fe);

                fe.activate();
            }
        }

    }
}
