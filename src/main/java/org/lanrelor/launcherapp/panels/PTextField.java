/*
 * Text field that shows a hint string while it is empty: after the normal field painting,
 * paintComponent draws the placeholder in placeHolderColor, but only if a non-empty placeholder
 * has been set and getText() is empty. Setters store the values, and the next repaint picks them
 * up.
 */
package org.lanrelor.launcherapp.panels;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Used for adding placeholder functionality in TextField.
 */
public class PTextField extends JTextField
{
    private String placeholder;

    /**
     * Set to black only by the (Document, String, int) constructor; the other constructors leave
     * it null until setPlaceHolderColor is called.
     */
    private Color placeHolderColor;

    public PTextField()
    {
    }

    public PTextField(Document pDoc, String pText, int pColumns)
    {
        super(pDoc, pText, pColumns);
        placeHolderColor = Color.black;
    }

    public PTextField(int pColumns)
    {
        super(pColumns);
    }

    public PTextField(String pText)
    {
        super(pText);
    }

    public PTextField(String pText, int pColumns)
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
        // Left edge follows the left inset; the baseline is the top inset plus the font's maximum
        // ascent, so with inset 3 and ascent 14 the text baseline is at y = 17.
        g.drawString(placeholder, getInsets().left, pG.getFontMetrics()
                .getMaxAscent() + getInsets().top);
    }

    public void setPlaceholder(String pPlaceholder)
    {
        placeholder = pPlaceholder;
    }
}
