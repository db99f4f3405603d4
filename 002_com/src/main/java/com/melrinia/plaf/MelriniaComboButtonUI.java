/*
 * Paints the arrow button of a combo box. It fills the background according to the enabled state,
 * then draws one of two area styles depending on whether the combo box popup is open. Last, it
 * draws a south-pointing filled arrow near the centre of the button. One shared instance serves
 * every button, because paint keeps no per-component state.
 */
package com.melrinia.plaf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

public class MelriniaComboButtonUI extends BasicButtonUI implements SwingConstants {
    private static final MelriniaComboButtonUI melriniaButtonUI = new MelriniaComboButtonUI();

    public static ComponentUI createUI(JComponent c) {
        return melriniaButtonUI;
    }

    public void paint(Graphics g, JComponent c) {
        ColorUIResource uiWindowBgColor = MelriniaLookAndFeel.getWindowBackground();
        Color disabledBgColor = new Color(0xdedede);
        // The rectangle is one pixel larger than the component in each direction, so the fills
        // reach the right and bottom edges.
        Rectangle r = new Rectangle(0, 0, c.getWidth() + 1, c.getHeight() + 1);
        boolean enabled = c.isEnabled();

        if (enabled) {
            g.setColor(uiWindowBgColor);
            g.fillRect(r.x, r.y, r.width, r.height);
        } else {
            g.setColor(disabledBgColor);
            g.fillRect(r.x, r.y, r.width, r.height);
        }

        // The component must be a MelriniaChoiceButton; any other button fails here with a
        // ClassCastException.
        MelriniaChoiceButton b = (MelriniaChoiceButton) c;
        JComboBox comboBox = b.getComboBox();
        if (comboBox.isPopupVisible()) {
            DrawUtils.drawAquaArea(g, r);
        } else {
            DrawUtils.drawGAquaArea(g, r);
        }

        // The arrow is drawn in its pressed look while the popup is open, or while an enabled
        // button is both armed and pressed, that is, while the mouse is held down over it.
        boolean isSelected = (comboBox.isPopupVisible() ||
                (b.getModel().isEnabled() && b.getModel().isArmed() && b.getModel().isPressed()));

        // Moves the origin six pixels left and above the centre of r. For a 20x18 component, r is
        // 21x19, giving x 4 and y 3.
        r.x += r.width / 2 - 6;
        r.y += r.height / 2 - 6;

        DrawUtils.drawFilledArrow(g, r, isSelected, SOUTH, new Color(0x4c4c4c), MelriniaLookAndFeel.getControlHighlight(), MelriniaLookAndFeel.getPrimaryControl());
    }
}
