package com.melrinia.plaf;

import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * The Metal theme of the Melrinia look and feel. The theme created last is the current one.
 */
public class MelriniaTheme extends DefaultMetalTheme {

    private static MelriniaTheme instance;

    protected FontUIResource controlTextFont;

    public MelriniaTheme() {
        // getFontName2 runs inside the constructor, so an override in a subclass runs before that
        // subclass's fields are set.
        controlTextFont = new FontUIResource(new Font(getFontName2(), Font.BOLD, 12));
        instance = this;
    }

    /**
     * A theme is built only if none exists yet. Otherwise the last theme created is returned,
     * whether or not it is the one installed.
     */
    public static MelriniaTheme getInstance() {
        if (instance == null)
            new MelriniaTheme();
        return instance;
    }

    public static MelriniaTheme getTheme() {
        return getInstance();
    }

    public String getName() {
        return "Melrinia";
    }

    public String getFontName2() {
        return "Tahoma";
    }

    public FontUIResource getControlTextFont() {
        return controlTextFont;
    }

    /**
     * Disabled controls keep the plain control colour, so their grey text stays readable.
     */
    public ColorUIResource getControlDisabled() {
        return getSecondary3();
    }
}
