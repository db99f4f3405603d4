package com.melrinia.security.du;

import java.awt.EventQueue;

/**
 * Точка входа утилиты «Device Utils» для работы с устройствами и файлами хранения ключей.
 */
public class DeviceUtils {
    // ================= Public API =================

    public static void main(String[] args) {
        // Swing components must be created on the event dispatch thread, so the whole start-up,
        // including building the main frame, is queued there rather than run on the main thread.
        EventQueue.invokeLater(new MainLauncher());
    }

}
