/*
 * Fills the theme's color slots from the platform's SystemColor values, so the theme follows the
 * desktop settings; primary1 is a darkened copy of the control highlight.
 */
package com.melrinia.awtx;

import java.awt.SystemColor;

//Theme implementation using the system colors.
class SystemTheme extends XTheme {

    public SystemTheme() {
        black = SystemColor.text;
        white = SystemColor.desktop;
        primary1 = SystemColor.controlHighlight.darker();
        primary2 = SystemColor.controlHighlight;
        primary3 = SystemColor.controlLtHighlight;
        secondary1 = SystemColor.controlDkShadow;
        secondary2 = SystemColor.controlShadow;
        secondary3 = SystemColor.control;
        highlight = SystemColor.textHighlight;
        highlightText = SystemColor.textHighlightText;
    }
}
