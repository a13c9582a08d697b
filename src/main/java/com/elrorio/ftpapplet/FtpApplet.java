package com.elrorio.ftpapplet;

import java.util.Hashtable;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

/**
 * The client as an applet: the desktop window's panels inside the applet, the start site from its parameters.
 */
public class FtpApplet extends JApplet {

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

	static void startApplet(FtpApplet applet) {
		new MainFrame2(applet);
		applet.validate();
	}
}
