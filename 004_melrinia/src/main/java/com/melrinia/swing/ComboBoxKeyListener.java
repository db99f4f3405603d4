package com.melrinia.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;

/**
 * The Combo Box Key Listener.
 */
final class ComboBoxKeyListener extends KeyAdapter
{
    /**
     * The Melrinia Autocomplete Combo Box.
     */
    private MelriniaAutocompleteComboBox comboBox;

    /**
     * Instantiates a new combo box key listener.
     *
     * @param comboBox the combo box {@link MelriniaAutocompleteComboBox}
     */
    ComboBoxKeyListener(MelriniaAutocompleteComboBox comboBox)
    {
        this.comboBox = comboBox;
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyAdapter#keyReleased(java.awt.event.KeyEvent)
     */
    @Override
    public final void keyReleased(KeyEvent ke)
    {
        // if this combo box is not editable then do nothing
        if (!((JTextField)comboBox.getEditor().getEditorComponent()).isEditable())
        {
            // A read-only editor keeps the full item list.
            return;
            
        }
        // if the key typed is a character and not a command
        if (Character.isLetterOrDigit(ke.getKeyChar()) 
        || Character.isSpaceChar(ke.getKeyChar())
            || ke.getKeyCode() == KeyEvent.VK_BACK_SPACE
            || ke.getKeyCode() == KeyEvent.VK_DELETE)
        {
            // get the text already typed in the combo box
            String prefix = comboBox.getEditor().getItem().toString();
            
            // create the new pool of items using the pattern
            List newItems = new ArrayList();
            // Matching is case-sensitive against the full item list, not the shown one. An empty
            // prefix matches every item.
            for (Object item : comboBox.items)
            {
                // A null item would throw here, so the item list must not contain nulls.
                if (item.toString().startsWith(prefix))
                {
                    newItems.add(item);
                }
            }
            
            // if the matching items differ from the shown ones
            if (!shownItems().equals(newItems))
            {
                // remove all old items
                comboBox.removeAllItems();
                
                // add the new ones
                DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();
                // The model is refilled from the matches in the same order as the full list.
                for (Object element : newItems)
                {
                    // Adding to an empty model selects the first element and overwrites the
                    // editor. That is why the typed prefix is put back after the loop.
                    comboBox.addItem(element);
                }
                
                // keep the typed text in the editor
                comboBox.getEditor().setItem(prefix);
                
                // resize popup
                comboBox.setMaximumRowCount(Math.min(newItems.size(), 7));

                // show popup if model is not empty
                comboBox.setPopupVisible(model.getSize() > 0);
            }
            // select the typed text
            comboBox.setSelectedItem(prefix);
        }
    }

    /**
     * Returns the items currently shown in the combo box model.
     *
     * @return the shown items
     */
    private List shownItems()
    {
        List shown = new ArrayList();
        for (int i = 0; i < comboBox.getModel().getSize(); i++)
        {
            shown.add(comboBox.getModel().getElementAt(i));
        }
        return shown;
    }
}
