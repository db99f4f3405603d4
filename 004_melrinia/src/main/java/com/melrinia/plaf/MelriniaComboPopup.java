/*
 * Combo box popup that stacks its scroller vertically inside a border from MelriniaBorders,
 * non-opaque and double buffered; configurePopup replaces BasicComboPopup's own popup setup.
 */
package com.melrinia.plaf;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboPopup;

final class MelriniaComboPopup extends BasicComboPopup {
    
    private MelriniaComboPopup(JComboBox combo) {
	super(combo);
    }
    
    protected final void configurePopup(){
	
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	
	setBorderPainted(true);
	
	setBorder((Border) MelriniaBorders.getModernBorder());
	
	setOpaque(false);
	
	add(scroller);

        setDoubleBuffered(true);
    }
    
}
