/*
 * Runs FtpApplet as a desktop program in a JFrame, serving as both its stub and its context. main
 * turns each name=value argument into a parameter, sets the stub before init so the applet's
 * getParameter calls reach that table, then calls init and start before showing the frame. On
 * closing, the window listener calls stop and destroy before the frame's exit-on-close ends the
 * process. Documents asked to be shown are only printed to standard output as status text.
 */
package com.elrorio.ftpapplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JFrame;

/**
 * An example host for FtpApplet, as Java 17 has no applet viewer: its parameters are the name=value arguments.
 */
public class AppletHost extends WindowAdapter implements AppletStub, AppletContext {

	private final Hashtable<String, String> parameters = new Hashtable<>();
	private final Hashtable<String, InputStream> streams = new Hashtable<>();
	private final FtpApplet applet = new FtpApplet();

	public static void main(String[] args) {
		AppletHost host = new AppletHost();
		for (String arg : args) {
			// Splits at the first '=': password=a=b gives key password and value a=b; a repeated
			// name keeps its last value, and an argument without '=' makes substring throw.
			host.parameters.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		}
		// The stub must be in place before init, since init reads its parameters through it.
		host.applet.setStub(host);
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.addWindowListener(host);
		frame.add(host.applet);
		frame.setSize(900, 600);
		host.applet.init();
		host.applet.start();
		frame.setVisible(true);
	}

	public void windowClosing(WindowEvent e) {
		applet.stop();
		applet.destroy();
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return getCodeBase();
	}

	public URL getCodeBase() {
		// The location the host class was loaded from, a jar or class directory; getDocumentBase
		// returns the same.
		return AppletHost.class.getProtectionDomain().getCodeSource().getLocation();
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		// Matches only against a "name" argument; without one, parameters.get gives null, equals
		// is false and the result is null.
		return name.equals(parameters.get("name")) ? applet : null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singleton(applet));
	}

	public void showDocument(URL url) {
		showDocument(url, null);
	}

	public void showDocument(URL url, String target) {
		// The target is ignored; the address only becomes a status line.
		showStatus(url.toString());
	}

	public void showStatus(String status) {
		System.out.println(status);
	}

	public void setStream(String key, InputStream stream) {
		// Hashtable refuses null keys and values, so a null stream throws NullPointerException.
		streams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return streams.get(key);
	}

	public Iterator<String> getStreamKeys() {
		return streams.keySet().iterator();
	}
}
