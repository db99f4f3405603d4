/*
 * Creates a JButton drawn like a link: rollover is on, no border or filled content area is
 * painted, it is never focusable, and the delegate registered as LinkButtonUI paints it.
 */
package com.melrinia.ui;

import javax.swing.JButton;

/**
 * Represents a button that looks like a hyperlink.
 */


public class LinkButton extends JButton{
	
	private final static String UI_CLASS_ID = "LinkButtonUI";
	
	private boolean enabled = true;


	public LinkButton(String linkText) {
		super();
		super.setRolloverEnabled(true);
		super.setBorderPainted(false);
		super.setContentAreaFilled(false);
		super.setText(linkText);
	}

	
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    public boolean isFocusable() {
        return false;
    }
    
    
    
    /**
     * Stores the flag read by isLinkEnabled without calling the inherited setEnabled.
     */
    public void setEnabled(boolean b) {
    	this.enabled = b;
    }
    
    public boolean isLinkEnabled() {
    	return this.enabled;
    }
    
    

	
	
	
}
