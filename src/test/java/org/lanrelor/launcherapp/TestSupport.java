package org.lanrelor.launcherapp;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Helpers shared by the tests: the site stand-in, a fresh user.home, finding and clicking
 * components, waiting on the event thread.
 */
public class TestSupport {

	/**
	 * Starts stubs/LauncherSite.java with the sample account and the given latest version, and
	 * sends this JVM's http://launcher.example requests to it through the standard proxy settings.
	 */
	public static Process startSite(String latestVersion) throws IOException {
		// Launches the source file directly with this JVM's java. Both paths are relative, so
		// tests run from the project root. Port "0" takes a free port.
		Process site = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/LauncherSite.java", "0", "stubs/accounts.txt", latestVersion).redirectErrorStream(true).start();
		// Blocks until the site prints its first line, "LauncherSite listening on port 41234". The
		// text after the last space, "41234", is the port.
		String line = new BufferedReader(new InputStreamReader(site.getInputStream(), "UTF-8")).readLine();
		// Applies to HTTP connections opened later in this JVM. Loopback addresses bypass the
		// proxy, so fetches from the local Jetty stay direct.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(' ') + 1));
		return site;
	}

	public static File newHome() throws IOException {
		File home = Files.createTempDirectory("launcherapp-home").toFile();
		// Utils reads user.home on every call, so later calls use this folder.
		System.setProperty("user.home", home.getPath());
		return home;
	}

	/**
	 * Depth-first, with the root included. Returns the first match in component order, or null
	 * when none matches.
	 */
	public static <T extends Component> T find(Component root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String labelTexts(Component root) {
		// Depth-first: each label's text followed by a newline.
		StringBuilder texts = new StringBuilder(root instanceof JLabel ? ((JLabel) root).getText() + "\n" : "");
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				texts.append(labelTexts(child));
			}
		}
		return texts.toString();
	}

	public static void dispatch(Component target, int... mouseEventIds) {
		for (int id : mouseEventIds) {
			// Delivered at once on the calling thread, at (10, 10) inside the target, with one
			// click and no modifiers.
			target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), 0, 10, 10, 1, false));
		}
	}

	/**
	 * Clicks as the mouse does (enter, press, release), later on the event thread, so a modal
	 * dialog it opens does not block the test.
	 */
	public static void click(final Component target) {
		// The enter event comes first because CustomBitmapButton ignores a release that happens
		// while the mouse is outside it.
		SwingUtilities.invokeLater(() -> dispatch(target, MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED,
				MouseEvent.MOUSE_RELEASED));
	}

	public static void onEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/**
	 * Waits up to 30 seconds for the condition, checked on the event thread.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		final boolean[] met = new boolean[1];
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			// An exception from the condition ends the wait at once with a failure, instead of
			// being retried.
			onEdt(() -> {
				try {
					met[0] = condition.call();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			if (met[0]) {
				return;
			}
		}
		fail("timed out waiting for " + what);
	}

	public static String fetch(String url) throws IOException {
		try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// An empty body throws NoSuchElementException.
			return scanner.useDelimiter("\\A").next();
		}
	}
}
