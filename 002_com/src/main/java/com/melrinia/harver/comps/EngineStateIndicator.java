package com.melrinia.harver.comps;

import com.melrinia.awtx.ImageGlyph;
import com.melrinia.harver.ClientApplet;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Изменяет текст JLabel согласно тексту,
 * переданному в событийном параметре "engine-state", а так же
 * показывает иконку анимации, если
 * пришло сообщение с параметром "engine" и значением "start".
 * При получении "engine" со значением "stop" показывается иконка ожидания.
 */
public class EngineStateIndicator implements PropertyChangeListener {
    private String oldValue = "";
    private String lastText = "";
    private boolean stopped;
    private final JLabel label;
    private ImageIcon progress = loadImage("rc/progress.gif");
    private ImageIcon standby = loadImage("rc/standby.gif");

    public EngineStateIndicator(JLabel lab) {
        this.label = lab;
        label.setIcon(standby);
    }

    private static ImageIcon loadImage(String file) {
        Image img = new ImageGlyph(ClientApplet.class, file).getImage();
        return new ImageIcon(img);
    }


    /**
     * The value is trimmed before use, and null is allowed. A null "engine-state" value sets null
     * label text.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String p = evt.getPropertyName();
        String newVal = (String) evt.getNewValue();
        if (newVal != null) {
            newVal = newVal.trim();
        }

        if ("engine".equals(p)) {
            if ("start".equals(newVal)) {
                label.setIcon(progress);
            }
            else if ("stop".equals(newVal)) {
                label.setIcon(standby);
            }
        }
        else if ("engine-state".equals(p)) {
            label.setText(newVal);
        }
    }
}
