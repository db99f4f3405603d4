/*
 * Handles clicks and hover on the popup's day cells; only cells with the hand cursor, which
 * refresh gives to days of the shown month, react. A click writes the chosen day into the linked
 * text field and notifies the field's key listeners. It then unregisters the outside-press
 * listener and hides the popup.
 */
package com.melrinia.swing.calendar;

import com.melrinia.plaf.MelriniaTheme;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;

final class DayListener implements MouseListener {

	private Color savedBackground;
	private Color highlightColor;
	private CalendarPopup popupCalendar;

	DayListener(CalendarPopup ownerCalendar) {
		popupCalendar = ownerCalendar;
		highlightColor = MelriniaTheme.getInstance().getPrimaryControl();
	}

	public final void mouseClicked(MouseEvent evt) {
		JLabel label = (JLabel) evt.getSource();
		if (label.getCursor().getType() != Cursor.HAND_CURSOR)
		{
			return;
		}
		// The label's name holds the day of month set by refresh. The shared calendar already
		// holds currentDate at noon, so only the day changes.
		int dayOfMonth = Integer.parseInt(label.getName());
		popupCalendar.calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
		// The field keeps its style: if its text held a time, the current hour and minute are
		// filled in rather than the old time.
		if (popupCalendar.targetField.getText().contains(":")) {
			Calendar now = Calendar.getInstance();
			popupCalendar.calendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
			popupCalendar.calendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
			popupCalendar.targetField.setText(popupCalendar.dateTimeFormat.format(popupCalendar.calendar.getTime()));
		} else {
			popupCalendar.targetField.setText(popupCalendar.dateFormat.format(popupCalendar.calendar.getTime()));
		}
		// Listeners are called directly, not through the event queue, so they all run before the
		// popup is hidden.
		KeyListener[] keyListeners = popupCalendar.targetField.getKeyListeners();
		// создаем событие нажатия клавиши, чтобы оповестить слушателей поля об изменении
		for (KeyListener listener : keyListeners) {
			listener.keyPressed(new KeyEvent(popupCalendar.targetField, KeyEvent.KEY_PRESSED, new Date().getTime(), 0, KeyEvent.VK_CLEAR));
		}

		Toolkit.getDefaultToolkit().removeAWTEventListener(popupCalendar.eventListener);
		popupCalendar.popup.hide();
	}

	public final void mousePressed(MouseEvent evt) {
	}

	public final void mouseReleased(MouseEvent evt) {
	}

	public final void mouseEntered(MouseEvent evt) {
		JLabel label = (JLabel) evt.getSource();
		if (label.getCursor().getType() != Cursor.HAND_CURSOR)
		{
			return;
		}

		// Each cell has its own listener, so the saved color belongs to this cell alone and
		// mouseExited puts it back.
		savedBackground = label.getBackground();
		label.setBackground(highlightColor);
	}

	public final void mouseExited(MouseEvent evt) {
		JLabel label = (JLabel) evt.getSource();
		label.setBackground(savedBackground);
	}
}
