/*
 * Checks that the renderer of a multiline-text cell sets the table row's height itself from the
 * width of the cell's own column and the table's font.
 */
package com.melrinia.swing.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.melrinia.awtx.ColorObject;
import com.melrinia.awtx.XItem;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.Icon;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class XItemTableRendererTest {

    @Test
    void multilineRowHeightFitsTheCellsOwnColumnAndFont() throws Exception {
        // The test measures real font metrics, so it is skipped without a display.
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        XItemTableModel model = new XItemTableModel(new String[] {"a", "b"}, new String[] {"A", "B"},
                new String[] {"text", "text"}, new Icon[2]);
        model.addRow(new XItem("row"));
        JTable table = new JTable(model);
        // A 30-point font makes one wrapped line clearly taller than an unwrapped row.
        table.setFont(new Font("Dialog", Font.PLAIN, 30));
        // The text cannot fit in 80 pixels at this size, but fits on one line in 800.
        table.getColumnModel().getColumn(0).setWidth(80);
        table.getColumnModel().getColumn(1).setWidth(800);
        ColorObject text = new ColorObject("one two three four five six", null);
        text.setType("multiline-text");
        XItemTableRenderer renderer = new XItemTableRenderer(new ColumnFormatterFactory());

        // Rendering in the narrow column wraps the text and makes the row taller.
        renderer.getTableCellRendererComponent(table, text, false, false, 0, 0);
        int wrapped = table.getRowHeight(0);
        // The same text in the wide column brings the row back to one line's height, so a height
        // set for an earlier column is not kept.
        renderer.getTableCellRendererComponent(table, text, false, false, 0, 1);
        assertEquals(table.getFontMetrics(table.getFont()).getHeight(), table.getRowHeight(0));
        assertTrue(wrapped > table.getRowHeight(0));
    }
}
