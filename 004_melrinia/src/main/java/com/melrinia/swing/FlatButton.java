/*
 * Button drawn without default border and content painting; it paints only what its state calls
 * for. That is an optional fill color for normal, pressed and selected states, and a bevel or
 * empty border chosen from the model's pressed and armed flags. Each icon it receives, through the
 * constructor or an Action, goes to applyIcon, which builds rollover, pressed and disabled
 * variants from it. configurePropertiesFromAction replaces the JButton defaults so that
 * textVisible can hide the action's name.
 */
package com.melrinia.swing;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.Border;

/**
 * Плоская кнопка
 */
public class FlatButton extends JButton
{
    /**
     * Read only when an Action is applied; false leaves the label empty.
     */
    private boolean textVisible = true;

    /**
     * Border for the armed state when the button is not pressed; pressedBorder covers pressed and
     * armed together.
     */
    private Border armedBorder = new BackgroundBevelBorder(0);
    private Border normalBorder = javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2);
    private Border pressedBorder = new BackgroundBevelBorder(1);

    public FlatButton()
    {
        super();
        setRolloverEnabled(true);
        // With border painting off, paintBorder returns at its first check until
        // setBorderPainted(true) is called.
        setBorderPainted(false);
        setContentAreaFilled(false);
    }

    public FlatButton(Icon icon)
    {
        this();
        applyIcon(icon);
    }

    public FlatButton(Action action)
    {
        this(action, true);
    }

    /**
     * With textVisible false the action's name is not shown, only its icon.
     */
    public FlatButton(Action action, boolean textVisible)
    {
        this();
        // textVisible must be set before setAction, because setAction calls
        // configurePropertiesFromAction, which reads it.
        this.textVisible = textVisible;
        setAction(action);
    }

    private Color bgColor;
    private Color pressedColor;
    private Color selectedColor;

    /**
     * Fills the button with bgColor, with pressedColor while pressed and with selectedColor while
     * selected; a null color leaves that state unfilled.
     */
    public void setButtonColors(Color bgColor, Color pressedColor, Color selectedColor)
    {
        this.bgColor = bgColor;
        this.pressedColor = pressedColor;
        this.selectedColor = selectedColor;
        repaint();
    }

    protected void paintComponent(Graphics g)
    {
        // The pressed color shows only while the button is also armed; a press dragged off the
        // button shows the selected or background color.
        Color fill = getModel().isPressed() && getModel().isArmed() ? pressedColor
                   : getModel().isSelected() ? selectedColor : bgColor;
        if (fill != null) {
            g.setColor(fill);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        // The fill is drawn before super.paintComponent, so the icon and text end up on top of it.
        super.paintComponent(g);
    }

    @Override
    protected void configurePropertiesFromAction(Action action)
    {
        // With a null action the button is enabled, has no tooltip, and keeps its current icon,
        // because applyIcon ignores null.
        setEnabled((action != null) ? action.isEnabled() : true);
        setToolTipText((action != null) ? (String) action.getValue(Action.SHORT_DESCRIPTION) : null);

        Icon icon = (action != null) ? (Icon) action.getValue(Action.SMALL_ICON) : null;
        applyIcon(icon);

        String text;
        if (!textVisible) {
            text = "";
        }
        else {
            // A hideActionText client property of TRUE sets the text to null.
            Boolean hideActionText = (Boolean) getClientProperty("hideActionText");
            text = (action != null && (hideActionText == null || Boolean.FALSE.equals(hideActionText))) ?
                   (String) action.getValue(Action.NAME) : null;
        }
        // This goes through the overridden setText, which sets textVisible back to true.
        setText(text);

        setFocusPainted(false);
    }

    private void applyIcon(Icon icon)
    {
        if (icon == null) {
            return;
        }
        setIcon(icon);
        setRolloverIcon(new AlphaSfxIcon(icon));
        setPressedIcon(new DisplacedIcon(icon, 1, 1));

        Icon disabledIcon;
        // An ImageIcon gets a grayed copy of its image; any other Icon is wrapped in AlphaIcon
        // with 30.0F.
        if (icon instanceof ImageIcon) {
            GrayFilter gr = new GrayFilter(true, 80);
            disabledIcon = new ImageIcon(
                gr.createGrayImage(
                    ((ImageIcon) icon).getImage()));
        }
        else {
            disabledIcon = new AlphaIcon(icon, 30.0F);
        }

        setDisabledIcon(disabledIcon);
        // The same icon is used for both the disabled and the disabled-selected states.
        setDisabledSelectedIcon(disabledIcon);
    }

    /**
     * Расположение бордюра
     *
     * @param g Graphics
     */
    protected void paintBorder(Graphics g)
    {
        if (!isBorderPainted()) {
            return;
        }
        if (getModel().isPressed() && getModel().isArmed()) {
            pressedBorder.paintBorder(this, g, 0, 0, getWidth(), getHeight());
        }
        else if (getModel().isArmed()) {
            armedBorder.paintBorder(this, g, 0, 0, getWidth(), getHeight());
        }
        else {
            normalBorder.paintBorder(this, g, 0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Rollover stays on whatever setRolloverEnabled was given.
     */
    public boolean isRolloverEnabled()
    {
        return true;
    }

    @Override
    public void setText(String text)
    {
        textVisible = true;
        super.setText(text);
    }
}
