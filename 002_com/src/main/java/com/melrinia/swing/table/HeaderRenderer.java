/*
 * Renders a table column header as a label whose icon reflects the model's sort state, then paints
 * the cell itself with a header fill, left-aligned text, the icon at the right edge and two border
 * lines. getTableCellRendererComponent copies colors and font from the table header, converts the
 * column to a model index and asks XItemTableModel for that column's sort state, sort order value
 * and custom icon; a sorted column gets a TriangleIcon, placed beside the custom icon when there
 * is one. paint lays out text and icon with SwingUtilities.layoutCompoundLabel into three static
 * rectangles reused on every call instead of allocated.
 */
package com.melrinia.swing.table;

import com.melrinia.plaf.DrawUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Default header renderer.
 */
public class HeaderRenderer extends DefaultTableCellRenderer {

    /**
     * Модель таблицы
     */
    private final XItemTableModel itemModel;
    /**
     * Цвет границ
     */
    private Color gridColor = Color.gray;
    /**
     * Static, so shared by every HeaderRenderer; paint resets them before each layout.
     */
    private static Rectangle paintIconR = new Rectangle();
    private static Rectangle paintTextR = new Rectangle();
    private static Rectangle paintViewR = new Rectangle();

    public HeaderRenderer(XItemTableModel itemModel) {
        this.itemModel = itemModel;
        setLayout(new BorderLayout());
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int modelColumn) {
        // Used as a view column index: with a table it is mapped to the model index, without one
        // it is used as is.
        int col = modelColumn;
        if (table != null) {
            JTableHeader header = table.getTableHeader();
            if (header != null) {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            }
            // Kept for paint, which draws the right-hand separator in this color.
            gridColor = table.getGridColor();
            col = table.getColumnModel().getColumn(modelColumn).getModelIndex();
        }

        setText((value == null) ? "" : String.valueOf(value));
        // The same renderer is reused for every column, so border and icon are reset on each call;
        // otherwise the previous column's icon would stay.
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        setIcon(null);

        // When the model is not sorted no icon is set, so custom column icons are not shown
        // either.
        if (itemModel.isSorted()) {
            int activeColumn = itemModel.getActiveSortColumn();
            // order 0 means this column is not sorted; otherwise order == 1 sets the triangle's
            // direction flag and index is the value getSortingOrder returns for the column id.
            int order = itemModel.getColumnSortState(col);
            String columnId = itemModel.getColumnId(col);
            int index = itemModel.getSortingOrder(columnId);
            // The icon array is indexed by model column, which is why col was converted above.
            Icon icon = itemModel.getIcons()[col];
            if (order != 0) {
                Icon triangle = new TriangleIcon(activeColumn == col, order == 1, index);
                if (icon == null) {
                    // column does not have a custom icon, display the sort triangle
                    setIcon(triangle);
                } else {
                    // Combine the custom icon of the column (left) and the sort triangle (right) in one image
                    BufferedImage dceBImg = new BufferedImage(triangle.getIconWidth() + icon.getIconWidth(), Math.max(triangle.getIconHeight(), icon.getIconHeight()), BufferedImage.TYPE_4BYTE_ABGR);
                    // The image holds both icons side by side, e.g. a 16×16 custom icon and a 10×8
                    // triangle give a 26×16 ABGR image whose unpainted area stays transparent.
                    Graphics g = dceBImg.getGraphics();

                    // Paint the custom icon on the left side of the image
                    icon.paintIcon(null, g, 0, 0);
                    // Now paint the triangle to the right of the custom icon
                    triangle.paintIcon(null, g, icon.getIconWidth(), 0);
                    // Wrapping in ImageIcon hides the TriangleIcon, so paint's instanceof checks
                    // are false for combined icons.
                    setIcon(new ImageIcon(dceBImg));
                }
            } else {
                // An unsorted column in a sorted model shows only its custom icon, which may be
                // null.
                setIcon(icon);
            }
        }

        return this;
    }


    /**
     * Рисуем виджет
     */
    public void paint(Graphics g) {
        // super.paint is not called, so the cell's look comes only from the steps below.
        String text = getText();
        Icon icon = getIcon();
        FontMetrics fm = g.getFontMetrics();
        Rectangle paintViewR = HeaderRenderer.paintViewR;
        Rectangle paintIconR = HeaderRenderer.paintIconR;
        Rectangle paintTextR = HeaderRenderer.paintTextR;
        // layoutCompoundLabel writes into these shared rectangles, so they are cleared before use.
        paintViewR.x = paintViewR.y = 0;
        paintViewR.width = getWidth();
        paintViewR.height = getHeight();
        paintIconR.x = paintIconR.y = paintIconR.width = paintIconR.height = 0;
        paintTextR.x = paintTextR.y = paintTextR.width = paintTextR.height = 0;

        boolean activeSort = (icon instanceof TriangleIcon) ? ((TriangleIcon) icon).isActive() : false;
        // The fill is told whether the icon is a sort triangle.
        DrawUtils.fillTableHeader(g, paintViewR, icon instanceof TriangleIcon);

        // The returned text is clipped to the space left beside the icon.
        String clippedText =
                SwingUtilities.layoutCompoundLabel(this, fm, text, icon, getVerticalAlignment(), getHorizontalAlignment(),
                        getVerticalTextPosition(), getHorizontalTextPosition(), paintViewR, paintIconR,
                        paintTextR, getIconTextGap());

        if (text != null) {
            // Text sits at a fixed 2 px from the left and one ascent from the top, ignoring
            // paintTextR's position, so alignment settings only affect clipping.
            int textX = paintViewR.x + 2;
            int textY = paintViewR.y + fm.getAscent();
            g.setColor(getForeground());
            // -1 means no mnemonic character is underlined.
            BasicGraphicsUtils.drawStringUnderlineCharAt(g, clippedText, -1, textX, textY);
        }

        if (icon != null) {
            // The icon is pushed flush right: in a 120 px cell a 26 px icon starts at x 94.
            icon.paintIcon(this, g, paintViewR.x + paintViewR.width - paintIconR.width, paintIconR.y);
        }

        // Bottom edge two shades darker than the background, then a right edge in the table's grid
        // color separating columns.
        g.setColor(getBackground().darker().darker());
        g.drawLine(0, paintViewR.height - 1, paintViewR.width, paintViewR.height - 1);
        g.setColor(gridColor);
        g.drawLine(paintViewR.width - 1, 0, paintViewR.width - 1, paintViewR.height);
    }
}
