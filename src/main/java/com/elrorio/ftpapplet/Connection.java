/*
 * Wraps a table of start parameters keyed by the names in PARAMETERS and reads each entry as text.
 * Only host, port, user, password and remote directory come from the table; getServer and
 * getSitePassword repeat getHost and getPassword, and the other getters return fixed values.
 * setParameter with null removes the key, so an absent and a null parameter read the same.
 */
package com.elrorio.ftpapplet;

import java.util.Hashtable;

/**
 * The start parameters of a session. The applet's give the start site; its other fields keep their defaults.
 */
public class Connection {

	/** The applet parameters of the start site: host, port, user, password, remote directory. */
	static final String[] PARAMETERS = { "host", "port", "user", "password", "remotedir" };

	/**
	 * Kept by reference, not copied, so setParameter changes the caller's table too.
	 */
	private final Hashtable parameters;
	private String name;

	public Connection(Hashtable parameters) {
		this.parameters = parameters;
	}

	String getParameter(String key) {
		// The cast expects text; a non-String value under a key throws ClassCastException.
		return (String) parameters.get(key);
	}

	void setParameter(String key, String value) {
		// Hashtable cannot hold null values, so null clears the key instead of storing it.
		if (value == null) {
			parameters.remove(key);
		} else {
			parameters.put(key, value);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemoteDirectory() { return getParameter(PARAMETERS[4]); }
	public String getHost() { return getParameter(PARAMETERS[0]); }
	public String getServer() { return getHost(); }
	/**
	 * No port gives 21, "2121" gives 2121, and a non-numeric value throws NumberFormatException.
	 */
	public int getPort() { return getParameter(PARAMETERS[1]) == null ? 21 : Integer.parseInt(getParameter(PARAMETERS[1])); }
	public String getUsername() { return getParameter(PARAMETERS[2]); }
	public String getPassword() { return getParameter(PARAMETERS[3]); }
	public String getSitePassword() { return getPassword(); }
	public boolean isPassive() { return false; }
	public boolean isSecure() { return false; }
	public boolean hasDirectory() { return false; }
	public String getDirectory() { return null; }
	public String getProtocol() { return null; }
	public String getProxyHost() { return null; }
	public String getProxyUser() { return null; }
	public String getProxyPassword() { return null; }
	public boolean isUseProxy() { return false; }
	public boolean isVerbose() { return false; }
	public boolean isExpanded() { return false; }
	public String getRemark() { return null; }
	public int getTimeout() { return 0; }
	public int getRemotePort() { return 0; }
	public String getEncoding() { return null; }
	public String getAuthMode() { return null; }
	public String getLabel() { return null; }
	public String getAuthUsername() { return null; }
	public String getIcon() { return null; }
	public String getPassphrase() { return null; }
	public String getTitle() { return null; }
	public String getKeyPath() { return null; }
	public String getSubtitle() { return null; }
	public String getKeyFile() { return null; }
	public boolean isReadOnly() { return false; }
	public boolean isActive() { return false; }
	public boolean isHidden() { return false; }
	public boolean isLocked() { return false; }
	/**
	 * Builds a new SiteTreeNode on every call and returns the comment it starts with.
	 */
	public String getComment() { return new SiteTreeNode().getComment(); }
	public String getFolderSuffix() { return ""; }
	public boolean isEditable() { return true; }
}
