/*
 * Checks the sizes that CustomPanel's constructors give for each panel type, and that both
 * enforceSize helpers fix all four sizes of a component.
 */
package org.lanrelor.launcherapp.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;

import org.junit.Test;

public class CustomPanelTest {

	private static void assertSizes(Component c, Dimension min, Dimension max, Dimension preferred) {
		assertEquals(min, c.getMinimumSize());
		assertEquals(max, c.getMaximumSize());
		assertEquals(preferred, c.getPreferredSize());
	}

	@Test
	public void sizesFollowThePanelType() {
		Dimension small = new Dimension(20, 20);
		// A single size gives a fixed 20x20 square. Each expanding type keeps 20x20 as minimum and
		// preferred, and allows 100 only along its own axis.
		assertSizes(new CustomPanel(20), small, small, small);
		assertSizes(new CustomPanel(100, 20, CustomPanel.Type.EXPANDS_HORIZONTAL), small, new Dimension(100, 20), small);
		assertSizes(new CustomPanel(100, 20, CustomPanel.Type.EXPANDS_VERTICAL), small, new Dimension(20, 100), small);
	}

	@Test
	public void enforceSizeSetsAllFourSizes() {
		JLabel label = new JLabel("label");
		Dimension size = new Dimension(40, 10);
		// Besides the minimum, maximum and preferred sizes, enforceSize also sets the current
		// size, in both its int and Dimension forms.
		CustomPanel.enforceSize(label, 40, 10);
		assertEquals(size, label.getSize());
		assertSizes(label, size, size, size);

		size = new Dimension(50, 12);
		CustomPanel.enforceSize(label, size);
		assertEquals(size, label.getSize());
		assertSizes(label, size, size, size);
	}
}
