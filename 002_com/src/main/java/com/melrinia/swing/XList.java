/*
 * Single-selection list of XItem objects held in a DefaultListModel and displayed by their labels.
 * Items are added through addXItem and selected by label, with the renderer swapping each XItem
 * for its label before default rendering.
 */
package com.melrinia.swing;

import com.melrinia.awtx.XItem;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class XList extends JList {

    public XList() {
        super(new DefaultListModel());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setCellRenderer(new Renderer());
    }

    /**
     * The cast relies on the model set in the constructor; replacing it with another model type
     * makes this throw.
     */
    public void addXItem(XItem xItem) {
        ((DefaultListModel)getModel()).addElement(xItem);
    }

    /**
     * A null label clears the selection. If the selected item already has the label nothing
     * changes; otherwise the first item with that label is selected and scrolled into view, and no
     * match leaves the selection as it was.
     */
    public void setSelectedXItem(String label) {
        if (label == null) {
            setSelectedIndex(-1);
            return;
        }

        XItem xItem = (XItem)getSelectedValue();

        if (xItem == null || !(label.equals(xItem.getLabel()))) {
            ListModel model = getModel();
            int i, size = model.getSize();

            for (i = 0; i < size; i++) {
                xItem = (XItem)model.getElementAt(i);
                if (label.equals(xItem.getLabel())) {
                    setSelectedIndex(i);
                    ensureIndexIsVisible(i);
                    return;
                }
            }
        }
    }

    public XItem getSelectedXitem() {
        return (XItem)getSelectedValue();
    }

    private class Renderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(
                JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            // Values that are not XItem are rendered unchanged.
            if (value instanceof XItem) {
                value = ((XItem)value).getLabel();
            }
            return super.getListCellRendererComponent(list, value, index,
                                                      isSelected, cellHasFocus);
        }
    }
}
