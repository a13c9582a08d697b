package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Class to listen for delete events and will also handle enter events.
 *
 */
class FileTableKeyHandler extends KeyAdapter {
    
    final FileListPanel owner;
    
    FileTableKeyHandler(FileListPanel owner) {
        this.owner = owner;
    }

    /**
     * Invoked when a key is released.
     *
     * @param e the event to be processed
     */
    @Override
    public void keyReleased(KeyEvent e) {
        int key = e.getKeyCode();
        
        boolean bRun = key == KeyEvent.VK_DELETE;
        if (bRun) {
            boolean bFiles = RemoteFileListPanel.getSettings(owner).confirmDelete();
            if (bFiles) {
                RemoteFileListPanel.getSettings(owner).deleteSelected();
            }
        }
    }
    
    /**
     * Invoked when a key is pressed.
     *
     * @param e the event to be processed
     */
    @Override
    public void keyPressed(KeyEvent e) {
        int key = e.getKeyCode();
        boolean bRun = key == KeyEvent.VK_ENTER;
        if (bRun) {
            RemoteFileListPanel.onEnter(owner);
        }
    }
}
