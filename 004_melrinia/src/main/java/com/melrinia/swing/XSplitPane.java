/*
 * Holds back proportional divider placement until the first paint. Before that,
 * setDividerLocation(double) only stores the fraction, and paint applies it once and then sets
 * laidOut. getDividerLocation turns the stored fraction into pixels while the real location is not
 * positive.
 */
package com.melrinia.swing;

import java.awt.Graphics;

import javax.swing.JSplitPane;

/**
 * The Melrinia Split Pane.
 */
public class XSplitPane extends JSplitPane
{
    /**
     * The location pending flag.
     */
    private boolean locationPending;
    
    /**
     * The saved location.
     */
    private double savedLocation;
    
    /**
     * The laid out flag.
     */
    private boolean laidOut;

    public XSplitPane()
    {
        super();
    }

    public XSplitPane(int newOrientation, boolean newContinuousLayout)
    {
        super(newOrientation, newContinuousLayout);
    }

    /* (non-Javadoc)
     * @see javax.swing.JSplitPane#setDividerLocation(double)
     */
    @Override
    public void setDividerLocation(double location)
    {
        // Before the first paint, only the last requested fraction is kept.
        if (!laidOut)
        {
            locationPending = true;
            savedLocation = location;
        }
        else
        {
            super.setDividerLocation(location);
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.JSplitPane#getDividerLocation()
     */
    @Override
    public int getDividerLocation()
    {
        int location = super.getDividerLocation();
        if (location <= 0)
        {
            if (getOrientation() == JSplitPane.VERTICAL_SPLIT)
            {
                // Example: height 400, divider size 10 and saved 0.25 give 390 * 0.25 = 97; with
                // no saved fraction, savedLocation is 0.0 and this returns 0.
                return (int) ((getHeight() - getDividerSize()) * savedLocation);
            }
            else
            {
                return (int) ((getWidth() - getDividerSize()) * savedLocation);
            }
        }
        return location;
    }

    /* (non-Javadoc)
     * @see javax.swing.JSplitPane#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g)
    {
        if (!laidOut)
        {
            if (locationPending)
            {
                // Calls the superclass directly, because laidOut is still false and the override
                // would only store the value again.
                super.setDividerLocation(savedLocation);
            }
            laidOut = true;
        }
        super.paint(g);
    }
}
