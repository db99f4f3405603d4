/*
 * File chooser that asks the look-and-feel for a DirectoryChooserUI and reports directory creation
 * as enabled. A static initializer copies a locale-specific properties resource into the UIManager
 * defaults once, when the class is first initialized, before any instance is built. createDialog
 * adds a bottom margin to the dialog and sets its minimum size from its packed size, capped in
 * each dimension.
 */
package com.melrinia.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.PropertyResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

public class JDirectoryChooser extends JFileChooser
{
    private boolean directoryCreationEnabled;

    static {
        Locale locale = Locale.getDefault();
        // The resource name comes from Locale.toString, so locale ru_RU looks for
        // rc/DirectoryChooser_ru_RU.properties; if there is no such resource, the defaults are
        // left as they are.
        String lang = locale.toString();
        try {
            InputStream in = JDirectoryChooser.class.getResourceAsStream(
                "rc/DirectoryChooser_" + lang + ".properties");
            if (in != null) {
                PropertyResourceBundle res = new PropertyResourceBundle(in);
                Enumeration keys = res.getKeys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    // Each key is copied as a string, and it replaces any default already stored
                    // under the same key.
                    UIManager.getDefaults().put(key, res.getString(key));
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public JDirectoryChooser()
    {
        this.directoryCreationEnabled = true;
        firePropertyChange("showingCreateDirectory", false, true);
    }

    public String getUIClassID()
    {
        return "DirectoryChooserUI";
    }

    /**
     * Получить флаг разрешения создания директории
     *
     * @return true - папка создавать можно
     */
    public final boolean isDirectoryCreationEnabled()
    {
        return directoryCreationEnabled;
    }

    protected JDialog createDialog(Component parent)
    {
        JDialog dialog = super.createDialog(parent);
        ((JComponent) dialog.getContentPane()).setBorder(BorderFactory.createEmptyBorder(1, 1, 8, 1));
        dialog.pack();
        Dimension d = dialog.getSize();
        // The packed size, capped at 500 by 500, becomes the minimum; for example, a 620 by 430
        // packed dialog gets a 500 by 430 minimum.
        if (d.width > 500) {
            d.width = 500;
        }
        if (d.height > 500) {
            d.height = 500;
        }
        dialog.setMinimumSize(d);
        return dialog;
    }
}
