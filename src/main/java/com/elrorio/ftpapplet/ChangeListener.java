package com.elrorio.ftpapplet;

/**
 * Interface to listen for changes.
 *
 */
public interface ChangeListener {
	
    /**
     * Hook called when a change occurs.
     */
    public abstract void onChange();
}
