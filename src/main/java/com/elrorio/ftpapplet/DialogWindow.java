package com.elrorio.ftpapplet;

/**
 * A dialog that its buttons close or cancel.
 */
public interface DialogWindow {

	void close();

	void cancel();
}
