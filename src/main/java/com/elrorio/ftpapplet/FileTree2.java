package com.elrorio.ftpapplet;

/**
 * Told by the site tree when its root is selected.
 */
public interface FileTree2 {

    void disableControls();
}
