/*
 * Holds one shared set of fixed interface colours and a default font, reached through getInstance.
 */
package com.melrinia.awtx;

import com.melrinia.plaf.MelriniaTheme;

import java.awt.Color;
import java.awt.Font;

public final class Theme
{
    /**
     * Built eagerly when the class is initialized, so MelriniaTheme.getInstance is also called at
     * that moment, through the defaultFont initializer.
     */
    private static Theme instance = new Theme();

    private Color highlightColor = new Color(180, 210, 241);
    private Color borderColor = new Color(183, 183, 183);
    private Color backgroundColor = new Color(237, 237, 237);
    private Color disabledTextColor = new Color(153, 153, 153);
    /**
     * The font name comes from MelriniaTheme while this instance is being initialized.
     */
    private Font defaultFont = new Font(MelriniaTheme.getInstance().getFontName2(), Font.PLAIN, 12);

    public static Theme getInstance()
    {
        return instance;
    }

    public Color getBackgroundColor()
    {
        return backgroundColor;
    }

    public Color getBorderColor()
    {
        return borderColor;
    }
}
