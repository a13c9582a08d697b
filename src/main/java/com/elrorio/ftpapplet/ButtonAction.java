package com.elrorio.ftpapplet;

/**
 * What a button runs when it is pressed (RunActionButton).
 */
public interface ButtonAction {

	void perform();
}
