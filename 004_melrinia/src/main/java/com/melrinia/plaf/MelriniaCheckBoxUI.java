package com.melrinia.plaf;

import javax.swing.plaf.metal.MetalCheckBoxUI;

/**
 * Adds nothing to MetalCheckBoxUI; it gives check boxes a delegate class in this package.
 */
public class MelriniaCheckBoxUI extends MetalCheckBoxUI {
}
