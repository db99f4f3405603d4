/*
 * Action listener that stops the application's timer, then flips the given dialog between shown
 * and hidden on each event.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.ticker.TickerApplication;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/** Показывает или скрывает окно, останавливая таймер приложения */
public final class ToggleWindowListener implements ActionListener {
    private JDialog window;

    public ToggleWindowListener(JDialog window) {
        this.window = window;
    }

    public final void actionPerformed(ActionEvent event) {
        TickerApplication application = TickerApplication.getInstance();
        application.stopTimer();
        // toFront is called even when the window has just been hidden.
        window.setVisible(!window.isVisible());
        window.toFront();
    }
}
