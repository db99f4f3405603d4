/*
 * Runs on the Swing event thread, picks a look and feel by operating system, and only then fetches
 * and shows the main window, so the window is built after the look and feel is chosen.
 */
package com.melrinia.security.du;

import javax.swing.JFrame;
import javax.swing.UIManager;

final class MainLauncher implements Runnable {

    @Override
    final public void run() {
        final String os = System.getProperty("os.name").toLowerCase();
        // Names matched by these substring checks keep the default look and feel; the rest get the
        // native one.
        if (os.indexOf("nix") < 0 && os.indexOf("nux") < 0 && os.indexOf("aix") <= 0) {
            // на системах, отличных от Unix, применяем системный Look and Feel
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        final JFrame mainFrame = MainFrame.getInstance();
        mainFrame.setVisible(true);
    }
}
