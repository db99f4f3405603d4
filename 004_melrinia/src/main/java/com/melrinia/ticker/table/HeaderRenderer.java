/*
 * Renders header cells with a gradient background, the header text or an icon, and a sort
 * indicator for columns in the model's sorted list. getTableCellRendererComponent sets up this one
 * label for a column, then paint lays out and draws it by hand instead of using the default label
 * painting.
 */
package com.melrinia.ticker.table;

import com.melrinia.plaf.DrawUtils;
import com.melrinia.swing.format.SortIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/** Custom header renderer. Includes sort order indicators. */
public final class HeaderRenderer extends DefaultTableCellRenderer {

  /** Rectangles for updating view. */
  private static Rectangle iconRect = new Rectangle();

  private static Rectangle textRect = new Rectangle();

  private static Rectangle viewRect = new Rectangle();

  /** Color to draw grid. */
  private Color gridColor = Color.gray;

  /** Creates renderer. */
  public HeaderRenderer() {

    super();
    setLayout(new BorderLayout());
  }

  public Component getTableCellRendererComponent(JTable table, Object v, boolean isSel,
      boolean hasFocus, int rIndex, int cIndex) {

    JTableHeader header = table.getTableHeader();
    if (header != null) {
      setForeground(header.getForeground());
      setBackground(header.getBackground());
      setFont(header.getFont());
    }

    // Grid Color
    gridColor = table.getGridColor();

    // Borders
    setBorder(UIManager.getBorder("TableHeader.cellBorder"));

    // Icon headers carry no text, so paint centres the icon in the cell.
    if (v instanceof ImageIcon) {
      // icons
      ImageIcon icon = (ImageIcon)v;
      setText(null);
      setIcon(icon);
      setIconTextGap(0);
    } else {
      // other
      String str = (v == null) ? "" : String.valueOf(v);
      setText(str);

      // check sorted columns
      TickerColumnModel colModel = (TickerColumnModel)table.getColumnModel();
      TickerColumn column = (TickerColumn)colModel.getColumn(cIndex);
      ArrayList sortedColumns = colModel.getSortedColumns();
      int index = sortedColumns.indexOf(column);
      if (index == -1) {
        setIcon(null);
      } else {
        // The sorted list ends with the primary key, so the position is reversed: for a list [A,
        // B], B gets 0 and A gets 1.
        index = sortedColumns.size() - index - 1;
        SortIcon icon = new SortIcon(true, (column.getSortOrder() == TickerColumn.ASC), index);
        setIcon(icon);
      }

    }

    return this;
  }

  public final void paint(Graphics g) {

    String text = getText();
    Icon icon = getIcon();
    FontMetrics fm = g.getFontMetrics();
    viewRect.width = getWidth();
    viewRect.height = getHeight();

    // The rectangles are static and shared by every instance, so each paint resets them before
    // layoutCompoundLabel fills iconRect and textRect.
    iconRect.x = iconRect.y = iconRect.width = iconRect.height = viewRect.x = viewRect.y = 0;
    textRect.x = textRect.y = textRect.width = textRect.height = 0;

    // The flag is true only for a sort indicator, because icon headers are plain ImageIcons.
    DrawUtils.drawTwoToneGradient(g, viewRect, icon instanceof SortIcon);

    String clippedText = SwingUtilities.layoutCompoundLabel(this, fm, text, icon,
        getVerticalAlignment(), getHorizontalAlignment(), getVerticalTextPosition(),
        getHorizontalTextPosition(), viewRect, iconRect, textRect, getIconTextGap());

    // Draw the text
    if (text != null) {
      // Text starts 2 pixels in and on the first line, ignoring textRect's position; only the
      // clipped string from the layout is used, and -1 underlines no character.
      int tx = viewRect.x + 2;
      int ty = viewRect.y + fm.getAscent();

      g.setColor(getForeground());
      BasicGraphicsUtils.drawStringUnderlineCharAt(g, clippedText, -1, tx, ty);
    }

    if (icon != null) {
      int xAlign = 0;
      int yAlign = 0;
      // An icon-only header is centred, while a sort icon sits flush at the right edge at the
      // height the layout chose.
      if (text == null) {
        xAlign = viewRect.width / 2 - icon.getIconWidth() / 2;
        yAlign = viewRect.height / 2 - icon.getIconHeight() / 2;
      } else {
        xAlign = viewRect.x + viewRect.width - iconRect.width;
        yAlign = iconRect.y;
      }
      icon.paintIcon(this, g, xAlign, yAlign);
    }

    // set proper colors
    g.setColor(getBackground().darker().darker());
    // A dark bottom line and a right edge in the table's grid colour separate adjacent headers
    // like grid cells.
    g.drawLine(0, viewRect.height - 1, viewRect.width, viewRect.height - 1);
    g.setColor(gridColor);
    g.drawLine(viewRect.width - 1, 0, viewRect.width - 1, viewRect.height);
  }

}
