/*
 * Builds a modal dialog listing a certificate's fields in a one-column table inside a JOptionPane
 * whose three option buttons are accept, store and reject. Each button's listener calls back into
 * the dialog: close and cancel set the pane's value, and closeDialog hands that value to
 * AppSettings.setCertificateDecision before disposing of the window. getChoice exposes the pane to
 * the listeners that need its value.
 */
package com.elrorio.ftpapplet;

import java.security.cert.X509Certificate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Shows a server certificate and takes the decision: accept for this connection (close), accept and store it with
 * the site, or reject (cancel, or closing the window).
 */
public class CertificateDialog extends JDialog implements DialogWindow {

	private final AppSettings settings;
	private final JOptionPane choice;

	public CertificateDialog(AppSettings settings, X509Certificate certificate, MainFrame owner) {
		super(owner, true);
		this.settings = settings;
		CertificateInfo info = new CertificateInfo(certificate);
		// One row per certificate field in this fixed order, under a single column with an empty
		// header.
		JTable table = new JTable(new Object[][] { { info.getSubject() }, { info.getIssuer() }, { info.getSerialNumber() },
				{ info.getVersion() }, { info.getNotBefore() }, { info.getNotAfter() }, { info.getAlgorithm() },
				{ info.getFormat() } }, new Object[] { "" });
		table.setDefaultRenderer(Object.class, new TableCellLabel(this));
		JButton accept = new JButton();
		accept.addActionListener(new DialogCloseListener(this));
		JButton store = new JButton();
		store.addActionListener(new StoreCertificateListener(this));
		JButton reject = new JButton();
		reject.addActionListener(new DialogCancelListener(this));
		// The custom buttons replace the pane's standard options, so its value comes from what
		// close, cancel or other callers set through getChoice.
		choice = new JOptionPane(new JScrollPane(table), JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
				new Object[] { accept, store, reject });
		setContentPane(choice);
		pack();
	}

	public void close() {
		// Close records 1 and cancel records 0 before the shared closing step reads the value
		// back.
		choice.setValue(1);
		closeDialog(this);
	}

	public void cancel() {
		choice.setValue(0);
		closeDialog(this);
	}

	static JOptionPane getChoice(CertificateDialog dialog) {
		return dialog.choice;
	}

	static void closeDialog(CertificateDialog dialog) {
		// The cast needs an Integer value already set on the pane; calling this before one is set
		// fails.
		AppSettings.setCertificateDecision(dialog.settings, (Integer) dialog.choice.getValue());
		dialog.dispose();
	}
}
