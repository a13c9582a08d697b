package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Popup Menu Handler Class
 * <p/>
 * Extends MouseAdapter.
 */

class PopupMenuHandler extends MouseAdapter {

    final TransferPanel owner;

    /**
     * Class Constructor
     *
     * @param owner the TransferPanel owner
     */
    public PopupMenuHandler( TransferPanel owner ) {

        // ---- hold a reference to the owner
        this.owner = owner;
    }

    /**
     * Pops up the log context menu
     * when a context menu trigger is detected.
     *
     * @param e the mouse event
     */
    public void mouseReleased( MouseEvent e ) {

        if( e.isPopupTrigger() ) {
            TransferPanel.getLogPopupMenu( owner ).show(
                    e.getComponent(), e.getX(), e.getY() );
        }
    }
}
