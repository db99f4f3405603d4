/*
 * JButton that asks the look-and-feel for a UI registered as LinkButtonUI, never takes keyboard
 * focus, and returns null for both of its link colors.
 */
package com.melrinia.swing;

import java.awt.Color;

import javax.swing.JButton;

/**
 * Кнопка с внешним видом "ссылки"
 * <p/>
 */
public class LinkButton extends JButton
{
    public String getUIClassID()
    {
        return "LinkButtonUI";
    }

    public boolean isFocusable()
    {
        return false;
    }

    public final Color getLinkColor()
    {
        return null;
    }

    public final Color getLinkRolloverColor()
    {
        return null;
    }
}
