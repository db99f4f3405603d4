package com.melrinia.awtx;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Обрабатывает нажатую клавишу ESCAPE в диалоге.
 */
final class EscapeKeyListener extends KeyAdapter
{
	private MessageDialog dialog;

	EscapeKeyListener(MessageDialog d)
	{
		dialog = d;
	}


	/**
	 * Defines action to be taken when user presses ESC within dialog.
	 * @param event action event.
	 */
	@Override
	public final void keyPressed(final KeyEvent event)
	{
		// This listener is attached to each button, so Esc closes the dialog whenever a button has
		// focus.
		if(event.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			if(dialog.dialog == null)
			{
				return;
			}

			dialog.dialog.setVisible(false);
			dialog.dialog.dispose();
		}
	}
}
