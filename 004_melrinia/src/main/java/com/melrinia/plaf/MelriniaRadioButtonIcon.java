package com.melrinia.plaf;

import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

public class MelriniaRadioButtonIcon extends MelriniaToggleButtonIcon implements Serializable, Icon, UIResource {
    /**
     * Two images from rc/: on and off; the disabled forms are greyed from them.
     */
    public MelriniaRadioButtonIcon() {
        super("rc/radio_on.png", "rc/radio.png");
    }
}
