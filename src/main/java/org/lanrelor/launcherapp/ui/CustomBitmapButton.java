/*
 * Draws a button from three images, highlighted, normal and pressed, chosen by its own state
 * machine instead of JButton's painting and model. processEvent feeds mouse enter, exit, press and
 * release into that state before the inherited handling, and a release while the pointer is still
 * inside fires the listeners kept in this class. A separate custom enabled flag dims the button to
 * half opacity and stops those actions without touching Swing's own enabled state.
 */
package org.lanrelor.launcherapp.ui;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;

public class CustomBitmapButton extends JButton {

	/**
	 * True between a mouse enter and the next exit; together with state it decides the highlight
	 * and whether a release counts as a click.
	 */
	private boolean entered = false;
	private static enum State { ACTIVE, IDLE, PRESSED };
	private State state = State.IDLE;

	private BufferedImage normalImage;
	private BufferedImage downImage;
	private BufferedImage highLightImage;

	/**
	 * Listeners are kept here through AWTEventMulticaster rather than in JButton's list, so only
	 * postAction reaches them.
	 */
	private ActionListener listener;
	
	private int buttonHeight;
	private int buttonWidth;

	private boolean customEnabled = true;
	
	public boolean isCustomEnabled() {
		return customEnabled;
	}

	/**
	 * Only stores the flag and does not repaint, so callers must repaint to show the dimmed or
	 * normal look.
	 */
	public void setCustomEnabled(boolean customEnabled) {
		this.customEnabled = customEnabled;
	}

	public CustomBitmapButton(String[] resources, int width, int height) {
		
		// The array order is highlight, normal, pressed, and it needs at least three entries.
		String highlight_path = resources[0];
		String normal_path = resources[1];
		String down_path = resources[2];
		//set text to invisible
		setText("");

		this.buttonWidth = width;
		this.buttonHeight = height;

		try {
			
			// An IOException while reading is only printed, leaving any image not yet read as
			// null.
			normalImage = ImageIO.read(CustomBitmapButton.class.getResource(normal_path));
			downImage = ImageIO.read(CustomBitmapButton.class.getResource(down_path));
			highLightImage = ImageIO.read(CustomBitmapButton.class.getResource(highlight_path));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setOpaque(false);
		//set the sizes
		Dimension size = new Dimension(buttonWidth, buttonHeight);
		setSize(size);
		setMaximumSize(size);
		setMinimumSize(size);
		setPreferredSize(size);
		setBorder(BorderFactory.createEmptyBorder());
	}

	
	/**
	 * Left empty so JButton's default look is not painted beneath the bitmaps.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		
		Graphics2D g2D = (Graphics2D) g;
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

		if ( !isCustomEnabled() ) {
			// if button is disabled, draw the normal image half transparent
			float alpha = .5f;
            int type = AlphaComposite.SRC_OVER;
            AlphaComposite composite =
                AlphaComposite.getInstance(type, alpha);
            g2D.setComposite(composite);
			g.drawImage(normalImage, 0, 0, null);
			
		} else {
			// button is enabled
			if (state.equals(State.ACTIVE) && entered) {
				// set highlighted image
				g.drawImage(highLightImage, 0, 0, null);
			} else if (state.equals(State.PRESSED)) {
				// set Down image
				g.drawImage(downImage, 0, 0, null);
			} else {
				// set normal image
				g.drawImage(normalImage, 0, 0, null);
			}
		}
	}

	/**
	 * Listening for actions
	 */
	@Override
	public void addActionListener(ActionListener l) {
		listener = AWTEventMulticaster.add(listener, l);
	}

	@Override 
	public void removeActionListener(ActionListener l) {
		listener = AWTEventMulticaster.remove(listener, l);
	}

	private void released() {
		//set active
		State previous = state;
		state = State.ACTIVE;
		// Repaints only when the state actually changes.
		if (previous != state) 
			repaint();
		// A release after the pointer has left does not fire, because exited() cleared entered.
		if (entered && isCustomEnabled()) 
			postAction();
	}

	private void postAction() {
		if (listener != null) {
			// ACTION_FIRST has the same id as ActionEvent.ACTION_PERFORMED.
			ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_FIRST, "pressed");
			listener.actionPerformed(event);
		}
	}

	private void pressed() {
		//set pressed
		State previous = state;
		state = State.PRESSED;
		if (previous != state) 
			repaint();
	}

	private void entered() {
		//set highlight
		State previous = state;
		state = State.ACTIVE;
		entered = true;
		if (previous != state) 
			repaint();
	}

	private void exited() {
		//set idle
		State previous = state;
		state = State.IDLE;
		entered = false;
		if (previous != state) 
			repaint();			
	}

	@Override
	protected void processEvent(AWTEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED )
			pressed();
		else if (e.getID() == MouseEvent.MOUSE_ENTERED)
			entered();
		else if (e.getID() == MouseEvent.MOUSE_EXITED)
			exited();
		else if (e.getID() == MouseEvent.MOUSE_RELEASED)
			released();
		// Passing the event on keeps the inherited mouse handling and any mouse listeners working.
		super.processEvent(e);
	}
}
