package com.elrorio.ftpapplet;

import java.util.Hashtable;

/**
 * The start parameters of a session.
 */
public class Connection {

	private final Hashtable parameters;

	public Connection(Hashtable parameters) {
		this.parameters = parameters;
	}

	String getParameter(String key) {
		return (String) parameters.get(key);
	}
}
