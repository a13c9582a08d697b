package com.elrorio.ftpapplet;

/**
 * Told by the site tree when its root is selected.
 */
public interface RootSelectionHandler {

    void disableControls();
}
