/*
 * Builds GridBagLayout objects and constraints for Swing forms with less boilerplate.
 * createGridBagLayout sizes the weight arrays and the weight setters adjust them afterwards. Each
 * createGridBagConstraints overload fills in defaults and delegates to the fullest form, which
 * sets both ipad values to zero.
 */
package com.melrinia.security.sctools.utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class UIUtils {

    public static GridBagLayout createGridBagLayout(int countColumn, int countRow) {
        GridBagLayout layout = new GridBagLayout();
        // Each array gets one slot more than the requested count. For countColumn 3 the arrays
        // have length 4: indices 0 to 2 are real columns and index 3 is the trailing slot.
        layout.columnWidths = new int[countColumn + 1];
        layout.rowHeights = new int[countRow + 1];
        layout.columnWeights = new double[countColumn + 1];
        layout.rowWeights = new double[countRow + 1];
        // Only the trailing slot gets Double.MIN_VALUE. The others keep Java's default 0.0 until a
        // setter changes them.
        layout.columnWeights[countColumn] = Double.MIN_VALUE;
        layout.rowWeights[countRow] = Double.MIN_VALUE;
        return layout;
    }
    
    public static void setColumnWeight(GridBagLayout layout, int index, double weight)
    {
    	// Silently ignores a null layout, unallocated arrays and the trailing slot. With length 4,
    	// index 3 exceeds 4 - 2 and is skipped. A negative index is not checked and throws
    	// ArrayIndexOutOfBoundsException.
    	if (layout == null || layout.columnWeights == null || index > layout.columnWeights.length - 2)
    		return;
    	layout.columnWeights[index] = weight;
    }

    public static void setRowWeight(GridBagLayout layout, int index, double weight)
    {
    	// Uses the same bounds rule as setColumnWeight, applied to rowWeights.
    	if (layout == null || layout.rowWeights == null || index > layout.rowWeights.length - 2)
    		return;
    	layout.rowWeights[index] = weight;
    }

    public static GridBagConstraints createGridBagConstraints(int gridx, int gridy,
                                                              int gridwidth, int gridheight, double weightx, double weighty,
                                                              int anchor, int fill, Insets insets) {
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty,
                anchor, fill, insets, 0, 0);
    }

    public static GridBagConstraints createGridBagConstraints(int gridx, int gridy, int gridwidth, int gridheight,
                                                              int anchor, int fill, Insets insets) {
        // Fills in 0.0 for both weights. Position, span, anchor and fill come from the caller.
        return createGridBagConstraints(gridx, gridy, gridwidth, gridheight, 0.0, 0.0, anchor, fill, insets);
    }

    public static GridBagConstraints createGridBagConstraints(int gridx, int gridy, int anchor, int fill,
                                                              Insets insets) {
        // Fixes the span to one cell. The weights stay 0.0 through the overload this one calls.
        return createGridBagConstraints(gridx, gridy, 1, 1, anchor, fill, insets);
    }

    public static GridBagConstraints createGridBagConstraints(int gridx, int gridy, Insets insets) {
        // The component is centred and stretches across the width of its single cell.
        return createGridBagConstraints(gridx, gridy, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets);
    }

    public static Border createTitledBorder(String title) {
        // BorderFactory.createTitledBorder returns a TitledBorder, so the casts below succeed. The
        // title is placed at the top left of the border.
        Border b = BorderFactory.createTitledBorder(title);
        ((TitledBorder)b).setTitleJustification(TitledBorder.LEFT);
        ((TitledBorder)b).setTitlePosition(TitledBorder.TOP);
        return b;
    }
}
