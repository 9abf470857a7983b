/*
 * Password field that draws a grey-free hint text over its empty box: paintComponent lets Swing
 * paint the field normally and then, only when a non-empty placeholder is set and the field holds
 * no characters, draws the placeholder in placeHolderColor on top. Both the placeholder and its
 * color are plain fields read on every repaint, so changing them shows on the next paint.
 */
package org.lanrelor.launcherapp.panels;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPasswordField;
import javax.swing.text.Document;

/**
 * Used for adding placeholder functionality in PasswordField.
 */
public class PPasswordField extends JPasswordField
{
    private String placeholder;

    /**
     * Only the (Document, String, int) constructor gives this a value, black; with the other
     * constructors it stays null until setPlaceHolderColor is called.
     */
    private Color placeHolderColor;

    public PPasswordField()
    {
    }

    public PPasswordField(Document pDoc, String pText, int pColumns)
    {
        super(pDoc, pText, pColumns);
        placeHolderColor = Color.black;
    }

    public PPasswordField(int pColumns)
    {
        super(pColumns);
    }

    public PPasswordField(String pText)
    {
        super(pText);
    }

    public PPasswordField(String pText, int pColumns)
    {
        super(pText, pColumns);
    }

    /**
     * Get the placeholder string.
     */
    public String getPlaceholder()
    {
        return placeholder;
    }

    /**
     * Get the place holder color.
     */
    public Color getPlaceHolderColor()
    {
        return placeHolderColor;
    }

    /**
     * Set placeholder's font color.
     */
    public void setPlaceHolderColor(Color placeHolderColor)
    {
        this.placeHolderColor = placeHolderColor;
    }

    @Override
    protected void paintComponent(Graphics pG)
    {
        super.paintComponent(pG);
        if (placeholder == null || placeholder.length() == 0 || getText().length() > 0)
        {
            return;
        }

        Graphics2D g = (Graphics2D) pG;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(placeHolderColor);
        // The hint starts at the left inset and its baseline sits one maximum ascent below the top
        // inset, e.g. a top inset of 2 and a max ascent of 12 put the baseline at y = 14.
        g.drawString(placeholder, getInsets().left, pG.getFontMetrics()
                .getMaxAscent() + getInsets().top);
    }

    public void setPlaceholder(String pPlaceholder)
    {
        placeholder = pPlaceholder;
    }
}
