/*
 * A check-box menu item with a white background and no border that carries a column identifier,
 * which also serves as its string form.
 */
package com.melrinia.ticker.dialogs;

import java.awt.Color;

import javax.swing.JCheckBoxMenuItem;

final class ColumnMenuItem extends JCheckBoxMenuItem {

    private String identifier;

    public ColumnMenuItem() {
        setBackground(new Color(0xFF, 0xFF, 0xFF));
        setBorder(null);
    }

    public final void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public final String getIdentifier() {
        return identifier;
    }

    /**
     * Returns the identifier, not the header text shown on the item.
     */
    public final String toString() {
        return identifier;
    }
}
