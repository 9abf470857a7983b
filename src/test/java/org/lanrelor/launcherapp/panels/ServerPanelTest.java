/*
 * Exercises ServerPanel's startup in a new user.home. The tests check that the web archive is
 * expanded, the log is written and the embedded server returns the application's page. They also
 * check that a broken web.xml produces a failure message and a disabled arrow, and that the open
 * arrow passes the server's address to the system opener. Readiness is detected by polling, on the
 * event thread, until the arrow is visible and custom-enabled.
 */
package org.lanrelor.launcherapp.panels;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.lanrelor.launcherapp.TestSupport.find;
import static org.lanrelor.launcherapp.TestSupport.labelTexts;
import static org.lanrelor.launcherapp.TestSupport.waitFor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.lanrelor.launcherapp.Jetty;
import org.lanrelor.launcherapp.TestSupport;
import org.lanrelor.launcherapp.Utils;
import org.lanrelor.launcherapp.ui.CustomBitmapButton;

public class ServerPanelTest {

	/**
	 * Text the bundled index page must contain.
	 */
	private static final String PAGE = "The application is running.";

	/**
	 * Builds a server screen in a new user.home and waits for its open arrow.
	 */
	private static ServerPanel startPanel() throws Exception {
		// A new home makes Utils.webDir and Utils.logDir point at empty folders, so every panel
		// starts from nothing.
		TestSupport.newHome();
		final ServerPanel[] panel = new ServerPanel[1];
		// Only construction happens on the event thread; the server keeps starting afterwards,
		// hence the wait for the arrow.
		TestSupport.onEdt(() -> panel[0] = new ServerPanel());
		final CustomBitmapButton arrow = find(panel[0], CustomBitmapButton.class);
		waitFor("the open arrow", () -> arrow.isVisible() && arrow.isCustomEnabled());
		return panel[0];
	}

	@Test
	public void serverStartUnpacksTheWebappWritesTheLogAndServesIt() throws Exception {
		ServerPanel panel = startPanel();
		assertTrue(new File(Utils.webDir(), "index.html").isFile());
		String log = new String(Files.readAllBytes(new File(Utils.logDir(), "log.txt").toPath()), "UTF-8");
		assertTrue(log, log.contains("Server Start"));

		// The Jetty field is private, so it is read by reflection to learn the port actually
		// bound.
		Field jettyField = ServerPanel.class.getDeclaredField("jetty");
		jettyField.setAccessible(true);
		Jetty jetty = (Jetty) jettyField.get(panel);
		assertTrue(TestSupport.fetch("http://127.0.0.1:" + jetty.getPort()).contains(PAGE));
	}

	@Test
	public void aServerThatFailsToStartIsReportedAndNotOffered() throws Exception {
		TestSupport.newHome();
		Utils.expandZip(ServerPanel.class.getResourceAsStream("/webapp.zip"), Utils.webDir());
		// A truncated web.xml makes deployment fail. Because Jetty sets
		// throwUnavailableOnStartupException, that failure is thrown from start() instead of
		// leaving a server that answers with errors.
		Files.write(new File(Utils.webDir(), "WEB-INF/web.xml").toPath(), "<web-app".getBytes("UTF-8"));
		final ServerPanel[] panel = new ServerPanel[1];
		TestSupport.onEdt(() -> panel[0] = new ServerPanel());
		waitFor("the failure message", () -> labelTexts(panel[0]).contains("The server could not start."));
		assertFalse(find(panel[0], CustomBitmapButton.class).isCustomEnabled());
	}

	@Test
	public void openArrowHandsTheServerAddressToTheOpener() throws Exception {
		ServerPanel panel = startPanel();
		// The file named by XDG_OPEN_RECORD is expected to receive the address given to the
		// opener. Deleting it first means a non-empty file can only come from this click.
		final File record = new File(System.getenv("XDG_OPEN_RECORD"));
		record.delete();
		TestSupport.click(find(panel, CustomBitmapButton.class));
		waitFor("the opener's record", () -> record.length() > 0);
		String url = new String(Files.readAllBytes(record.toPath()), "UTF-8").trim();
		// The address must be the loopback host with a numeric port, and fetching it must return
		// the page.
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+"));
		assertTrue(TestSupport.fetch(url).contains(PAGE));
	}

	@Test
	public void updateNoticeShowsOnlyForANewerVersion() throws Exception {
		// With the site publishing 2.0 the notice must appear; with 1.0, in the second part, it
		// must not.
		Process site = TestSupport.startSite("2.0");
		try {
			final ServerPanel panel = startPanel();
			waitFor("the update notice", () -> labelTexts(panel).contains("Attention: a new version"));
			assertTrue(labelTexts(panel).contains("Running: click the arrow"));
		} finally {
			site.destroy();
		}
		site = TestSupport.startSite("1.0");
		try {
			ServerPanel panel = startPanel();
			// The absence of the notice cannot be waited for, so a fixed second gives the version
			// check time to finish before looking.
			Thread.sleep(1000);
			assertFalse(labelTexts(panel).contains("Attention"));
		} finally {
			site.destroy();
		}
	}
}
