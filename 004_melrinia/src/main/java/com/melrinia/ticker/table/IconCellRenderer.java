/*
 * Renders table cells as an icon centred horizontally and aligned to the top.
 */
package com.melrinia.ticker.table;

import javax.swing.Icon;
import javax.swing.table.DefaultTableCellRenderer;

final class IconCellRenderer extends DefaultTableCellRenderer {
    public IconCellRenderer() {
        setHorizontalAlignment(CENTER);
        setVerticalAlignment(TOP);
    }

    /**
     * Text is never set here, so a cell shows only an Icon value; any other value clears the icon.
     */
    public final void setValue(Object value) {
        setIcon(value instanceof Icon ? (Icon)value : null);
    }
}
