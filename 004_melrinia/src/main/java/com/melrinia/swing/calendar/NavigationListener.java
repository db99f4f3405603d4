/*
 * Handles the four arrow labels of the popup header. Single arrows move currentDate by one month
 * and double arrows by one year; the time is then pinned to noon and the grid redrawn. Each arrow
 * is recognised by its exact label text, spaces included, which must match the text set when the
 * header is built. Any other text does nothing.
 */
package com.melrinia.swing.calendar;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;

import javax.swing.JLabel;

final class NavigationListener implements MouseListener {
	private CalendarPopup calendar;

	NavigationListener(CalendarPopup ownerCalendar) {
		calendar = ownerCalendar;
	}

	public final void mouseClicked(MouseEvent evt) {
		String label = ((JLabel) evt.getComponent()).getText();

		if (" > ".equals(label)) {
			// Calendar.add keeps the day inside the new month, so day 31 becomes 30 when stepping
			// into a 30-day month.
			calendar.calendar.setTime(calendar.currentDate);
			calendar.calendar.add(Calendar.MONTH, 1);
			calendar.calendar.set(Calendar.HOUR_OF_DAY, 12);
			calendar.calendar.set(Calendar.MINUTE, 0);
			calendar.calendar.set(Calendar.SECOND, 0);
			calendar.calendar.set(Calendar.MILLISECOND, 0);
			calendar.currentDate = calendar.calendar.getTime();
			calendar.refresh(calendar.currentDate);
		} else if (" < ".equals(label)) {
			calendar.calendar.setTime(calendar.currentDate);
			calendar.calendar.add(Calendar.MONTH, -1);
			calendar.calendar.set(Calendar.HOUR_OF_DAY, 12);
			calendar.calendar.set(Calendar.MINUTE, 0);
			calendar.calendar.set(Calendar.SECOND, 0);
			calendar.calendar.set(Calendar.MILLISECOND, 0);
			calendar.currentDate = calendar.calendar.getTime();
			calendar.refresh(calendar.currentDate);
		} else if (">>".equals(label)) {
			calendar.calendar.setTime(calendar.currentDate);
			// For the same reason, adding a year to the 29th of a leap February gives the 28th.
			calendar.calendar.add(Calendar.YEAR, 1);
			calendar.calendar.set(Calendar.HOUR_OF_DAY, 12);
			calendar.calendar.set(Calendar.MINUTE, 0);
			calendar.calendar.set(Calendar.SECOND, 0);
			calendar.calendar.set(Calendar.MILLISECOND, 0);
			calendar.currentDate = calendar.calendar.getTime();
			calendar.refresh(calendar.currentDate);
		} else if ("<<".equals(label)) {
			calendar.calendar.setTime(calendar.currentDate);
			calendar.calendar.add(Calendar.YEAR, -1);
			calendar.calendar.set(Calendar.HOUR_OF_DAY, 12);
			calendar.calendar.set(Calendar.MINUTE, 0);
			calendar.calendar.set(Calendar.SECOND, 0);
			calendar.calendar.set(Calendar.MILLISECOND, 0);
			calendar.currentDate = calendar.calendar.getTime();
			calendar.refresh(calendar.currentDate);
		}
	}

	public final void mousePressed(MouseEvent evt) {
	}

	public final void mouseReleased(MouseEvent evt) {
	}

	public final void mouseEntered(MouseEvent evt) {
	}

	public final void mouseExited(MouseEvent evt) {
	}
}
