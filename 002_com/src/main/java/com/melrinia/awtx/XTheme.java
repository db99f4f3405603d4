/*
 * Holds one global palette of colors, fonts and optional background images, which components read
 * through public getters named by their use. A single instance is made when the class loads and
 * can be swapped with setTheme, and getTheme returns whatever was set last, null included. Most
 * public getters route through the protected palette getters, so a subclass can restyle by
 * overriding those getters or reassigning the protected fields, though several public getters read
 * a field or a constant directly.
 */
package com.melrinia.awtx;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

public class XTheme {
    /**
     * Replacing it notifies nothing; code sees the new theme only when it next calls getTheme.
     */
    private static XTheme current;

    static {
        current = new XTheme();
    }

    public static XTheme getTheme() {
        return current;
    }

    public static void setTheme(XTheme theme) {
        current = theme;
    }

    protected Color black = Color.black;
    protected Color white = Color.white;
    protected Color primary1 = new Color(0x838383);
    protected Color primary2 = new Color(0xb4d2f1);
    protected Color primary3 = new Color(0xc9e3ff);
    protected Color secondary1 = new Color(0x666666);
    protected Color secondary2 = new Color(0x999999);
    protected Color secondary3 = new Color(0xcccccc);
    /**
     * Field initializers run in declaration order, so this takes primary2's value at construction;
     * assigning primary2 later in a subclass leaves highlight unchanged.
     */
    protected Color highlight = primary2;
    protected Color highlightText = Color.black;

    protected Font controlFont = new Font("SansSerif", Font.BOLD, 12);
    protected Font systemFont = new Font("SansSerif", Font.PLAIN, 12);
    protected Font windowTitleFont = new Font("SansSerif", Font.BOLD, 12);
    protected Font userFont = new Font("SansSerif", Font.PLAIN, 12);
    protected Font smallFont = new Font("SansSerif", Font.PLAIN, 10);

    protected Font monospacedFont = new Font("Monospaced", Font.PLAIN, 12);

    protected Image controlBackgroundImage;
    protected Image userBackgroundImage;

    /**
     * Both shorter constructors chain to the two-image one, leaving missing images null.
     */
    public XTheme() {
        this(null, null);
    }

    public XTheme(Image controlBackgroundImage) {
        this(controlBackgroundImage, null);
    }


    public XTheme(Image controlBackgroundImage, Image userBackgroundImage) {
        this.controlBackgroundImage = controlBackgroundImage;
        this.userBackgroundImage = userBackgroundImage;
    }

    protected Color getWhite() {
        return white;
    }

    /**
     * Returns the Color.black constant rather than the black field, so reassigning that field
     * changes none of the getters routed through getBlack.
     */
    protected Color getBlack() {
        return Color.black;
    }

    protected Color getPrimary1() {
        return primary1;
    }

    protected Color getPrimary2() {
        return primary2;
    }

    protected Color getPrimary3() {
        return primary3;
    }

    protected Color getSecondary1() {
        return secondary1;
    }

    protected Color getSecondary2() {
        return secondary2;
    }

    protected Color getSecondary3() {
        return secondary3;
    }

    protected Color getSelectedForeground() {
        return highlightText;
    }

    protected Color getSelectedBackground() {
        return highlight;
    }

    public Font getControlTextFont() {
        return controlFont;
    }

    public Font getSystemTextFont() {
        return systemFont;
    }

    public Font getUserTextFont() {
        return userFont;
    }

    /**
     * Menu and window title text both use controlFont, so changing controlFont restyles all three.
     */
    public Font getMenuTextFont() {
        return controlFont;
    }

    public Font getWindowTitleFont() {
        return controlFont;
    }

    public Font getSubTextFont() {
        return smallFont;
    }

    public Font getMonospacedFont() {
        return monospacedFont;
    }

    public Color getFocusColor() {
        return getPrimary2();
    }

    public Color getDesktopColor() {
        return getPrimary2();
    }

    /**
     * Reads secondary3 directly, so overriding getSecondary3 changes menu and inactive title
     * backgrounds but not this; getControlDarkShadow and getControlDisabled likewise read their
     * fields directly.
     */
    public Color getControl() {
        return secondary3;
    }

    public Color getControlShadow() {
        return getSecondary2();
    }

    public Color getControlDarkShadow() {
        return secondary1;
    }

    public Color getControlInfo() {
        return getBlack();
    }

    public Color getControlHighlight() {
        return getWhite();
    }

    public Color getControlDisabled() {
        return secondary2;
    }

    public Color getPrimaryControl() {
        return getPrimary3();
    }

    public Color getPrimaryControlShadow() {
        return getPrimary2();
    }

    public Color getPrimaryControlDarkShadow() {
        return getPrimary1();
    }

    public Color getPrimaryControlInfo() {
        return getBlack();
    }

    public Color getPrimaryControlHighlight() {
        return getWhite();
    }

    public Color getSystemTextColor() {
        return getPrimary1();
    }

    public Color getControlTextColor() {
        return getBlack();
    }

    public Color getInactiveControlTextColor() {
        return getSecondary2();
    }

    public Color getInactiveSystemTextColor() {
        return getSecondary2();
    }

    public Color getUserTextColor() {
        return getBlack();
    }

    /**
     * Reads the highlight field directly, while getMenuSelectedBackground goes through the
     * overridable getSelectedBackground.
     */
    public Color getTextHighlightColor() {
        return highlight;
    }

    public Color getHighlightedTextColor() {
        return getSelectedForeground();
    }

    public Color getCaretColor() {
        return getBlack();
    }

    /**
     * Always white, whatever the white field or getWhite returns.
     */
    public Color getWindowBackground() {
        return Color.white;
    }

    public Color getWindowTitleBackground() {
        return getPrimary3();
    }

    public Color getWindowTitleForeground() {
        return getBlack();
    }

    public Color getWindowTitleInactiveBackground() {
        return getSecondary3();
    }

    public Color getWindowTitleInactiveForeground() {
        return getBlack();
    }

    public Color getMenuBackground() {
        return getSecondary3();
    }

    public Color getMenuForeground() {
        return getBlack();
    }

    public Color getMenuSelectedBackground() {
        return getSelectedBackground();
    }

    public Color getMenuSelectedForeground() {
        return getSelectedForeground();
    }

    public Color getMenuDisabledForeground() {
        return getSecondary2();
    }

    public Color getSeparatorBackground() {
        return getWhite();
    }

    public Color getSeparatorForeground() {
        return getPrimary1();
    }

    public Color getAcceleratorForeground() {
        return getPrimary1();
    }

    public Color getAcceleratorSelectedForeground() {
        return getBlack();
    }

    /**
     * Either image may be null when the theme was built without one, so callers must handle a
     * missing image.
     */
    public Image getControlBackgroundImage() {
        return controlBackgroundImage;
    }

    public Image getUserBackgroundImage() {
        return userBackgroundImage;
    }
}
