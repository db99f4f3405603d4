package com.melrinia.security.formatter.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** MainForm.main opens the window; with no card reader the chooser shows its placeholder. Needs a display (Xvfb in CI). */
class MainFormTest {

    private static JComboBox<?> combo(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JComboBox)
                return (JComboBox<?>) child;
            // Searches depth-first and returns the first match, or null when there is none.
            JComboBox<?> found = child instanceof Container ? combo((Container) child) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    void opensWithThePlaceholderWhenNoReader() throws Exception {
        // Skips, rather than fails, where no display is available.
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        MainForm.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> { }); // the window is shown on the event thread
        MainForm window = MainForm.getInstance();
        try {
            assertTrue(window.isShowing());
            assertEquals("Удаление приложений", window.getTitle());
            // The placeholder is the selected item when no reader is found.
            assertEquals("Устройства не обнаружены", combo(window.getContentPane()).getSelectedItem());
        } finally {
            SwingUtilities.invokeAndWait(window::dispose); // closing would call System.exit(0)
        }
    }
}
