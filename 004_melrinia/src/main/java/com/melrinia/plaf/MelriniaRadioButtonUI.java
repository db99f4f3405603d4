/*
 * A radio button delegate that adds nothing to Metal's painting.
 */
package com.melrinia.plaf;

import javax.swing.plaf.metal.MetalRadioButtonUI;

public class MelriniaRadioButtonUI extends MetalRadioButtonUI {
}
