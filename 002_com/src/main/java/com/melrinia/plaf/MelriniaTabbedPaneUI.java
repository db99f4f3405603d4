/*
 * Paints tabs with gradient backgrounds and thin line borders. Every tab gets the selected or
 * unselected border whatever its placement. Backgrounds get two stacked fillGradientRect passes
 * for top placement and flat fills for LEFT, RIGHT and BOTTOM. For top placement a 6-pixel strip
 * is reserved above the content, filled with a gradient, and edged with a line that breaks under
 * the selected tab. The focus indicator and the content border's left edge paint nothing.
 */
package com.melrinia.plaf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class MelriniaTabbedPaneUI extends BasicTabbedPaneUI
{
  /**
   * Color of the line along the top of the content strip drawn by paintContentBorderTopEdge.
   */
  protected Color activeBorderColor = new Color(-10383654);

  protected Color notActiveBorderColor = new Color(-11447983);

  public static ComponentUI createUI(JComponent x)
  {
    return new MelriniaTabbedPaneUI();
  }

  /**
   * Empty body, so no focus indicator is drawn on any tab.
   */
  protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect, boolean isSelected)
  {
  }

  protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
  {
    // The only arm is TOP together with default, so every placement reaches it.
    switch (tabPlacement) {
    case TOP:
    default:
      if (isSelected) {
        drawAquaBorder(g, new Rectangle(x, y, w, h));
      }
      else
      {
        drawGreyBorder(g, new Rectangle(x, y, w, h));
      }
    }
  }

  private void drawAquaBorder(Graphics g, Rectangle r) {
    Color noSelColor = new Color(-10383654);
    g.setColor(noSelColor);

    // The top edge stops short of both corners, and the sides start 3 pixels down. The short
    // segments at y + 1 fill the cut corners so the top looks rounded.
    g.drawLine(r.x + 1 + 2, r.y, r.x + r.width - 2 - 2, r.y);
    g.drawLine(r.x, r.y + 1 + 2, r.x, r.y + r.height - 1);
    g.drawLine(r.x + 1, r.y + 1, r.x + 1 + 1, r.y + 1);
    g.drawLine(r.x + 1, r.y + 1, r.x + 1, r.y + 1 + 1);

    g.drawLine(r.x + r.width - 1, r.y + 3, r.x + r.width - 1, r.y + r.height - 1);
    g.drawLine(r.x + r.width - 2, r.y + 1, r.x + r.width - 2 - 1, r.y + 1);
    g.drawLine(r.x + r.width - 2, r.y + 1, r.x + r.width - 2, r.y + 1 + 1);

    // A second color closes the bottom edge of a selected tab. The unselected border draws no
    // bottom line and runs its sides one pixel lower.
    g.setColor(new Color(-10186276));
   
    g.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y + r.height - 1);
  }

  private void drawAquaArea(Graphics g, Rectangle r) {
    drawAquaArea(g, r, new int[] { -10186276, -5513222, -1, -7422997 });
  }

  /**
   * Insets the area by 1 at the left and top and narrows it by 3, then fills it from colors[0] to
   * colors[1]. A second pass from colors[2] to colors[3] covers the upper half plus one row, one
   * pixel further in on each side. Example: a 60 by 20 area becomes a 57 by 20 fill, then a 55 by
   * 11 one.
   */
  private void drawAquaArea(Graphics g, Rectangle area, int[] colors)
  {
    Rectangle r = new Rectangle();

    r.x = area.x;
    r.y = area.y;
    r.width = area.width;
    r.height = area.height;
    r.x += 1;
    r.y += 1;
    r.width -= 3;
    // Areas 3 pixels wide or less, or of zero height, draw nothing. This also keeps
    // fillGradientRect from dividing by zero.
    if ((r.width <= 0) || (r.height <= 0)) {
      return;
    }
    fillGradientRect(g, r, colors[0], colors[1], 1, 2);
    r.x += 1;
    r.width -= 2;
    r.height /= 2;
    r.height += 1;
    fillGradientRect(g, r, colors[2], colors[3], 1, 1);
  }

  private void drawGreyArea(Graphics g, Rectangle area) {
    Rectangle r = new Rectangle();

    r.x = area.x;
    r.y = area.y;
    r.width = area.width;
    r.height = area.height;
    r.x += 1;
    r.y += 1;
    r.width -= 3;
    if ((r.width <= 0) || (r.height <= 0)) return;
    fillGradientRect(g, r, 10395294, 12961221, 1, 2);
    r.x += 1;
    r.width -= 2;
    r.height /= 2;
    r.height += 1;
    fillGradientRect(g, r, 15132390, 11776947, 1, 1);
  }

  private void drawGreyBorder(Graphics g, Rectangle r) {
    g.setColor(new Color(5329233));

    g.drawLine(r.x + 1 + 2, r.y, r.x + r.width - 2 - 2, r.y);
    g.drawLine(r.x, r.y + 1 + 2, r.x, r.y + r.height);
    g.drawLine(r.x + 1, r.y + 1, r.x + 1 + 1, r.y + 1);
    g.drawLine(r.x + 1, r.y + 1, r.x + 1, r.y + 1 + 1);

    g.drawLine(r.x + r.width - 1, r.y + 3, r.x + r.width - 1, r.y + r.height);
    g.drawLine(r.x + r.width - 2, r.y + 1, r.x + r.width - 2 - 1, r.y + 1);
    g.drawLine(r.x + r.width - 2, r.y + 1, r.x + r.width - 2, r.y + 1 + 1);
  }

  /**
   * Orientation 4 or 3 starts from to instead of from, and 4 or 2 draws one vertical line per
   * column instead of one row line. All callers here pass 1: top to bottom, from first. Each
   * channel step is integer-divided by size, so size must not be 0, and the first line already
   * gets one step. Example: a red channel from 0 to 100 over 20 rows steps by 5, ending at 100.
   * Over 30 rows it steps by 3 and ends at 90.
   */
  public void fillGradientRect(Graphics g, Rectangle r, int from, int to, int orientation, int focusWidth)
  {
    int delta = orientation == 4 ? -1 : orientation == 3 ? -1 : 1;

    int startColor = delta == 1 ? from : to;
    int endColor = delta == -1 ? from : to;

    int r1 = startColor >> 16 & 0xFF;
    int g1 = startColor >> 8 & 0xFF;
    int b1 = startColor & 0xFF;

    int r2 = endColor >> 16 & 0xFF;
    int g2 = endColor >> 8 & 0xFF;
    int b2 = endColor & 0xFF;

    boolean horizontal = (orientation == 4) || (orientation == 2);
    int size = horizontal ? r.width : r.height;

    int rdelta = (r2 - r1) / size;
    int gdelta = (g2 - g1) / size;
    int bdelta = (b2 - b1) / size;

    int start = horizontal ? r.x : r.y;
    int end = horizontal ? r.x + r.width : r.y + r.height;

    int i = 0;
    // pos advances at the end of the body, while i counts the lines drawn.
    for (int pos = start; pos < end; i++) {
      int focusDelta = i < focusWidth ? focusWidth - i : 0;
      r1 += rdelta;
      g1 += gdelta;
      b1 += bdelta;

      g.setColor(new Color(r1, g1, b1));

      if (horizontal)
        g.drawLine(pos, r.y, pos, r.y + r.height);
      else {
        g.drawLine(r.x, pos, r.x + r.width, pos);
      }
      pos++;
    }
  }

  protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
  {
    Color c = Color.white;

    // Selected tabs use white and unselected ones the pane's per-tab background. The top and
    // default path overwrites this color with gradients, so it only takes effect for LEFT, RIGHT
    // and BOTTOM.
    g.setColor((isSelected) && (c != null) ? c : tabPane.getBackgroundAt(tabIndex));
    switch (tabPlacement) {
    case LEFT:
      g.fillRect(x + 1, y + 1, w - 2, h - 3);
      break;
    case RIGHT:
      g.fillRect(x, y + 1, w - 2, h - 3);
      break;
    case BOTTOM:
      g.fillRect(x + 1, y, w - 3, h - 1);
      break;
    case TOP:
    default:
      if (isSelected) {
        drawAquaArea(g, new Rectangle(x, y, w, h));
      }
      else
        drawGreyArea(g, new Rectangle(x, y, w, h));
      break;
    }
  }

  protected Insets getContentBorderInsets(int tabPlacement)
  {
    // Reserves the 6 pixels above the content for the strip drawn in paintContentBorderTopEdge.
    // Other placements keep the inherited insets.
    return tabPlacement == TOP ? new Insets(6, 0, 0, 0) : super.getContentBorderInsets(tabPlacement);
  }

  protected void paintContentBorderTopEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h)
  {
    if (tabPlacement == TOP) {
      // Uses the selected-tab gradient colors except for the third entry.
      drawAquaArea(g, new Rectangle(x, y, w, 6), new int[] { -10186276, -5513222, 13625087, -7422997 });

      g.setColor(this.activeBorderColor);
      g.drawLine(x, y, x, y + 5);

      Rectangle selRect = selectedIndex < 0 ? null : getTabBounds(this.tabPane, selectedIndex);

      // When no selected tab lies over this edge, one unbroken line is drawn from 0 to w.
      if ((tabPlacement != TOP) || (selectedIndex < 0) || (selRect.y + selRect.height + 1 < y) || (selRect.x < x) || (selRect.x > x + w)) {
        g.setColor(this.activeBorderColor);
        g.drawLine(0, y, w, y);
      }
      else {
        // leave a gap in the border line under the selected tab
        g.setColor(this.activeBorderColor);
        g.drawLine(x, y, selRect.x - 1, y);
        // If the selected tab ends within 2 pixels of the right edge, only the single point at x +
        // w - 2 is drawn on that side.
        if (selRect.x + selRect.width < x + w - 2) {
          g.drawLine(selRect.x + selRect.width, y, x + w - 2, y);
        } else {
          g.drawLine(x + w - 2, y, x + w - 2, y);
        }
        g.setColor(new Color(-6238736));
        // The span under the selected tab, one pixel in from each of its sides, is redrawn in a
        // separate color.
        g.drawLine(selRect.x + 1, y, selRect.x + selRect.width - 2, y);
      }
    }
  }

  /**
   * Empty body, so the content border has no left edge.
   */
  protected void paintContentBorderLeftEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h)
  {
  }
}
