/*
 * Combo box that starts with an empty DefaultComboBoxModel, is marked by a client property as a
 * table cell editor, and sends its editor component's key events to a ComboBoxKeyListener built
 * with this box.
 */
package com.melrinia.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class MelriniaAutocompleteComboBox extends JComboBox {

    List items = new ArrayList();

    public MelriniaAutocompleteComboBox() {
        this.setModel(new DefaultComboBoxModel());
        this.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        this.getEditor().getEditorComponent().addKeyListener(new ComboBoxKeyListener(this));
    }
}
