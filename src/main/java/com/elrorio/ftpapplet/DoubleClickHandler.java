/*
 * Forwards the mouse event to the owning FileBrowser only when the click count is exactly two, so
 * single and triple clicks are ignored.
 */
package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickHandler extends MouseAdapter {

    final FileBrowser owner;

    DoubleClickHandler(FileBrowser owner) {
        this.owner = owner;
    }


    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2)
            owner.onDoubleClick(e);
    }
}
