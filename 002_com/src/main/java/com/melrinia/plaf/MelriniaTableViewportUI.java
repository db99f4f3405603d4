/*
 * Extends viewport painting for a JTable view shorter than its viewport. Column divider lines in
 * the table's grid color continue from the table's bottom to the viewport's bottom. During a
 * header column drag, it draws the dragged column's two edges shifted by the drag distance and
 * skips the line that column would cover.
 */
package com.melrinia.plaf;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.LookAndFeel;
import javax.swing.plaf.basic.BasicViewportUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MelriniaTableViewportUI extends BasicViewportUI
{
  protected void installDefaults(JComponent c)
  {
    // The background comes from Table.background, so the space below the rows matches the table.
    LookAndFeel.installColorsAndFont(c, "Table.background", "Viewport.foreground", "Viewport.font");
  }

  public void paint(Graphics g, JComponent c)
  {
    super.paint(g, c);
    if (!(c instanceof JViewport)) {
      return;
    }
    JViewport vp = (JViewport)c;
    if (!(vp.getView() instanceof JTable)) {
      return;
    }

    // continue the column grid lines below the last table row
    JTable table = (JTable)vp.getView();
    int tableBottom = table.getHeight();
    int viewportHeight = vp.getHeight();

    Rectangle vr = vp.getViewRect();
    int x = -1;
    int w = 0;
    TableColumnModel cm = table.getColumnModel();

    g.setColor(table.getGridColor());

    JTableHeader headerTable = table.getTableHeader();
    TableColumn column = headerTable == null ? null : headerTable.getDraggedColumn();

    g.setColor(table.getGridColor());
    int shiftPos = headerTable == null ? 0 : headerTable.getDraggedDistance();
    int i = 0;
    // x starts at -1, so with vr.x at 0 or more this loop does not run. x becomes -1 - vr.x and
    // every column is walked below. Example: vr.x 30 and a first column 100 wide put its divider
    // at 69, the column's last pixel in viewport coordinates.
    for (; (i < cm.getColumnCount()) && (x > vr.x); i++) {
      TableColumn aColumn = cm.getColumn(i);
      x += (w = aColumn.getWidth());
    }
    x -= vr.x + w;
    for (; i < cm.getColumnCount(); i++) {
      TableColumn aColumn = cm.getColumn(i);
      int prevX = x;
      x += aColumn.getWidth();
      if (aColumn == column) {
        // prevX + shiftPos and x + shiftPos are the dragged column's left and right edges, moved
        // by the drag distance.
        g.drawLine((x + shiftPos) - (x - prevX), tableBottom, (x + shiftPos) - (x - prevX), viewportHeight);
        g.drawLine(x + shiftPos, tableBottom, x + shiftPos, viewportHeight);
      } else {
        // When the next column is the dragged one and moved left or not at all, this column's
        // right-edge line is skipped.
        if ((i + 1 < cm.getColumnCount()) && (cm.getColumn(i + 1) == column) && (shiftPos <= 0)) {
          continue;
        }
        g.drawLine(x, tableBottom, x, viewportHeight);
      }
    }
  }
}
