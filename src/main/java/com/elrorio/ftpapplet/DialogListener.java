package com.elrorio.ftpapplet;

/**
 * Callbacks for a dialog being shown, hidden or closed; each receives that dialog.
 */
public interface DialogListener {

	public void onShow(DialogWindow dialog);

	public void onHide(DialogWindow dialog);

	public void onClose(DialogWindow dialog);

}// DialogListener
