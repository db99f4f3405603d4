/*
 * Opens a choice menu under the year or month label of the popup header. Picking an item goes to
 * YearItemListener or MonthItemListener, which move the shared calendar and call refresh.
 */
package com.melrinia.swing.calendar;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class HeaderListener implements MouseListener {

    final CalendarPopup calendar;

    HeaderListener(CalendarPopup ownerCalendar) {
        calendar = ownerCalendar;
    }

    public final void mouseClicked(MouseEvent evt) {
        JLabel label;
        // Any source other than the year label is handled as the month label, the only other label
        // this listener is attached to.
        if (evt.getSource().equals(calendar.yearLabel)) {
            int currentValue = calendar.calendar.get(Calendar.YEAR);
            label = (JLabel) evt.getSource();
            JPopupMenu popupMenu = new JPopupMenu();
            // The menu gets a heavyweight window. PopupCloseListener ignores presses on JMenuItem
            // sources, so choosing an item does not close the calendar even where the menu extends
            // beyond it.
            popupMenu.setLightWeightPopupEnabled(false);
            JMenuItem menuItem;
            // Offers seven years, from five before the shown year to one after. The shown year
            // lands at index 5 and is disabled.
            for (int i = -5; i <= 1; i++) {
                menuItem = new JMenuItem(Integer.toString(currentValue + i));
                menuItem.addActionListener(new YearItemListener(this));
                popupMenu.add(menuItem);
            }
            popupMenu.getComponent(5).setEnabled(false);

            popupMenu.show(label, -3, label.getHeight());
        } else
        {
            int currentValue = calendar.calendar.get(Calendar.MONTH);
            label = (JLabel) evt.getSource();
            JPopupMenu popupMenu = new JPopupMenu();
            popupMenu.setLightWeightPopupEnabled(false);
            JMenuItem menuItem;
            // Months are added in calendar order, so each item's index equals its Calendar.MONTH
            // value; MonthItemListener depends on this.
            for (int i = 0; i < 12; i++) {
                menuItem = new JMenuItem(CalendarPopup.resources.getMessage("calendar.month" + Integer.toString(i + 1)));
                menuItem.addActionListener(new MonthItemListener(this));
                popupMenu.add(menuItem);
            }
            popupMenu.getComponent(currentValue).setEnabled(false); // текущий месяц недоступен для выбора

            popupMenu.show(label, -3, label.getHeight());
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
