package org.lanrelor.launcherapp.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class PieTest {

	/**
	 * The expected colour of the arc.
	 */
	private static final int NORMAL = 0x6699cc;

	/**
	 * The expected colour of the part of the ring the arc does not cover.
	 */
	private static final int INCOMPLETE = 0x293d70;

	/**
	 * A 124x124 pie painted on white; its ring lies between radius 52 and 62 around (62, 62).
	 */
	private static BufferedImage draw(double percentage) {
		ServerPanel.Pie pie = new ServerPanel.Pie();
		pie.setSize(124, 124);
		pie.setPercentage(percentage);
		BufferedImage image = new BufferedImage(124, 124, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 124, 124);
		pie.paint(g);
		g.dispose();
		return image;
	}

	/**
	 * The colour in the middle of the ring, at an angle counter-clockwise from 3 o'clock.
	 */
	private static int ringColour(BufferedImage image, double degrees) {
		// 57 is the middle of the 52–62 ring. At 90 degrees this gives (62, 5).
		int x = (int) Math.round(62 + 57 * Math.cos(Math.toRadians(degrees)));
		// Subtracted because image y grows downward.
		int y = (int) Math.round(62 - 57 * Math.sin(Math.toRadians(degrees)));
		// The mask drops the alpha byte.
		return image.getRGB(x, y) & 0xffffff;
	}

	@Test
	public void arcCoversTheShareFromTwelveOClockCounterClockwise() {
		BufferedImage quarter = draw(0.25);
		int covered = 0;
		// Sampling at half degrees avoids the boundaries that fall on whole degrees.
		for (int degree = 0; degree < 360; degree++) {
			if (ringColour(quarter, degree + 0.5) == NORMAL) {
				covered++;
			}
		}
		// 0.25 should cover about 90 of the 360 samples. Up to 3 may differ at the smoothed ends.
		assertEquals(90, covered, 3);
		// 135 degrees falls between 12 and 9 o'clock, inside the quarter drawn counter-clockwise
		// from 12 o'clock.
		assertEquals(NORMAL, ringColour(quarter, 135));
		assertEquals(INCOMPLETE, ringColour(quarter, 45));
	}

	@Test
	public void darkRingIsNotDrawnAtOne() {
		// The arc's smoothed outer edge blends with what lies beneath it: only white when complete,
		// so no edge pixel is darker than the arc colour.
		BufferedImage full = draw(1.0);
		for (int x = 0; x < 124; x++) {
			for (int y = 0; y < 124; y++) {
				Color c = new Color(full.getRGB(x, y));
				// Only pixels beyond radius 58 are checked. Each must be within 4 of the arc's red
				// 0x66 and green 0x99, or lighter.
				if (Math.hypot(x + 0.5 - 62, y + 0.5 - 62) > 58) {
					assertTrue(x + "," + y + ": " + c, c.getRed() >= 0x66 - 4 && c.getGreen() >= 0x99 - 4);
				}
			}
		}
	}
}
