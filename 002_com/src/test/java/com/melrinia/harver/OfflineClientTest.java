/*
 * Runs OfflineClient.main with no server and checks that its root frame shows with the offline
 * title. The test is skipped without a display. It puts logo.gif into the working folder from the
 * classpath, and in all cases it closes every window and deletes the logo only if the test created
 * it.
 */
package com.melrinia.harver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.melrinia.harver.core.DocumentBrowser;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** OfflineClient opens its window with no server; runs where there is a display (Xvfb in CI). */
class OfflineClientTest {

    @Test
    void opensItsWindow() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        // OfflineClient reads logo.gif from the working folder
        Path logo = Paths.get("logo.gif");
        // Records whether the test created the file, so a logo that already existed is never
        // deleted.
        boolean made = !Files.exists(logo);
        if (made) {
            try (InputStream in = OfflineClient.class.getResourceAsStream("/logo.gif")) {
                Files.copy(in, logo);
            }
        }
        try {
            OfflineClient.main(new String[0]);
            // Reads the window from the DocumentBrowser singleton; the cast to Frame gives access
            // to the title.
            Frame window = (Frame) DocumentBrowser.getInstance().getRootFrame();
            assertTrue(window.isShowing());
            assertEquals("Клиент банка (без подключения)", window.getTitle());
        } finally {
            // Runs in finally, so a failing assertion still closes the window before the next
            // test.
            DocumentBrowser.getInstance().killAllWindows();
            if (made) {
                Files.delete(logo);
            }
        }
    }
}
