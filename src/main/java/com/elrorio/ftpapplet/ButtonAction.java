package com.elrorio.ftpapplet;

/**
 * What a button runs when it is pressed (ActionButton2).
 */
public interface ButtonAction {

	void perform();
}
