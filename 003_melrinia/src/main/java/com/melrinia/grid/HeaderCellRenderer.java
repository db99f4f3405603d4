/*
 * Renders table header cells for an ObjectTableModel. getTableCellRendererComponent copies the
 * header's colours and font and sets the column title as text. When the model has sorting on, it
 * also attaches a TriangleIcon describing that column's sort state. paint then draws the cell
 * itself rather than using the label's painting: a two-tone gradient background, the title, the
 * icon at the right edge, and the bottom and right border lines. The three layout rectangles are
 * static, so every instance reuses them, and each paint call resets them before use.
 */
package com.melrinia.grid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import com.melrinia.swing.table.TriangleIcon;
import com.melrinia.ui.GradientPainter;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class HeaderCellRenderer extends DefaultTableCellRenderer
{

    private static Rectangle iconBounds = new Rectangle();
    private static Rectangle textBounds = new Rectangle();
    private static Rectangle viewBounds = new Rectangle();
    private final ObjectTableModel model;
    private Color gridColor;

    public HeaderCellRenderer(ObjectTableModel tableModel)
    {
        gridColor = Color.gray;
        model = tableModel;
        setLayout(new BorderLayout());
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column)
    {
        int modelColumn = column;
        if (table != null)
        {
            JTableHeader tableHeader = table.getTableHeader();
            if (tableHeader != null)
            {
                setForeground(tableHeader.getForeground());
                setBackground(tableHeader.getBackground());
                setFont(tableHeader.getFont());
            }
            // The grid colour is kept for paint, which draws the right-hand separator in it.
            gridColor = table.getGridColor();
            // Sort state is kept per model column, so the view index is converted; with a null
            // table the view index is used as is.
            modelColumn = table.getColumnModel().getColumn(column).getModelIndex();
        }
        if (value == null)
            setText("");
        else
            setText(String.valueOf(value));
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        // The icon is cleared on every call because one renderer instance serves all columns;
        // without this a previous column's arrow would stay.
        setIcon(null);
        if (!model.isSortEnabled())
            return this;
        int primarySortColumn = model.getPrimarySortIndex();
        int sortState = model.getSortState(modelColumn);
        String fieldName = model.getFieldName(modelColumn);
        int sortKeyIndex = model.getSortKeyIndex(fieldName);
        if (sortState != ObjectTableModel.SORT_NONE)
        {
            // The icon is told whether this is the primary sort column, whether the order is
            // ascending, and the column's position among the sort keys.
            TriangleIcon sortIcon = new TriangleIcon(primarySortColumn == modelColumn, sortState == ObjectTableModel.SORT_ASC, sortKeyIndex);
            setIcon(sortIcon);
        }
        return this;
    }

    public void paint(Graphics g)
    {

        String text = getText();
        Icon icon = getIcon();
        FontMetrics fm = g.getFontMetrics();
        
        viewBounds.width = getWidth();
        viewBounds.height = getHeight();
        viewBounds.y = viewBounds.x = 0;
        
        iconBounds.x = iconBounds.y = iconBounds.width = iconBounds.height = 0;
        textBounds.x = textBounds.y = textBounds.width = textBounds.height = 0;
        
        // Which gradient variant is drawn depends on whether a sort icon is present.
        GradientPainter.drawTwoToneGradient(g,viewBounds, icon instanceof TriangleIcon);
        
        // Only the clipped text and iconBounds are used from this layout; the text position is
        // computed separately below.
        String clipped = SwingUtilities.layoutCompoundLabel(this, fm, text, icon, getVerticalAlignment(), getHorizontalAlignment(),
                getVerticalTextPosition(), getHorizontalTextPosition(), viewBounds, iconBounds, textBounds,
                getIconTextGap());
        
        
        if (text != null)
        {
        	
            // Text starts 2 pixels from the left edge with its baseline one ascent below the top,
            // whatever the alignment settings.
            int x1 = viewBounds.x + 2;
            int y1 = viewBounds.y + fm.getAscent();
            
            
            g.setColor(getForeground());
            BasicGraphicsUtils.drawStringUnderlineCharAt(g, clipped, -1, x1, y1);
        }
        if (icon != null)
            icon.paintIcon(this, g, viewBounds.x + viewBounds.width - iconBounds.width, iconBounds.y);
        // The bottom line is two shades darker than the background; the right line uses the
        // table's grid colour so header separators match the grid.
        g.setColor(getBackground().darker().darker());
        g.drawLine(0, viewBounds.height - 1, viewBounds.width, viewBounds.height - 1);
        g.setColor(gridColor);
        g.drawLine(viewBounds.width - 1, 0, viewBounds.width - 1, viewBounds.height);
    }
}
