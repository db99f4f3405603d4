/*
 * Checks that asking a new MelriniaPasswordPanel for focus, with no window around it, completes
 * without throwing.
 */
package com.melrinia.swing;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

class MelriniaPasswordPanelTest {

    @Test
    void requestFocusIsPassedOnWithoutFailing() {
        MelriniaPasswordPanel panel = new MelriniaPasswordPanel();
        assertDoesNotThrow(() -> panel.requestFocus());
    }
}
