/*
 * A non-focusable button that holds its combo box and reports MelriniaChoiceButtonUI as its UI
 * class id, so UIManager resolves the delegate registered under that key.
 */
package com.melrinia.plaf;

import javax.swing.JButton;
import javax.swing.JComboBox;

public class MelriniaChoiceButton extends JButton {
	private JComboBox comboBox;
	
	public MelriniaChoiceButton() {
	}
	
	public String getUIClassID() {
		return "MelriniaChoiceButtonUI";
	}
	
	public boolean isFocusable() {
		return false;
	}
	
	public JComboBox getComboBox() {
		return comboBox;
	}
	
	public void setComboBox(JComboBox comboBox) {
		this.comboBox = comboBox;
	}
}
