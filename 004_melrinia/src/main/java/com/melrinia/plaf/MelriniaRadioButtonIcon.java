package com.melrinia.plaf;

import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

public class MelriniaRadioButtonIcon extends MelriniaToggleButtonIcon implements Serializable, Icon, UIResource {
    /**
     * Four images from rc/: on and off, each in an enabled and a disabled form.
     */
    public MelriniaRadioButtonIcon() {
        super("rc/radio_on.png", "rc/radio.png", "rc/radio_on_disabled.png", "rc/radio_disabled.png");
    }
}
