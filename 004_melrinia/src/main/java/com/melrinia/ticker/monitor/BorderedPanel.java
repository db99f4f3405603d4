/*
 * Panel that paints its children, then calls DrawUtils.drawGrayGradient on its visible rectangle;
 * it fills the corner of the totals scroll pane.
 */
package com.melrinia.ticker.monitor;

import com.melrinia.plaf.DrawUtils;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

final class BorderedPanel extends JPanel {
  BorderedPanel(OperationsDialog dialog) {
  }

  public final void paint(Graphics g) {
    super.paint(g);
    Rectangle r = getVisibleRect();
    DrawUtils.drawGrayGradient(g, r, 0xffffff, 0xffb4d2f1, 7);
  }
}
