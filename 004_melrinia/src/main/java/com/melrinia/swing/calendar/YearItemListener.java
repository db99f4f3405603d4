/*
 * Moves the popup to the year chosen in the header menu, keeping month and day, then pins the time
 * to noon and redraws.
 */
package com.melrinia.swing.calendar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JMenuItem;

final class YearItemListener implements ActionListener {
    private HeaderListener header;

    YearItemListener(HeaderListener headerListener) {
        header = headerListener;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        JMenuItem item = (JMenuItem) actionEvent.getSource();
        header.calendar.calendar.setTime(header.calendar.currentDate);
        // HeaderListener writes each item's text from an integer year, so it parses back as that
        // year.
        header.calendar.calendar.set(Calendar.YEAR, Integer.parseInt(item.getText()));
        header.calendar.calendar.set(Calendar.HOUR_OF_DAY, 12);
        header.calendar.calendar.set(Calendar.MINUTE, 0);
        header.calendar.calendar.set(Calendar.SECOND, 0);
        header.calendar.calendar.set(Calendar.MILLISECOND, 0);
        header.calendar.currentDate = header.calendar.calendar.getTime();
        header.calendar.refresh(header.calendar.currentDate);
    }
}
