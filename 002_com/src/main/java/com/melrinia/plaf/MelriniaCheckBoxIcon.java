package com.melrinia.plaf;

import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

/**
 * All drawing is inherited from MelriniaToggleButtonIcon.
 */
public class MelriniaCheckBoxIcon extends MelriniaToggleButtonIcon implements Serializable, Icon, UIResource {
    /**
     * Two images from rc/: on and off; the disabled forms are greyed from them.
     */
    public MelriniaCheckBoxIcon() {
        super("rc/check_on.png", "rc/check.png");
    }
}
