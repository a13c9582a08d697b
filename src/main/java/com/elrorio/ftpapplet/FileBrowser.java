package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

/**
 * The owner of a BrowserTree: its listeners hand it their actions and double clicks. Nothing in the program opens one.
 */
interface FileBrowser {

	void handleAction(ActionEvent event);

	void onDoubleClick(MouseEvent event);
}
