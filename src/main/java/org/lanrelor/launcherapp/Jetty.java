package org.lanrelor.launcherapp;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Embedded Jetty serving the expanded web application at "/".
 */
public class Jetty {

	/**
	 * Built in the constructor, so the connector's host and port are fixed before start() binds
	 * them.
	 */
	private Server server;
	private ServerConnector connector;

	public Jetty(File webDir, String host, int port) {
		server = new Server();
		connector = new ServerConnector(server);
		connector.setHost(host);
		connector.setPort(port);
		server.addConnector(connector);

		WebAppContext context = new WebAppContext();
		context.setContextPath("/");
		// Jetty serves files from this folder and reads WEB-INF there when it starts, so the
		// archive must be expanded here before start().
		context.setResourceBase(webDir.getAbsolutePath());
		// A web application that fails to deploy makes start() throw, instead of a server that
		// answers every request with an error.
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
	}

	public void start() throws Exception {
		server.start();
	}

	public String getIPAddress() {
		// Gives the host as configured, not one resolved from the bound socket.
		return connector.getHost();
	}

	/**
	 * The port really bound, once started (port 0 asks for any free one).
	 */
	public int getPort() {
		// Jetty gives -1 here before the connector is opened.
		return connector.getLocalPort();
	}
}
