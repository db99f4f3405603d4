/*
 * Exits the program without ending it directly: it dispatches a WINDOW_CLOSING event to the main
 * window. The frame's close listener then logs out all devices, unloads the token registry and
 * exits, the same as the window's close button.
 */
package com.melrinia.security.du.action;

import com.melrinia.security.du.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Выход из программы
 */
final public class TokenAction extends AbstractAction {
    // ================= Constructors ===============

    public TokenAction() {
        super();
        putValue(NAME, MainFrame.properties.getProperty("Exit"));
        putValue(LARGE_ICON_KEY, new ImageIcon(getClass().getResource("/icons/toolbar/EXIT_32.png")));
        putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/icons/toolbar/EXIT_16.png")));
    }

    // ================= Public API =================

    @Override
    final public void actionPerformed(ActionEvent e) {
        // событие закрытия окна обрабатывает слушатель главного окна
        MainFrame.getInstance().dispatchEvent(new WindowEvent(MainFrame.getInstance(), WindowEvent.WINDOW_CLOSING));
    }

}
