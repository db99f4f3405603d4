/*
 * Opens the date popup when the calendar button is clicked, seeding it with the date read from the
 * linked text field. A click that arrives while the button's open flag is set only clears that
 * flag.
 */
package com.melrinia.swing.calendar;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

final class ButtonClickListener implements MouseListener {
	private CalendarButton button;

	ButtonClickListener(CalendarButton aButton) {
		button = aButton;
	}

	public final void mouseClicked(MouseEvent evt) {
		if (!button.isEnabled()) {
			return;
		}

		// The popup's global press handler sets this flag when a press lands on this button, and
		// it hides the popup in the same step. Clearing the flag and returning here keeps the
		// click from opening the popup again.
		if (button.isOpen()) {
			button.setOpen(false);

			return;
		}

		Date inputDate;
		String inputValue = button.textField.getText();
		try {
			if (inputValue.contains(":")) { // в строке есть время, не только дата
				inputDate = button.dateTimeFormat.parse(inputValue);
			} else {
				inputDate = button.dateFormat.parse(inputValue);
			}
		} catch (Exception e) {
			inputDate = new Date(); // текущая дата, если применение парсера не удалось
		}

		CalendarPopup.show(inputDate, button);
	}

	public final void mouseEntered(MouseEvent evt) {
	}

	public final void mouseExited(MouseEvent evt) {
	}

	public final void mousePressed(MouseEvent evt) {
	}

	public final void mouseReleased(MouseEvent evt) {
	}
}
