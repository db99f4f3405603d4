/*
 * Wraps one AWT TrayIcon together with two preloaded images, empty and full, and remembers which
 * one it last set so toggleIcon can alternate them. Callers set its menu, listeners and tooltip
 * and show balloon messages through it. It never adds the icon to the tray itself, only removes it
 * with removeFromTray.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.b.http.Message;

import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;

/**
 * Классик, который объединяет вокруг себя все, что может быть связано
 * с иконашкой в трее и все манипуляции с ней
 */
public class TrayIconHolder {

    private TrayIcon trayIcon;
    private Image emptyIcon;
    private Image fullIcon;
    /* текущая картинка в трее */
    private Image currentImage;

    public TrayIconHolder() {
        String iconPath = "gui/rc/emptyTicker.gif";
        emptyIcon = Message.iconFor(iconPath).getImage();
        iconPath = "gui/rc/fullTicker.gif";
        fullIcon = Message.iconFor(iconPath).getImage();
        iconPath = "gui/rc/emptyTicker.gif";
        // The starting image is loaded on its own from the empty path, and currentImage stays null
        // until setIcon runs.
        trayIcon = new TrayIcon
                (Message.iconFor(iconPath).getImage(), "Тикер");
    }


    public final void showMessage(String message, String title) {
        // The parameters arrive as message, title, but displayMessage takes the caption first, so
        // title becomes the balloon caption.
        trayIcon.displayMessage(title, message, TrayIcon.MessageType.INFO);
    }

    public final void setIcon(Image image) {
        currentImage = image;
        trayIcon.setImage(image);
    }

    public final Image getFullIcon() {
        return fullIcon;
    }

    public final Image getEmptyIcon() {
        return emptyIcon;
    }

    public final void setPopupMenu(PopupMenu menu) {
        trayIcon.setPopupMenu(menu);
    }

    public final void addActionListener(ActionListener listener) {
        trayIcon.addActionListener(listener);
    }

    public final void setToolTip(String text) {
        trayIcon.setToolTip(text);
    }

    /**
     * Null or empty switches to full, and full switches to empty. Because currentImage starts as
     * null, the first toggle always shows full. Any other image set through setIcon is left
     * unchanged.
     */
    public final void toggleIcon() {
        if (currentImage == null) {
            setIcon(fullIcon);
        }
        else if (currentImage.equals(emptyIcon)) {
            setIcon(fullIcon);
        }
        else if (currentImage.equals(fullIcon)) {
            setIcon(emptyIcon);
        }
    }

    /**
     * getSystemTray throws UnsupportedOperationException on platforms without a system tray.
     */
    public final void removeFromTray() {
        SystemTray systemTray = SystemTray.getSystemTray();
        systemTray.remove(trayIcon);
    }

    public final TrayIcon getTrayIcon() {
        return trayIcon;
    }
}
