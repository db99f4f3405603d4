package com.melrinia.security.du;

import com.melrinia.security.du.model.TokenRegistry;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {
    // ================= Constructors ===============

    WindowCloseListener(MainFrame mainFrame) {}

    // ================= Public API =================

    /**
     * Перед выходом из программы разлогиниваем все устройства хранения и выгружаем реестр токенов.
     */
    @Override
    final public void windowClosing(WindowEvent e) {
        // Logout comes before unload because devices must be logged out while the registry still
        // holds them.
        TokenRegistry.getInstance().logoutAll();
        TokenRegistry.getInstance().unload();
        // The exit is explicit because the frame is never disposed, so the event thread would
        // otherwise keep the process alive.
        System.exit(0);
    }

}
