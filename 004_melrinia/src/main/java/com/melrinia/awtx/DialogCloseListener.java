package com.melrinia.awtx;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listeners for window closing event.
 */
final class DialogCloseListener extends WindowAdapter
{
	private MessageDialog dialog;

	DialogCloseListener(MessageDialog d)
	{
		dialog = d;
	}


	/**
	 * Executes appropriate actions when user closes window using the "Close"
	 * window button.
	 * @param event window event.
	 */
	@Override
	public final void windowClosing(final WindowEvent event)
	{
		// dialog.dialog is set only by showDialog and is null before that.
		if(dialog.dialog == null)
		{
			return;
		}
		dialog.dialog.setVisible(false);
		dialog.dialog.dispose();
	}
}
