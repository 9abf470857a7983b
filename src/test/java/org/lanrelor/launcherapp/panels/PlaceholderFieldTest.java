/*
 * Checks that both placeholder fields paint their placeholder text only while they are empty. Each
 * field is painted into an image, and the test counts the pixels in the red placeholder colour.
 */
package org.lanrelor.launcherapp.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.text.JTextComponent;

import org.junit.Test;

public class PlaceholderFieldTest {

	/**
	 * Paints the field (blue text on white) and counts the pixels in the red placeholder colour.
	 */
	private static int placeholderPixels(JTextComponent field) {
		// The field has no parent to lay it out, so it is sized and styled by hand; blue typed
		// text keeps its pixels out of the red count.
		field.setSize(200, 40);
		field.setFont(new Font("Dialog", Font.BOLD, 24));
		field.setForeground(Color.blue);
		field.setBackground(Color.white);
		BufferedImage image = new BufferedImage(200, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		field.paint(g);
		g.dispose();
		int count = 0;
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 40; y++) {
				Color c = new Color(image.getRGB(x, y));
				// These loose limits still count antialiased red edge pixels, while white, blue
				// and their blends fail the green or red test.
				if (c.getRed() > 200 && c.getGreen() < 80 && c.getBlue() < 80) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void placeholderIsPaintedOnlyWhileTheFieldIsEmpty() {
		PTextField text = new PTextField();
		text.setPlaceholder("E-mail Address");
		text.setPlaceHolderColor(Color.red);
		PPasswordField password = new PPasswordField();
		password.setPlaceholder("Password");
		password.setPlaceHolderColor(Color.red);

		for (JTextComponent field : new JTextComponent[] { text, password }) {
			// A minimum count rather than an exact one keeps the check independent of how the font
			// is rendered.
			assertTrue(placeholderPixels(field) > 20);
			field.setText("typed");
			assertEquals(0, placeholderPixels(field));
		}
	}
}
