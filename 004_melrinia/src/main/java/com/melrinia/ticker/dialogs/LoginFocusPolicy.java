/*
 * Gives the login frame a fixed tab cycle: password, OK, help, profile combo, then back to
 * password. The password field is skipped while it is read-only, as when the new-user entry is
 * selected. Components outside this cycle fall back to the layout-based order.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.plaf.MelriniaChoiceButton;

import java.awt.Component;
import java.awt.Container;

import javax.swing.LayoutFocusTraversalPolicy;

final class LoginFocusPolicy extends LayoutFocusTraversalPolicy {

    private LoginFrame frame;

    LoginFocusPolicy(LoginFrame frame) {
        this.frame = frame;
    }

    /**
     * Any MelriniaChoiceButton is refused as a focus target; all other components follow the
     * layout policy's own rules.
     */
    protected final boolean accept(Component aComponent) {
        if (aComponent instanceof MelriniaChoiceButton) {
            return false;
        }
        return super.accept(aComponent);
    }

    public final Component getComponentAfter(Container aContainer, Component aComponent) {
        if (aComponent == frame.passwordField) {
            return frame.okButton;
        }
        if (aComponent == frame.okButton) {
            return frame.helpButton;
        }

        if (aComponent == frame.helpButton) {
            return frame.profileCombo;
        }

        // From the combo, focus skips a read-only password field and goes straight to OK.
        if (aComponent == frame.profileCombo) {
            if (frame.passwordField.isEditable()) {
                return frame.passwordField;
            }
            return frame.okButton;
        }

        return super.getComponentAfter(aContainer, aComponent);
    }

    public final Component getComponentBefore(Container aContainer, Component aComponent) {
        if (aComponent == frame.passwordField) {
            return frame.profileCombo;
        }
        if (aComponent == frame.profileCombo) {
            return frame.helpButton;
        }

        if (aComponent == frame.helpButton) {
            return frame.okButton;
        }

        // This mirrors the forward rule: going back from OK skips a read-only password field and
        // lands on the combo.
        if (aComponent == frame.okButton) {
            if (frame.passwordField.isEditable()) {
                return frame.passwordField;
            }
            return frame.profileCombo;
        }


        return super.getComponentBefore(aContainer, aComponent);
    }

    /**
     * Initial focus goes to the password field when it can be typed into, else to OK.
     */
    public final Component getDefaultComponent(Container aContainer) {
        if (frame.passwordField.isEditable()) {
            return frame.passwordField;
        }
        return frame.okButton;
    }
}
