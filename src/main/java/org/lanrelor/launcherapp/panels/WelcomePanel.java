/*
 * Builds the launcher's login screen as a fixed 980×700 panel with absolutely positioned
 * components over a background image, and checks the entered e-mail and password against a web
 * service. Enter in the e-mail field moves focus to the password field; Enter there, or the login
 * button, runs one shared login action. That action checks both fields locally, shows a checking
 * overlay and disables input. It then posts the credentials from a worker thread and hands the
 * answer back to the event thread. A correct login runs the hide callback given to the
 * constructor; any other result shows an error and restores the controls.
 */
package org.lanrelor.launcherapp.panels;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.lanrelor.launcherapp.Utils;
import org.lanrelor.launcherapp.ui.CustomBitmapButton;

public class WelcomePanel extends JPanel {

	private JLabel lblBackground;

	private JLabel lblStartUsing;
	private JPanel containerUsername;
	private JPanel containerPassword;
	private PTextField txtUsername;
	private PPasswordField txtPassword;
	private CustomBitmapButton btnLoginButton;
	private JLabel lblBaseformOrg;
	private JLabel lblChecking;

	/**
	 * Supplied by the owner of this panel and run on the event thread only after the server
	 * accepts a login.
	 */
	private Runnable hideWelcomeCallback;

	private JFrame mainWindow;

	public WelcomePanel(final JFrame window, Runnable hideCallback) {
		mainWindow = window;
		// With no layout manager every child must get an explicit location and size, which is why
		// each component below sets both.
		this.setLayout(null);
		this.setSize(new Dimension(980, 700));
		// The single int is an RGB value, so 0x33 gives red 0, green 0, blue 51, a dark blue
		// behind the images.
		this.setBackground(new Color(0x33));
		this.setOpaque(true);

		hideWelcomeCallback = hideCallback;

		// The label has no text or icon, so it is an invisible 50×28 hotspot over the background
		// art; its Runnable, wrapped in a LabelClickListener, opens the registration page through
		// Utils.openURL.
		JLabel lblOpenRegister = new JLabel();
		lblOpenRegister.setOpaque(false);
		lblOpenRegister.setLocation(new Point(707, 344));
		lblOpenRegister.setSize(new Dimension(50, 28));
		lblOpenRegister.setCursor(new Cursor(Cursor.HAND_CURSOR));
		lblOpenRegister.addMouseListener(new LabelClickListener(new Runnable() {
			@Override
			public void run() {
				Utils.openURL("http://launcher.example/register.html");
			}
		}));
		add(lblOpenRegister);

		// Overlay shown while a login request is pending; its background has alpha 200 of 255, so
		// the controls underneath stay faintly visible.
		lblChecking = new JLabel("Checking user...");
		lblChecking.setSize(new Dimension(590, 161));
		lblChecking.setLocation(new Point(270, 301));
		lblChecking.setOpaque(true);
		lblChecking.setFont(new Font("Helvetica", Font.PLAIN, 20));
		lblChecking.setVerticalAlignment(SwingConstants.CENTER);
		lblChecking.setVerticalTextPosition(SwingConstants.CENTER);
		lblChecking.setHorizontalAlignment(SwingConstants.CENTER);
		lblChecking.setHorizontalTextPosition(SwingConstants.CENTER);
		lblChecking.setVisible(false);
		lblChecking.setBackground(new Color(0, 0, 51, 200));
		lblChecking.setForeground(new Color(0x008fd2));

		this.add(lblChecking);

		Image startUsingMsg = Toolkit.getDefaultToolkit().getImage(
				WelcomePanel.class.getResource("/org/lanrelor/launcherapp/images/txtStartUsing.png"));
		lblStartUsing = new JLabel(new ImageIcon(startUsingMsg));
		lblStartUsing.setSize(new Dimension(564, 52));
		lblStartUsing.setLocation(new Point(286, 320));

		lblStartUsing.setForeground(Color.white);
		lblStartUsing.setFont(new Font("Helvetica", Font.PLAIN, 20));
		add(lblStartUsing);

		containerUsername = new JPanel();
		containerUsername.setLayout(null);
		containerUsername.setLocation(286, 394);
		containerUsername.setSize(235, 42);
		containerUsername.setBackground(new Color(0x293d70));

		add(containerUsername);

		containerPassword = new JPanel();
		containerPassword.setLayout(null);
		containerPassword.setLocation(532, 394);
		containerPassword.setSize(235, 42);
		containerPassword.setBackground(new Color(0x293d70));
		add(containerPassword);

		txtUsername = new PTextField();
		txtUsername.setBorder(BorderFactory.createEmptyBorder());
		txtUsername.setPlaceholder("E-mail Address");
		// The field is 20 pixels smaller than its 235×42 container in each direction, giving
		// 215×22, and sits at (10,10), so a 10-pixel margin of container colour shows on every
		// side.
		txtUsername.setSize(new Dimension((int) containerUsername.getSize().getWidth() - 20,
				(int) containerUsername.getSize().getHeight() - 20));
		txtUsername.setForeground(Color.white);
		txtUsername.setFont(new Font("Helvetica", Font.PLAIN, 20));
		txtUsername.setBackground(containerUsername.getBackground());
		txtUsername.setLocation(10, 10);
		txtUsername.setPlaceHolderColor(new Color(0x5a989e));
		txtUsername.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// txtPassword is read from the field when the key is released, so it is assigned
				// by then even though it is created further down.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					txtPassword.requestFocus();
				}
			}
		});
		containerUsername.add(txtUsername);

		// Shared by the login button and the Enter key in the password field; it reads txtPassword
		// and btnLoginButton through their fields at run time, so it must not run before the
		// constructor has assigned them.
		final Runnable loginAction = new Runnable() {
			@Override
			public void run() {
				// Trimming here only decides whether a field counts as empty; a value of only
				// spaces is rejected with the matching message, and the e-mail check comes first.
				String tmpUsername = txtUsername.getText().trim();
				String tmpPassword = new String(txtPassword.getPassword()).trim();
				if (tmpUsername.length() == 0) {
					JOptionPane.showMessageDialog(mainWindow, "E-Mail field is required", "Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (tmpPassword.length() == 0) {
					JOptionPane.showMessageDialog(mainWindow, "Password field is required", "Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// check user login
				lblChecking.setVisible(true);
				// Disabling the fields and the button's custom flag keeps a second request from
				// being started through the button while this one is pending.
				txtUsername.setEnabled(false);
				txtPassword.setEnabled(false);
				btnLoginButton.setCustomEnabled(false);
				// Refreshes the panel so the overlay and the half-transparent button appear, since
				// setCustomEnabled on its own does not repaint.
				WelcomePanel.this.updateUI();

				// The website is asked on a thread of its own, so a slow answer does not freeze the
				// window; the result is shown on the event thread.
				final String email = txtUsername.getText();
				final String password = new String(txtPassword.getPassword());
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Blocks this worker thread until the server answers or the connection
						// fails; a failure counts as a wrong login.
						final boolean correct = checkLogin(email, password);
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								if (correct) {
									// correct login
									hideWelcomeCallback.run();
								} else {
									JOptionPane.showMessageDialog(mainWindow, "E-Mail or Password incorrect", "Error",
											JOptionPane.ERROR_MESSAGE);
								}
								// Runs after either outcome, so the overlay and controls are
								// restored even after a successful login has run the hide
								// callback.
								lblChecking.setVisible(false);
								txtUsername.setEnabled(true);
								txtPassword.setEnabled(true);
								btnLoginButton.setCustomEnabled(true);
								WelcomePanel.this.updateUI();
							}
						});
					}
				}).start();
			}
		};

		txtPassword = new PPasswordField();
		txtPassword.setBorder(BorderFactory.createEmptyBorder());
		txtPassword.setPlaceholder("Password");
		txtPassword.setSize(new Dimension((int) containerPassword.getSize().getWidth() - 20,
				(int) containerPassword.getSize().getHeight() - 20));

		txtPassword.setBackground(containerPassword.getBackground());
		txtPassword.setFont(new Font("Helvetica", Font.PLAIN, 20));
		txtPassword.setForeground(Color.white);
		txtPassword.setLocation(10, 10);
		txtPassword.setPlaceHolderColor(new Color(0x5a989e));
		txtPassword.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					loginAction.run();
				}
			}
		});

		containerPassword.add(txtPassword);

		btnLoginButton = new CustomBitmapButton(new String[] {
				"/org/lanrelor/launcherapp/images/loginButton_Highlight.png",
				"/org/lanrelor/launcherapp/images/loginButton.png",
				"/org/lanrelor/launcherapp/images/loginButton_Pressed.png" }, 60, 60);

		btnLoginButton.setLocation(new Point(790, 386));
		btnLoginButton.setSize(new Dimension(60, 60));
		btnLoginButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnLoginButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loginAction.run();
			}
		});

		add(btnLoginButton);

		lblBaseformOrg = new JLabel();
		lblBaseformOrg.setLocation(new Point(588, 613));
		lblBaseformOrg.setSize(new Dimension(120, 21));
		lblBaseformOrg.setCursor(new Cursor(Cursor.HAND_CURSOR));
		lblBaseformOrg.addMouseListener(new LabelClickListener(new Runnable() {
			@Override
			public void run() {
				Utils.openURL("http://www.launcher.example");
			}
		}));
		add(lblBaseformOrg);

		Image backgroundImg = Toolkit.getDefaultToolkit().getImage(
				WelcomePanel.class.getResource("/org/lanrelor/launcherapp/images/bgWindow.png"));
		lblBackground = new JLabel(new ImageIcon(backgroundImg));
		lblBackground.setLocation(0, 0);
		lblBackground.setSize(980, 700);
		// Swing paints children added earlier on top of those added later, so the background added
		// last lies underneath every other component and the hotspot label added first lies above
		// it.
		this.add(lblBackground);
	}

	/**
	 * Return true if the login server is reachable
	 */
	private boolean checkIfBaseformIsReachable() {
		try {
			URL url = new URL("http://launcher.example");
			URLConnection con = url.openConnection();
			Reader r = new InputStreamReader(con.getInputStream(), "UTF-8");
			// read() returns the first character's code or -1 at end of stream, so only a
			// non-empty body counts as reachable; any exception, such as a refused connection,
			// falls through to false.
			if (r.read() > 0) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Checks if the login is valid
	 */
	private boolean checkLogin(String userEmail, String userPassword) {
		try {
			URI uri = new URI("http://launcher.example/tryAware/check.jsp");
			URLConnection con = uri.toURL().openConnection();
			// The e-mail and password go as a form in the POST body, so they stay out of the URL
			// and the request logs.
			con.setDoOutput(true);
			Writer w = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
			w.write("email=" + URLEncoder.encode(userEmail, "UTF-8") + "&password="
					+ URLEncoder.encode(userPassword, "UTF-8"));
			// Closing the writer finishes the body before getInputStream reads the response.
			w.close();
			Reader r = new InputStreamReader(con.getInputStream(), "UTF-8");
			StringBuilder buf = new StringBuilder();
			// Reads the whole body one character at a time until read() returns -1 at end of
			// stream.
			while (true) {
				int ch = r.read();
				if (ch < 0)
					break;
				buf.append((char) ch);
			}
			r.close();
			String response = buf.toString().trim();
			// Only an exact, case-sensitive "ok" after trimming is accepted: "ok\n" passes, while
			// "OK" or any other text returns false.
			if (response.equals("ok")) {
				return true;
			}
		} catch (Exception e) {
			// Every exception, including a refused connection or an HTTP error status, is printed
			// and then reported as a failed login.
			e.printStackTrace();
		}

		return false;
	}

}
