/*
 * Paints a table header, rendering only the columns that meet the clip in left-to-right or
 * right-to-left order. It then fills the width past the last column with a header-style fill and a
 * bottom line. A column being dragged is skipped in the main loop and painted last at its offset,
 * over its original slot cleared to the parent's background. When the header sits in a scroll
 * pane's viewport, it then asks the scroll pane's main viewport to repaint below the table rows.
 */
package com.melrinia.plaf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MelriniaTableHeaderUI extends BasicTableHeaderUI
{
  public static ComponentUI createUI(JComponent h)
  {
    return new MelriniaTableHeaderUI();
  }

  public void paint(Graphics g, JComponent c)
  {
    // With no columns there is nothing to render, and no filler is drawn.
    if (this.header.getColumnModel().getColumnCount() <= 0) {
      return;
    }

    boolean ltr = this.header.getComponentOrientation().isLeftToRight();
    Rectangle clip = g.getClipBounds();
    Point left = clip.getLocation();
    Point right = new Point(clip.x + clip.width - 1, clip.y);
    TableColumnModel cm = this.header.getColumnModel();
    int cMin = this.header.columnAtPoint(ltr ? left : right);
    int cMax = this.header.columnAtPoint(ltr ? right : left);

    // columnAtPoint gives -1 when a clip edge lies outside every column, for example past the last
    // one. The range then falls back to the first or last column.
    if (cMin == -1) {
      cMin = 0;
    }
    if (cMax == -1) {
      cMax = cm.getColumnCount() - 1;
    }
    TableColumn draggedColumn = this.header.getDraggedColumn();
    int columnMargin = cm.getColumnMargin();
    Rectangle cellRect = this.header.getHeaderRect(cMin);
    for (int column = cMin; column <= cMax; column++) {
      TableColumn aColumn = cm.getColumn(column);
      int columnWidth = aColumn.getWidth();
      cellRect.width = columnWidth;
      // In right-to-left order, cellRect.x moves left before each later column. In left-to-right
      // it moves right after each column and ends at the right edge of the last one. Example:
      // columns 80 and 120 wide starting at 0 leave cellRect.x at 200, where fillEmptySpace
      // begins.
      if (!ltr && column > cMin) {
        cellRect.x -= columnWidth;
      }
      if (aColumn != draggedColumn)
        paintCell(g, cellRect, column);
      if (ltr) {
        cellRect.x += columnWidth;
      }
    }

    if (ltr) {
      fillEmptySpace(g, clip, cellRect);
    } else {
      // In right-to-left order the empty space lies on the left. The clip is cut at cellRect.x and
      // a zero-width start rectangle sits at clip.x, so the filler spans clip.x to cellRect.x.
      fillEmptySpace(g, new Rectangle(clip.x, clip.y, cellRect.x - clip.x, clip.height),
          new Rectangle(clip.x, cellRect.y, 0, cellRect.height));
    }

    if (draggedColumn != null) {
      int draggedColumnIndex = viewIndexForColumn(draggedColumn);
      Rectangle draggedCellRect = this.header.getHeaderRect(draggedColumnIndex);

      // The slot is cleared with the parent background first. The column is then painted shifted
      // by getDraggedDistance over a header-background fill, so it appears above its neighbors.
      g.setColor(this.header.getParent().getBackground());
      g.fillRect(draggedCellRect.x, draggedCellRect.y, draggedCellRect.width, draggedCellRect.height);
      draggedCellRect.x += this.header.getDraggedDistance();

      g.setColor(this.header.getBackground());
      g.fillRect(draggedCellRect.x, draggedCellRect.y, draggedCellRect.width, draggedCellRect.height);
      paintCell(g, draggedCellRect, draggedColumnIndex);
    }

    // Drops the renderer components that paintComponent added to the renderer pane during this
    // paint.
    this.rendererPane.removeAll();

    // repaint the viewport area below the table rows
    if (c.getParent() instanceof JViewport && c.getParent().getParent() instanceof JScrollPane) {
      JViewport viewPort = (JViewport)c.getParent();
      JScrollPane scrPane = (JScrollPane)viewPort.getParent();
      // The header's own parent is the column-header viewport, so the scroll pane's main viewport
      // is fetched to reach the area under the rows.
      viewPort = scrPane.getViewport();
      JTable tab = this.header.getTable();
      int tableBottom = tab.getHeight();
      int viewportHeight = viewPort.getHeight();
      // Repaints the area below the last row so the grid lines drawn by MelriniaTableViewportUI follow
      // the header's state during a column drag.
      viewPort.repaint(0, tableBottom, viewPort.getWidth(), viewportHeight);
    }
  }

  private void paintCell(Graphics g, Rectangle cellRect, int columnIndex)
  {
    Component component = getHeaderRenderer(columnIndex);
    this.rendererPane.paintComponent(g, component, this.header, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
  }

  private int viewIndexForColumn(TableColumn aColumn)
  {
    TableColumnModel cm = this.header.getColumnModel();
    for (int column = 0; column < cm.getColumnCount(); column++) {
      if (cm.getColumn(column) == aColumn) {
        return column;
      }
    }
    return -1;
  }

  /**
   * The filler runs from cellRect.x to the clip's right edge. For example, a clip at x 0 that is
   * 500 wide, with cellRect.x at 200, gives a 300-wide area.
   */
  private void fillEmptySpace(Graphics g, Rectangle clip, Rectangle cellRect) {
    Rectangle r = new Rectangle();
    r.x = cellRect.x;
    r.width = (clip.width + clip.x - cellRect.x);
    r.y = cellRect.y;
    r.height = cellRect.height;

    DrawUtils.fillTableHeader(g, r, false);

    // Two darker() steps from the header background give the color of the bottom rule.
    g.setColor(this.header.getBackground().darker().darker());
    g.drawLine(r.x, r.height - 1, r.x + r.width, r.height - 1);
  }

  private Component getHeaderRenderer(int columnIndex)
  {
    TableColumn aColumn = this.header.getColumnModel().getColumn(columnIndex);

    TableCellRenderer renderer = aColumn.getHeaderRenderer();
    if (renderer == null) {
      renderer = this.header.getDefaultRenderer();
    }
    // The column's own header renderer takes precedence over the header default. It is asked for
    // row -1, not selected and without focus.
    return renderer.getTableCellRendererComponent(this.header.getTable(), aColumn.getHeaderValue(), false, false, -1, columnIndex);
  }
}
