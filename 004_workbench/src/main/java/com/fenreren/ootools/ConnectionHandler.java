package com.fenreren.ootools;

import com.sun.star.connection.XConnection;

/**
 * Handles connection to the OpenOffice desktop
 * 
 */
public class ConnectionHandler {
	private Object desktop;
	private XConnection connection;

	public ConnectionHandler(Object desktop, XConnection connection) {
		this.desktop = desktop;
		this.connection = connection;
	}

	public boolean isRemote() {
		// A null connection marks a desktop reached inside the same process; any non-null
		// connection counts as remote.
		return connection != null;
	}

	/**
	 * @return object which can be queried as a Desktop
	 */
	public Object getDesktop() {
		return desktop;
	}

	/**
	 * @return the connection, or null if it is local to the process
	 */
	public XConnection getRemoteConnection() {
		return connection;
	}
}
