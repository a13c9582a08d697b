package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

/**
 * The client as an applet: the desktop window's panels inside the applet, the start site from its parameters.
 */
public class FtpApplet extends JApplet implements ActionListener, ItemListener {

	final AppSettings settings = new AppSettings();
	final Hashtable params = new Hashtable();

	public void init() {
		for (String name : Connection.PARAMETERS) {
			String value = getParameter(name);
			if (value != null && value.length() > 0) {
				params.put(name, value);
			}
		}
		SwingUtilities.invokeLater(new AppletStarter(this));
	}

	public void start() {
		SwingUtilities.invokeLater(settings::start);
	}

	public void stop() {
		settings.stopTransfer();
		settings.shutdown();
	}

	public void destroy() {
		stop();
	}

	static void startApplet(FtpApplet applet) {
		new MainFrame2(applet);
		applet.validate();
	}

	public void actionPerformed(ActionEvent e) {
		((ChangeListener) e.getSource()).onChange();
	}

	public void itemStateChanged(ItemEvent e) {
		((ChangeListener) e.getSource()).onChange();
	}
}
