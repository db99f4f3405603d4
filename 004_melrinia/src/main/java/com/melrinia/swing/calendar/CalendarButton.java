/*
 * A clickable calendar icon bound to a text field. Its open flag is written by the popup's press
 * handler and read by the click listener to decide between opening a popup and only clearing the
 * flag.
 */
package com.melrinia.swing.calendar;

import com.melrinia.plaf.DrawUtils;

import java.awt.Cursor;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JTextField;

public final class CalendarButton extends JLabel {
	/**
	 * These patterns must match the popup's own formats, because the popup writes the field with
	 * those and the click listener parses the text back with these.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy"); // y - год; М - месяц; d - день
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	JTextField textField;
	private boolean open = false;

	public final boolean isOpen() {
		return open;
	}

	public final void setOpen(boolean open) {
		this.open = open;
	}

	public CalendarButton(JTextField parentInput) {
		super(DrawUtils.loadIcon("rc/calendar.gif"));
		textField = parentInput;
		setDisabledIcon(DrawUtils.loadIcon("rc/calendar_disabled.gif"));
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		addMouseListener(new ButtonClickListener(this));
	}

	final JTextField getTextField() {
		return textField;
	}
}
