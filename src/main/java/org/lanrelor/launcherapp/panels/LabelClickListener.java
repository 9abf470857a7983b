package org.lanrelor.launcherapp.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Runs an action when the label it listens to is clicked.
 */
public class LabelClickListener extends MouseAdapter {

	private Runnable action;

	public LabelClickListener(Runnable action) {
		this.action = action;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Runs on every click, each click of a double click included, because the click count is
		// not checked.
		action.run();
	}
}
