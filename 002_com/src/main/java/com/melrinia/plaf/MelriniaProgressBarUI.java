/*
 * Paints a progress bar in one of two ways. When a string is painted, it draws only the text.
 * Otherwise it draws a framed gray track with three small gradient blocks, placed at the fraction
 * of the inner width that matches the percent complete. paint chooses between the two paths with
 * isStringPainted, and drawSlider does all of the block drawing.
 */
package com.melrinia.plaf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class MelriniaProgressBarUI extends BasicProgressBarUI
    implements SwingConstants
{
  /**
   * Each progress bar gets its own instance, because the inherited progressBar field holds
   * per-component state.
   */
  public static ComponentUI createUI(JComponent c)
  {
    return new MelriniaProgressBarUI();
  }

  protected void installDefaults()
  {
    super.installDefaults();
    // Replaces the preferred size set by super, so every bar asks for 20 by 13 pixels whatever its
    // orientation or text.
    this.progressBar.setPreferredSize(new Dimension(20, 13));
  }

  public void paint(Graphics g, JComponent c)
  {
    JProgressBar pBar = (JProgressBar)c;
    FontMetrics metrics = g.getFontMetrics(g.getFont());
    Rectangle b = c.getBounds();
    Insets i = c.getInsets();
    Rectangle r = new Rectangle(i.left, i.top, b.width - i.left - i.right, b.height - i.bottom - i.top);

    ColorUIResource cBorder = MelriniaLookAndFeel.getPrimaryControlShadow();
    Color cText = null;
    Color cFill = null;
    if (c.isEnabled())
    {
      cFill = c.getForeground();
      cText = cFill;
    }
    else
    {
      cText = cFill = MelriniaLookAndFeel.getControlDisabled();
    }
    float val = pBar.getModel().getValue();
    float minValue = pBar.getModel().getMinimum();
    float maxValue = pBar.getModel().getMaximum();

    g.setColor(cBorder);

    // No fill is drawn on this path. amountFull stays 0, and paintString gets the rectangle left
    // after removing the insets. Both orientation branches pass the same arguments.
    if (progressBar.isStringPainted()) {
      Graphics2D g2d = (Graphics2D)g;
      Insets b1 = progressBar.getInsets(); 
      int barRectWidth = progressBar.getWidth();
      int barRectHeight = progressBar.getHeight();
      int amountFull = 0;
      barRectWidth -= b1.right + b1.left;
      barRectHeight -= b1.top + b1.bottom;

      if (progressBar.getOrientation() == HORIZONTAL) paintString(g2d, b1.left, 
          b1.top, barRectWidth, barRectHeight, amountFull, b1);
      else {
        paintString(g2d, b1.left, b1.top, barRectWidth, barRectHeight, amountFull, b1);
      }
    }
    else
    {
      drawSlider(g, pBar);
    }
  }

  private void drawSlider(Graphics g, JProgressBar pBar) {
    Graphics2D g2 = null;
    g2 = (Graphics2D)g;

    Rectangle b = pBar.getBounds();
    Insets i = pBar.getInsets();
    Rectangle r = new Rectangle(i.left, i.top, b.width - i.left - i.right, b.height - i.bottom - i.top);

    g2.setColor(new Color(204, 204, 204));
    g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);
    g2.setColor(new Color(211, 211, 211));
    g2.fillRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);

    int borderThickness = 2;
    // The block area is the inset rectangle shrunk by 2 pixels on each side, which keeps it inside
    // the 1-pixel outline and the fill drawn above.
    Rectangle rect = new Rectangle(r.x + borderThickness, r.y + borderThickness, r.width - 2 * borderThickness, r.height - 2 * borderThickness);
    BoundedRangeModel range = pBar.getModel();
    double amountComplete = pBar.getPercentComplete();
    // A bar at 0 percent shows only the empty track.
    if (amountComplete == 0.0D) {
      return;
    }
    // three gradient blocks starting at the current progress position
    int thumbWidth = 5;
    int vgap = 1;
    int totalWidth = rect.width;
    Rectangle thumb = new Rectangle(rect);
    // Example: with rect.width 100 and 40 percent complete, the first block starts 40 pixels in.
    // The next two follow in 6-pixel steps, each 5 wide plus a 1-pixel gap.
    thumb.x = (rect.x + (int)Math.round(amountComplete * totalWidth));
    thumb.width = thumbWidth;
    // Clipping to the inner rectangle cuts off any block that runs past the right edge near 100
    // percent. The narrowed clip stays on g after this method returns.
    g.clipRect(rect.x, rect.y, rect.width, rect.height);
    DrawUtils.fillGradientRect(g, thumb, -5841414, -11436075, NORTH);
    thumb.x += thumbWidth + vgap;
    DrawUtils.fillGradientRect(g, thumb, -5841414, -11436075, NORTH);
    thumb.x += thumbWidth + vgap;
    DrawUtils.fillGradientRect(g, thumb, -5841414, -11436075, NORTH);
  }
}
