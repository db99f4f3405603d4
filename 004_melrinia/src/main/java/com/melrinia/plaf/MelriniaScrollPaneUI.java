/*
 * Adds Metal scroll-pane behavior, enables the track on both Melrinia scroll bars and puts a
 * light-gray ScrollCornerPanel in the lower-right corner. The replaced corner is held by this UI
 * instance and put back on uninstall.
 */
package com.melrinia.plaf;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.plaf.metal.MetalScrollPaneUI;

public class MelriniaScrollPaneUI extends MetalScrollPaneUI {
    private Component originalCorner;

    public void installUI(JComponent c) {
        super.installUI(c);
        JScrollPane scrollPane = (JScrollPane)c;
        // Saved before it is replaced so that uninstallUI can restore it after the superclass
        // cleanup.
        originalCorner = scrollPane.getCorner(JScrollPane.LOWER_RIGHT_CORNER);
        // Assumes both scroll bars already use MelriniaScrollBarUI; any other UI throws
        // ClassCastException here.
        MelriniaScrollBarUI hsbUI = (MelriniaScrollBarUI)scrollPane.getHorizontalScrollBar().getUI();
        hsbUI.setTrackEnabled(true);
        MelriniaScrollBarUI vsbUI = (MelriniaScrollBarUI)scrollPane.getVerticalScrollBar().getUI();
        vsbUI.setTrackEnabled(true);
        ScrollCornerPanel scrollCornerPanel = new ScrollCornerPanel(this);
        scrollCornerPanel.setBackground(new Color(0xeeeeee));
        scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, scrollCornerPanel);
    }

    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        JScrollPane scrollPane = (JScrollPane)c;
        scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, originalCorner);
    }
}
