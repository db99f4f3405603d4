/*
 * Panel that, on each property change it receives, sets a JButton's enabled state from a
 * FlatButton's enabled state.
 */
package com.melrinia.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Кнопка с выпадающим меню
 */
public class DropDownButton extends JPanel implements PropertyChangeListener
{

    public void propertyChange(PropertyChangeEvent e)
    {
        JButton button = null;
        FlatButton dropDown = null;
        button.setEnabled(dropDown.isEnabled());
    }
}
