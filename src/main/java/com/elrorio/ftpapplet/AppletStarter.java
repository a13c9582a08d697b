/*
 * Runnable that passes its stored applet to FtpApplet.startApplet when run.
 */
package com.elrorio.ftpapplet;

class AppletStarter implements Runnable {
	final FtpApplet applet;
	
	AppletStarter(FtpApplet applet) {
		this.applet = applet;
	}
	
	public void run() {
		FtpApplet.startApplet(applet);
	}
}
