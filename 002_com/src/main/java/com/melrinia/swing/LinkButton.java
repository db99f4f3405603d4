package com.melrinia.swing;

import javax.swing.JButton;

/**
 * Кнопка в виде ссылки: без рамки и заливки, не получает фокус.
 *
 */
public class LinkButton extends JButton {

    private static final String uiClassID = "LinkButtonUI";

    public LinkButton(String text) {
        setRolloverEnabled(true);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setText(text);
    }

    /**
     * This needs a UI delegate registered under this ID in the UIManager.
     */
    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }
}
