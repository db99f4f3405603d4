package com.melrinia.awtx;

import java.beans.PropertyChangeListener;

/**
 * Receives button state changes by action command: a property change named after a command
 * enables or disables the button that has it.
 */
public interface ButtonStateListener extends PropertyChangeListener {

    /**
     * Returns whether this listener holds a button with the given action command.
     */
    public boolean hasButton(String actionCommand);

    public void setButtonEnabled(String actionCommand, boolean enabled);
}
