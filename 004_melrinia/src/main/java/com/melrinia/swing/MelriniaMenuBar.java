/*
 * Menu bar with a preferred height of 24 whose paint draws a header frame over its bounds and then
 * its menus, skipping the default background and border painting.
 */
package com.melrinia.swing;

import com.melrinia.plaf.DrawUtils;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JMenuBar;

public class MelriniaMenuBar extends JMenuBar {

    public MelriniaMenuBar() {
        setPreferredSize(new Dimension(0,24));
    }

    public void paint(Graphics g) {
        DrawUtils.drawHeaderFrame(g, this.getBounds());
        super.paintChildren(g);
    }
}
