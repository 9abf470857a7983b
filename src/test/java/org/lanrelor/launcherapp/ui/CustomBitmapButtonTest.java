/*
 * Checks CustomBitmapButton's click rules and its disabled appearance, using the login button's
 * three images (highlight, normal, pressed) at 60x60.
 */
package org.lanrelor.launcherapp.ui;

import static java.awt.event.MouseEvent.MOUSE_ENTERED;
import static java.awt.event.MouseEvent.MOUSE_EXITED;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static java.awt.event.MouseEvent.MOUSE_RELEASED;
import static org.junit.Assert.assertEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.lanrelor.launcherapp.TestSupport;

public class CustomBitmapButtonTest {

	private static CustomBitmapButton loginButton() {
		return new CustomBitmapButton(new String[] { "/org/lanrelor/launcherapp/images/loginButton_Highlight.png",
				"/org/lanrelor/launcherapp/images/loginButton.png",
				"/org/lanrelor/launcherapp/images/loginButton_Pressed.png" }, 60, 60);
	}

	@Test
	public void releaseInsideFiresOnceAndReleaseAfterLeavingOrWhileCustomDisabledNothing() {
		CustomBitmapButton button = loginButton();
		final AtomicInteger fired = new AtomicInteger();
		button.addActionListener(e -> fired.incrementAndGet());

		// Enter, press and release inside the button fire exactly one action.
		TestSupport.dispatch(button, MOUSE_ENTERED, MOUSE_PRESSED, MOUSE_RELEASED);
		assertEquals(1, fired.get());
		// Leaving between press and release cancels the click, so the count stays at 1.
		TestSupport.dispatch(button, MOUSE_PRESSED, MOUSE_EXITED, MOUSE_RELEASED);
		assertEquals(1, fired.get());
		// Once custom-disabled, even a full enter, press and release must fire nothing.
		button.setCustomEnabled(false);
		TestSupport.dispatch(button, MOUSE_ENTERED, MOUSE_PRESSED, MOUSE_RELEASED);
		assertEquals(1, fired.get());
	}

	@Test
	public void customDisabledDrawsTheNormalImageHalfTransparent() {
		CustomBitmapButton button = loginButton();
		button.setCustomEnabled(false);
		BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		button.paint(g);
		g.dispose();
		// At the centre of an ARGB image, an alpha of about 128 means half transparent, and the
		// colour must equal the normal image's colour there.
		int pixel = image.getRGB(30, 30);
		assertEquals(128, pixel >>> 24, 2);
		assertEquals(0x95c31e, pixel & 0xffffff);
	}
}
