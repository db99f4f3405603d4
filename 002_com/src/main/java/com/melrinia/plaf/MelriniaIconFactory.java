/*
 * Lazily creates and caches the icons that the look and feel installs: check box, radio button,
 * tree expander, tree folder and option pane icons. Each getter builds its icon on the first call
 * and returns the same instance afterwards. Image-based icons load a GIF resource through
 * DrawUtils.loadImage, relative to a Class object that is looked up by name once and then kept in
 * iconFactoryClass. The static caches are plain fields with no synchronization.
 */
package com.melrinia.plaf;

import javax.swing.ImageIcon;
import javax.swing.plaf.IconUIResource;
import javax.swing.plaf.UIResource;

public class MelriniaIconFactory {
    private static UIResource checkBoxIcon;
    private static UIResource radioIcon;
    private static UIResource collapsedIcon;
    private static UIResource expandedIcon;
    private static UIResource openIcon;
    private static UIResource closedIcon;
    private static UIResource errorIcon;
    private static UIResource informIcon;
    private static UIResource warningIcon;
    private static UIResource questionIcon;
    /**
     * Class used as the anchor for resource loading. It stays null until the first image icon is
     * requested.
     */
    static Class iconFactoryClass;

    public static UIResource getCheckBoxIcon() {
        if (checkBoxIcon == null) {
            checkBoxIcon = new MelriniaCheckBoxIcon();
        }
        return checkBoxIcon;
    }

    public static UIResource getRadioButtonIcon() {
        if (radioIcon == null) {
            radioIcon = new MelriniaRadioButtonIcon();
        }
        return radioIcon;
    }

    public static UIResource getCollapsedTreeIcon() {
        if (collapsedIcon == null) {
            // The collapsed and expanded tree icons differ only in the flag passed to
            // MelriniaExpanderIcon.
            collapsedIcon = new MelriniaExpanderIcon(true);
        }
        return collapsedIcon;
    }

    public static UIResource getExpandedTreeIcon() {
        if (expandedIcon == null) {
            expandedIcon = new MelriniaExpanderIcon(false);
        }
        return expandedIcon;
    }

    public static UIResource getOpenTreeIcon() {
        if (openIcon == null) {
            // On first use this resolves the anchor class by name and stores it, so later image
            // getters reuse it. The loaded image is wrapped in an IconUIResource so that
            // installing another look and feel can replace it.
            ImageIcon imageIcon = DrawUtils.loadImage(iconFactoryClass == null ? (iconFactoryClass = loadClass("com.melrinia.plaf.MelriniaIconFactory")) : iconFactoryClass, "com/melrinia/harver/rc/folder_in.gif");
            openIcon = new IconUIResource(imageIcon);
        }
        return openIcon;
    }

    public static UIResource getClosedTreeIcon() {
        if (closedIcon == null) {
            ImageIcon imageIcon = DrawUtils.loadImage(iconFactoryClass == null ? (iconFactoryClass = loadClass("com.melrinia.plaf.MelriniaIconFactory")) : iconFactoryClass, "com/melrinia/harver/rc/folder.gif");
            closedIcon = new IconUIResource(imageIcon);
        }
        return closedIcon;
    }

    public static UIResource getErrorIcon() {
        if (errorIcon == null) {
            ImageIcon imageIcon = DrawUtils.loadImage(iconFactoryClass == null ? (iconFactoryClass = loadClass("com.melrinia.plaf.MelriniaIconFactory")) : iconFactoryClass, "com/melrinia/harver/rc/error.gif");
            errorIcon = new IconUIResource(imageIcon);
        }
        return errorIcon;
    }

    public static UIResource getInformIcon() {
        if (informIcon == null) {
            ImageIcon imageIcon = DrawUtils.loadImage(iconFactoryClass == null ? (iconFactoryClass = loadClass("com.melrinia.plaf.MelriniaIconFactory")) : iconFactoryClass, "com/melrinia/harver/rc/info2.gif");
            informIcon = new IconUIResource(imageIcon);
        }
        return informIcon;
    }

    public static UIResource getWarnIcon() {
        if (warningIcon == null) {
            ImageIcon imageIcon = DrawUtils.loadImage(iconFactoryClass == null ? (iconFactoryClass = loadClass("com.melrinia.plaf.MelriniaIconFactory")) : iconFactoryClass, "com/melrinia/harver/rc/information.gif");
            warningIcon = new IconUIResource(imageIcon);
        }
        return warningIcon;
    }

    public static UIResource getQuestionIcon() {
        if (questionIcon == null) {
            ImageIcon imageIcon = DrawUtils.loadImage(iconFactoryClass == null ? (iconFactoryClass = loadClass("com.melrinia.plaf.MelriniaIconFactory")) : iconFactoryClass, "com/melrinia/harver/rc/question.gif");
            questionIcon = new IconUIResource(imageIcon);
        }
        return questionIcon;
    }

    /**
     * Looks up a class by name. A missing class becomes a NoClassDefFoundError that carries the
     * original ClassNotFoundException as its cause. The outer catch passes that error, or any
     * other Throwable, on through rethrow.
     */
    static Class loadClass(final String s)
    {
        try {
            try
            {
                return Class.forName(s);
            }
            catch (ClassNotFoundException classnotfoundexception)
            {
                throw new NoClassDefFoundError().initCause(classnotfoundexception);
            }
        } catch (final Throwable __ex) {
            // rethrow never returns normally. Its RuntimeException return type only lets the call
            // sit in a throw statement, so the compiler accepts the method as always ending.
            throw rethrow(__ex);
        } 
    }
    
    /**
     * Throws the given Throwable unchanged. The unchecked cast to T lets checked exceptions pass
     * without being declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable __ex) throws T
    {
        throw (T) __ex;
    }

}
