package com.melrinia.swing.calendar;

import javax.swing.JLabel;

/**
 * A day cell of the calendar popup; it is opaque, so that the popup's background colours for
 * the current and selected days show.
 */
final class DayLabel extends JLabel {

    DayLabel(CalendarPopup popup, String text) {
        super(text);
        // Without this, JLabel paints no background, so the day colours stay hidden.
        setOpaque(true);
    }
}
