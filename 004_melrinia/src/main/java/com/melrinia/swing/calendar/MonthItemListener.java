/*
 * Moves the popup to the month chosen in the header menu, keeping the day of month where the new
 * month allows it, then pins the time to noon and redraws.
 */
package com.melrinia.swing.calendar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class MonthItemListener implements ActionListener {
    private HeaderListener header;

    MonthItemListener(HeaderListener headerListener) {
        header = headerListener;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        JMenuItem item = (JMenuItem) actionEvent.getSource();
        JPopupMenu popupMenu = (JPopupMenu) item.getParent();
        header.calendar.calendar.setTime(header.calendar.currentDate);
        int day = header.calendar.calendar.get(Calendar.DAY_OF_MONTH);
        // Setting day 1 before changing the month stops the lenient calendar from rolling into the
        // following month. The day is then clamped, so day 31 becomes 30 when a 30-day month is
        // chosen.
        header.calendar.calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The item's position in the menu is the zero-based month.
        header.calendar.calendar.set(Calendar.MONTH, popupMenu.getComponentIndex(item));
        header.calendar.calendar.set(Calendar.DAY_OF_MONTH,
                Math.min(day, header.calendar.calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        header.calendar.calendar.set(Calendar.HOUR_OF_DAY, 12);
        header.calendar.calendar.set(Calendar.MINUTE, 0);
        header.calendar.calendar.set(Calendar.SECOND, 0);
        header.calendar.calendar.set(Calendar.MILLISECOND, 0);
        header.calendar.currentDate = header.calendar.calendar.getTime();
        header.calendar.refresh(header.calendar.currentDate);
    }
}
