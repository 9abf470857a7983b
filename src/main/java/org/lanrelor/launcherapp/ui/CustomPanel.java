/*
 * Provides transparent spacer panels with a fixed size or one that may stretch along one axis,
 * plus helpers that pin a component to one size and build a horizontal row.
 */
package org.lanrelor.launcherapp.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class CustomPanel extends JPanel {

	public enum Type { EXPANDS_HORIZONTAL, EXPANDS_VERTICAL };
	
	public CustomPanel(int size) throws HeadlessException {
		setMinimumSize(new Dimension(size, size));
		setMaximumSize(new Dimension(size, size));
		setPreferredSize(new Dimension(size, size));
		setBackground(null);
		setOpaque(false);
	}
	
	/**
	 * Minimum and preferred sizes are minSize square and only the maximum grows along one axis;
	 * for example (40, 10, EXPANDS_HORIZONTAL) may stretch from 10×10 to 40×10. A null type sets
	 * nothing.
	 */
	public CustomPanel(int maxSize, int minSize, Type type) throws HeadlessException {
		if (type == Type.EXPANDS_HORIZONTAL) {
			setMinimumSize(new Dimension(minSize, minSize));
			setMaximumSize(new Dimension(maxSize, minSize));
			setPreferredSize(new Dimension(minSize, minSize));
			setBackground(null);
			setOpaque(false);			
		} else if (type == Type.EXPANDS_VERTICAL) {
			setMinimumSize(new Dimension(minSize, minSize));
			setMaximumSize(new Dimension(minSize, maxSize));
			setPreferredSize(new Dimension(minSize, minSize));
			setBackground(null);
			setOpaque(false);
		}
	}
	
	/**
	 * Setting all four sizes stops layout managers such as BoxLayout from stretching or shrinking
	 * the component.
	 */
	public static void enforceSize(Component component, Dimension size) {
		component.setSize(size);
		component.setMaximumSize(size);
		component.setMinimumSize(size);
		component.setPreferredSize(size);
	}
	
	public static void enforceSize(Component component, int width, int height) {
		Dimension d = new Dimension(width, height);
		component.setSize(d);
		component.setMaximumSize(d);
		component.setMinimumSize(d);
		component.setPreferredSize(d);
	}

	/**
	 * BoxLayout along X places children left to right; the 9999 maximum width lets the row stretch
	 * across its parent while its height stays capped at the given value.
	 */
	public static JPanel createPanelRow(int height) {
		JPanel ret = new JPanel();
		ret.setLayout(new BoxLayout(ret, BoxLayout.X_AXIS));
		ret.setMaximumSize(new Dimension(9999, height));
		return ret;
	}
	
}
