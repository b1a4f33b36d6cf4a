package com.fenreren.ootools;

import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.frame.XDesktop;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

/**
 * Connects to an office running on this machine, through UNO.
 */
public class Connector {

	/**
	 * Starts a local office (the one found beside the UNO classes) and connects to its desktop.
	 * @param visible <code>false</code> to start it headless, without any window.
	 * @return the connection to the office's desktop.
	 * @throws ConnectorException if no office could be started or reached.
	 */
	public static ConnectionHandler connectLocal(boolean visible) throws ConnectorException {
		// Both sets share the last four options; only the headless set adds --headless and
		// --invisible, so no window opens.
		String[] options = visible ? new String[] { "--nologo", "--nodefault", "--norestore", "--nolockcheck" }
				: new String[] { "--headless", "--invisible", "--nologo", "--nodefault", "--norestore", "--nolockcheck" };
		try {
			XComponentContext context = Bootstrap.bootstrap(options);
			// The Desktop is created in the bootstrapped office's own context; it is what close()
			// later terminates.
			Object desktop = context.getServiceManager().createInstanceWithContext("com.sun.star.frame.Desktop", context);
			return new ConnectionHandler(desktop, null);
		} catch (Throwable e) {
			// A broken installation fails with an Error (e.g. UnsatisfiedLinkError), not only with
			// an exception.
			throw new ConnectorException(e);
		}
	}

	/**
	 * Ends the office the connection was made to.
	 */
	public static void close(ConnectionHandler handler) {
		// This ends the office process itself, not only this connection.
		XDesktop desktop = UnoRuntime.queryInterface(XDesktop.class, handler.getDesktop());
		desktop.terminate();
	}
}
