/*
 * Handles clicks on the message dialog's buttons. The details button toggles the detail panel in
 * and out, grows or shrinks the panel's height by the stored detail size, and repacks the window.
 * Every other command falls through to hiding and disposing the window.
 */
package com.melrinia.awtx;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Обрабатывает нажатия на кнопки диалога.
 */
final class ButtonActionListener implements ActionListener
{
	private MessageDialog dialog;

	ButtonActionListener(MessageDialog d)
	{
		dialog = d;
	}

	/**
	 * Defines action to be taken when user presses any button within dialog.
	 * @param event action event.
	 */
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		String cmd = event.getActionCommand();

		try
		{
			// The action command stays the label the button was created with. After a toggle, the
			// command still equals the show text while the button text alternates, so the text
			// comparison below decides whether to show or hide the details.
			if(cmd.equals(dialog.bundle.getMessage("button.show")))
			{
				JButton b = (JButton)event.getSource();

				Dimension d = dialog.dialog.getSize();

				if(b.getText().equals(dialog.bundle.getMessage("button.show")))
				{
					d.height += dialog.detailSize.height;

					dialog.add(dialog.detailPanel, BorderLayout.SOUTH);
					b.setText(dialog.bundle.getMessage("button.hide"));
				}
				else
				{
					d.height -= dialog.detailSize.height;

					dialog.remove(dialog.detailPanel);
					b.setText(dialog.bundle.getMessage("button.show"));
				}

				dialog.setSize(d);

				dialog.dialog.pack();
				return;
			}
			if(cmd.equals(dialog.bundle.getMessage("button.yes")))
			{
			}
			else if(cmd.equals(dialog.bundle.getMessage("button.no")))
			{
			}
			else if(cmd.equals(dialog.bundle.getMessage("button.close")))
			{
			}
		}
		catch(NoSuchFieldError err)
		{
			err.printStackTrace();
		}

		if(dialog.dialog == null)
		{
			return;
		}

		dialog.dialog.setVisible(false);
		dialog.dialog.dispose();
	}
}
