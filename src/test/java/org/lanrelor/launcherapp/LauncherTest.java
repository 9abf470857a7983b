/*
 * Drives the login through the real window. Before each test, Launcher.openWindow runs on the
 * event thread; each test then fills the e-mail and password fields, clicks the login button, and
 * reads the result either from the components shown or from the error dialog. One site process,
 * started for the whole class, answers the login and version requests through the proxy
 * properties, and user.home points at a new temporary folder. Each test closes the dialogs it
 * causes, so the next test starts with none showing.
 */
package org.lanrelor.launcherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.lanrelor.launcherapp.TestSupport.find;
import static org.lanrelor.launcherapp.TestSupport.onEdt;
import static org.lanrelor.launcherapp.TestSupport.waitFor;

import java.awt.Window;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lanrelor.launcherapp.panels.PPasswordField;
import org.lanrelor.launcherapp.panels.PTextField;
import org.lanrelor.launcherapp.panels.ServerPanel;
import org.lanrelor.launcherapp.ui.CustomBitmapButton;

/**
 * The login on the welcome screen, in the window the main class opens, against the site stand-in.
 */
public class LauncherTest {

	/**
	 * Shared by every test and destroyed after the last one.
	 */
	private static Process site;

	private JFrame frame;

	@BeforeClass
	public static void startSite() throws Exception {
		site = TestSupport.startSite("1.0");
		TestSupport.newHome();
	}

	@AfterClass
	public static void stopSite() {
		site.destroy();
	}

	@Before
	public void openWindow() throws Exception {
		onEdt(() -> frame = Launcher.openWindow());
	}

	@After
	public void closeWindow() throws Exception {
		onEdt(() -> frame.dispose());
	}

	/**
	 * The text is set and waited for on the event thread. The click is only queued, because it may
	 * open a modal dialog, and waiting for it would block the test.
	 */
	private void submit(String email, String password) throws Exception {
		onEdt(() -> {
			find(frame, PTextField.class).setText(email);
			find(frame, PPasswordField.class).setText(password);
		});
		TestSupport.click(find(frame, CustomBitmapButton.class));
	}

	/**
	 * Waits for the error dialog, closes it and returns its message.
	 */
	private String closeDialog() throws Exception {
		// A one-element array lets the lambda, which runs on the event thread, hand the dialog
		// back to the test thread.
		final JDialog[] dialog = new JDialog[1];
		waitFor("an error dialog", () -> {
			// Scans every window that is showing; if more than one dialog is showing, the last one
			// found is kept.
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					dialog[0] = (JDialog) window;
				}
			}
			return dialog[0] != null;
		});
		Object message = find(dialog[0], JOptionPane.class).getMessage();
		// The message is read before disposal. The test then polls until the dialog is gone, so a
		// later closeDialog cannot pick up the same dialog again.
		SwingUtilities.invokeLater(() -> dialog[0].dispose());
		waitFor("the dialog to close", () -> !dialog[0].isShowing());
		return (String) message;
	}

	@Test
	public void rightLoginOpensTheServerScreen() throws Exception {
		submit("user@example.org", "secret");
		waitFor("the server screen", () -> find(frame, ServerPanel.class) != null);
	}

	@Test
	public void theWindowStaysResponsiveWhileTheSiteIsSlow() throws Exception {
		// The proxy port is saved and then pointed at a socket that accepts a connection but never
		// replies, so the login request hangs.
		String sitePort = System.getProperty("http.proxyPort");
		// Port 0 asks for any free port, bound on loopback with a backlog of 1.
		try (ServerSocket silentSite = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(silentSite.getLocalPort()));
			submit("user@example.org", "secret");
			// accept returns once the launcher has connected, which proves the login request is
			// still in progress during the checks below.
			try (Socket check = silentSite.accept()) {
				final CountDownLatch answered = new CountDownLatch(1);
				// If the request blocked the event thread, this queued task could not run within 5
				// seconds.
				SwingUtilities.invokeLater(() -> answered.countDown());
				assertTrue("the event thread is blocked", answered.await(5, TimeUnit.SECONDS));
				// While the request is pending, the login button must be custom-disabled, so a
				// second click cannot submit again.
				onEdt(() -> assertFalse(find(frame, CustomBitmapButton.class).isCustomEnabled()));
			}
		} finally {
			// When the socket closes, the pending request fails; the test expects an error dialog
			// for that failure and dismisses it below.
			System.setProperty("http.proxyPort", sitePort);
		}
		closeDialog();
	}

	@Test
	public void wrongPasswordIsRefusedAndTheFieldsStayUsable() throws Exception {
		submit("user@example.org", "wrong");
		assertEquals("E-Mail or Password incorrect", closeDialog());
		onEdt(() -> {
			assertTrue(find(frame, PTextField.class).isEnabled());
			assertTrue(find(frame, PPasswordField.class).isEnabled());
		});
	}

	@Test
	public void emptyFieldsAreRequired() throws Exception {
		// An e-mail made only of a space must be refused as empty.
		submit(" ", "secret");
		assertEquals("E-Mail field is required", closeDialog());
		// The same window is used for the second attempt, once the first dialog has closed.
		submit("user@example.org", "");
		assertEquals("Password field is required", closeDialog());
	}
}
