package com.elrorio.ftpapplet;

/**
 * The client's controller, settings store and applet context in one.
 */
public class AppSettings {

	public static int controlFlag;
}
