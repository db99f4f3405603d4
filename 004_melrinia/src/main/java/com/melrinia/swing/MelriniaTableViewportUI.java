/*
 * Viewport UI that, when its view is a JTable, carries the table's vertical grid lines through the
 * area between y = table height and y = viewport height, one line per column edge. The dragged
 * column's edges move by the header's drag distance. installDefaults takes the viewport background
 * from Table.background.
 */
package com.melrinia.swing;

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

public class MelriniaTableViewportUI extends BasicViewportUI {
  protected void installDefaults(JComponent c) {
    LookAndFeel.installColorsAndFont(c, "Table.background", "Viewport.foreground", "Viewport.font");
  }

  public void paint(Graphics graphics, JComponent component) {
    super.paint(graphics, component);

    if (!(component instanceof JViewport))
      return; // Должен быть нашим
    final JViewport viewport = (JViewport) component;
    if (!(viewport.getView() instanceof JTable))
      return; // Должен подходить по типу
    final JTable table = (JTable) viewport.getView();
    final int yb = table.getHeight();
    final int yt = viewport.getHeight();
    final Rectangle vr = viewport.getViewRect();
    final TableColumnModel columnModel = table.getColumnModel();

    graphics.setColor(table.getGridColor());

    final JTableHeader header = table.getTableHeader();
    final TableColumn draggedColumn = header.getDraggedColumn();

    graphics.setColor(table.getGridColor());

    final int draggedDistance = header.getDraggedDistance();
    int idx = 0;

    int column = 0;
    int width = -1;
    while (idx < columnModel.getColumnCount() && width > vr.x) {
      final TableColumn col = columnModel.getColumn(idx);
      column = col.getWidth();
      width += column;
      idx++;
    }

    // The running edge is kept in viewport coordinates: with vr.x 30 and no column skipped, width
    // starts at -31, so columns 50 and 80 wide get lines at x 19 and 99, each column's last pixel.
    width -= vr.x;
    width -= column;

    while (idx < columnModel.getColumnCount()) {
      final TableColumn col = columnModel.getColumn(idx);
      column = col.getWidth();
      width += column;
      if (col == draggedColumn) {
        // Both edges of the dragged column shift by draggedDistance; the left edge sits one column
        // width back from the right.
        graphics.drawLine(width + draggedDistance - column, yb, width + draggedDistance - column, yt);
        graphics.drawLine(width + draggedDistance, yb, width + draggedDistance, yt);
      } else
      {
        // The edge shared with a dragged next column is left to that column unless the drag goes
        // right, that is, when the distance is positive.
        final boolean draggedColumnNext = idx + 1 < columnModel.getColumnCount() && columnModel.getColumn(idx + 1) == draggedColumn;
        if (!draggedColumnNext || draggedDistance > 0)
        {
          graphics.drawLine(width, yb, width, yt);
        }
      }
      idx++;
    }
  }
}
