package com.melrinia.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.border.BevelBorder;

/**
 * A 3D border for use by controls.
 */
final class BackgroundBevelBorder extends BevelBorder
{
    /**
     * Instantiates a new background bevel border.
     * 
     * @param bevelType the bevel type: BevelBorder.RAISED or BevelBorder.LOWERED
     */
    public BackgroundBevelBorder(int bevelType)
    {
        super(bevelType);
    }

    /* (non-Javadoc)
     * @see javax.swing.border.BevelBorder#getHighlightInnerColor(java.awt.Component)
     */
    @Override
    public final Color getHighlightInnerColor(Component component)
    {
        // The inner highlight and inner shadow both use the background, so the inner ring blends
        // in. Only the outer bevel lines remain visible.
        return component.getBackground();
    }

    /* (non-Javadoc)
     * @see javax.swing.border.BevelBorder#getShadowInnerColor(java.awt.Component)
     */
    @Override
    public final Color getShadowInnerColor(Component component)
    {
        // This matches the inner highlight, so both inner edges use the same color.
        return component.getBackground();
    }
}
