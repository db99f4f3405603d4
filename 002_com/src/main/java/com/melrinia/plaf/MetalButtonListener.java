/*
 * Button listener that turns rollover on for its button and repaints the button on focus gain. On
 * focus loss it disarms the model before repainting, so releasing the mouse after focus leaves
 * does not fire the button.
 */
package com.melrinia.plaf;

import java.awt.Component;
import java.awt.event.FocusEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.plaf.basic.BasicButtonListener;

class MetalButtonListener extends BasicButtonListener {

    protected AbstractButton button;

    public MetalButtonListener(AbstractButton aButton) {

        super(aButton);
        button = aButton;
        aButton.setRolloverEnabled(true);
    }

    public void focusGained(FocusEvent e) {

        Component component = (Component) e.getSource();
        component.repaint();
    }

    public void focusLost(FocusEvent e) {

        // The event source must be an AbstractButton, or the cast throws ClassCastException. This
        // local hides the button field.
        AbstractButton button = (AbstractButton) e.getSource();
        ButtonModel buttonModel = button.getModel();
        buttonModel.setArmed(false);
        button.repaint();
    }
}
