package com.melrinia.swing;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import com.melrinia.format.DateMaskFormat;

/**
 * The Text Field Key Listener.
 */
final class TextFieldKeyListener implements KeyListener
{
    /**
     * The selection position.
     */
    private int startPosition;

    /**
     * The Melrinia Text Field {@link MelriniaTextField}.
     */
    private MelriniaTextField melriniaTextField;

    /**
     * Instantiates a new text field key listener.
     * 
     * @param melriniaTextField the text field {@link MelriniaTextField}
     */
    TextFieldKeyListener(MelriniaTextField melriniaTextField)
    {
        this.melriniaTextField = melriniaTextField;
        // -1 means no selection was recorded on key press.
        startPosition = -1;
    }

    /* Ignored methods. */
    @Override
    public final void keyTyped(KeyEvent keyEvent) {}

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    @Override
    public final void keyPressed(KeyEvent keyEvent) 
    {
        // This only applies to date-mask fields and the Delete key. The caret is hidden from press
        // to release.
        if (melriniaTextField.format instanceof DateMaskFormat && KeyEvent.VK_DELETE == keyEvent.getKeyCode())
        {
            if (null != melriniaTextField.getSelectedText())
            {
                // The selection start is remembered so the caret can return there after the key is
                // released.
                startPosition = melriniaTextField.getSelectionStart();
                melriniaTextField.getCaret().setVisible(false);
            }
            else
            {
                startPosition = -1;
            }
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    @Override
    public final void keyReleased(KeyEvent keyEvent) 
    {
        // The caret is restored only when a selection was recorded on press.
        if (melriniaTextField.format instanceof DateMaskFormat && KeyEvent.VK_DELETE == keyEvent.getKeyCode() && -1 != startPosition)
        {
            melriniaTextField.setCaretPosition(startPosition);
            melriniaTextField.getCaret().setVisible(true);
        }
    }
}
