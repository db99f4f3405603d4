/*
 * Global mouse listener, registered when a popup is created. It hides the popup and unregisters
 * itself when a press lands outside the popup's screen area.
 */
package com.melrinia.swing.calendar;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

final class PopupCloseListener implements AWTEventListener {
    private CalendarPopup calendar;

    PopupCloseListener(CalendarPopup ownerCalendar) {
        calendar = ownerCalendar;
    }

    public final void eventDispatched(AWTEvent event) {
        if (calendar.isVisible()) {
            // The mask delivers every kind of mouse event; the first token of paramString tells
            // presses apart from the rest.
            if ("MOUSE_PRESSED".equalsIgnoreCase(event.paramString().split(",")[0])) { // событие - нажатие на мышь
                if (event.getSource() instanceof JMenuItem) { // не закрывать при выборе года или месяца
                    return;
                }
                // Records whether this press hit the calendar button. That press is outside the
                // popup, so the popup closes here, and the button's click handler then only clears
                // the flag instead of opening a new popup.
                calendar.owner.setOpen(event.getSource() == calendar.owner);
                Point screenLocation = new Point();
                SwingUtilities.convertPointToScreen(screenLocation, calendar); // координаты появления календаря
                Rectangle calendarRect = new Rectangle(screenLocation, new Dimension(calendar.getWidth(), calendar.getHeight())); // размеры области, занимаемой календарем, начинается от screenLocation
                if (!calendarRect.contains(MouseInfo.getPointerInfo().getLocation())) { // если курсор за границами календаря
                    calendar.popup.hide();
                    Toolkit.getDefaultToolkit().removeAWTEventListener(calendar.eventListener);
                }
            }
        }

    }
}
