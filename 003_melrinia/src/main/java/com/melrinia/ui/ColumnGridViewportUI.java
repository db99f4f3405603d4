/*
 * Paints the part of a scroll pane's viewport that lies below a JTable's rows, extending the
 * table's vertical grid lines into that empty space so it still looks divided into columns. It
 * draws only when the viewport's view is a JTable, and it follows a column being dragged in the
 * header.
 */
package com.melrinia.ui;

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

/**
 * Class represents UI for Viewport with vertical grid lines between columns
 * below the table.
 */
public class ColumnGridViewportUI extends BasicViewportUI {

	/**
	 * Takes the background colour from the table defaults, so the space under the rows matches the
	 * table.
	 */
	protected void installDefaults(JComponent c) {
        LookAndFeel.installColorsAndFont (c, "Table.background", "Viewport.foreground", "Viewport.font");
	}

	public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        if (!(c instanceof JViewport)) {
        	return;
        }

        JViewport vp = (JViewport) c;
        if (!( vp.getView() instanceof JTable)) return;
        JTable table = (JTable) vp.getView();

        // Each line spans the y values from the table's height to the viewport's height.
        int tableTop = table.getHeight();
        int vertStart = vp.getHeight();
        Rectangle clip = vp.getViewRect();

        TableColumnModel cm = table.getColumnModel();
        g.setColor(table.getGridColor());
        JTableHeader pTableHeader = table.getTableHeader();
        TableColumn draggedColumn = pTableHeader != null ? pTableHeader.getDraggedColumn() : null;
        g.setColor(table.getGridColor());
        int draggedDistance = pTableHeader != null ? pTableHeader.getDraggedDistance() : 0;


        int colIndex =0;
    	int clipX = -1,width=0;
    	while (colIndex<cm.getColumnCount()&&clipX>clip.x) {
        	width = cm.getColumn(colIndex).getWidth();
        	clipX +=width;
        	colIndex++;
    	}

    	// The scroll offset clip.x shifts x to the left, and each column width then advances it,
    	// so each line lands on a column's right edge; with clip.x 0 and widths 50 and 30, the
    	// lines fall at 49 and 79.
    	int x = clipX-clip.x-width;
        for(;colIndex<cm.getColumnCount();colIndex++) {
            TableColumn aColumn = cm.getColumn(colIndex);
            width = aColumn.getWidth();
            x += width;
            // A dragged column draws both of its edges, each moved by the header's drag distance.
            if (aColumn == draggedColumn) {
                g.drawLine(x + draggedDistance - width, tableTop, x + draggedDistance - width, vertStart);
                g.drawLine(x + draggedDistance, tableTop, x + draggedDistance, vertStart);
            }
            else  if (colIndex+1<cm.getColumnCount() && cm.getColumn(colIndex+1) == draggedColumn && draggedDistance<=0)
            {
            }
            else
            	g.drawLine(x,tableTop,x,vertStart);
        }
	}


}
