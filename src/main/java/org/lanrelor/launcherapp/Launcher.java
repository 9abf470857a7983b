/*
 * Builds the launcher's single window on the Swing event thread and shows a WelcomePanel first;
 * that panel's callback replaces the window's content with a ServerPanel. openWindow is
 * package-visible and returns the frame, so tests can open and dispose the window themselves.
 */
package org.lanrelor.launcherapp;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.lanrelor.launcherapp.panels.ServerPanel;
import org.lanrelor.launcherapp.panels.WelcomePanel;

/**
 * Starts the launcher: the welcome screen first, the server screen after a correct login.
 */
public class Launcher {

	public static void main(String[] args) {
		// Swing components must be built on the event thread, so main only queues the window's
		// construction there.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				openWindow();
			}
		});
	}

	static JFrame openWindow() {
		final JFrame frame = new JFrame("Launcher");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setResizable(false);
		final Container content = frame.getContentPane();
		// The size is set on the content pane rather than the frame, so pack() fits the frame's
		// borders around a 980x700 area.
		content.setPreferredSize(new Dimension(980, 700));
		content.add(new WelcomePanel(frame, new Runnable() {
			@Override
			public void run() {
				// Removing everything first leaves the server panel as the only child; revalidate
				// lays it out and repaint clears what the welcome panel drew.
				content.removeAll();
				content.add(new ServerPanel());
				content.revalidate();
				content.repaint();
			}
		}));
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		return frame;
	}
}
