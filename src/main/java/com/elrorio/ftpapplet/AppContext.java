package com.elrorio.ftpapplet;

import java.net.URI;

/**
 * What the FTPS factories read: the settings of the session that connects, and the proxy (none when null).
 */
public class AppContext {

	public static AppSettings settings;
	public static URI proxy;
	public static char[] proxyPassword;
}
