/*
 * Settings panel with a refresh period field followed by a minutes label on one row and a balloon
 * checkbox on the row below. loadSettings fills the controls from param elements matched by their
 * NAME attribute, and collectSettings returns the current values as strings under the same names.
 */
package com.melrinia.ticker.dialogs.settings;

import com.melrinia.codec.xml.XmlElement;
import com.melrinia.plaf.MelriniaCheckBoxUI;
import com.melrinia.plaf.MelriniaTextFieldUI;
import com.melrinia.swing.MelriniaTextField;
import com.melrinia.ticker.account.DigitsDocument;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GeneralPanel extends JPanel {
	private JTextField refreshPeriodField;
	private JCheckBox ballonCheckBox;

	private ResourceBundle resources 	= 
		ResourceBundle.getBundle(
		GeneralPanel.class.getPackage().getName().replaceAll("\\.", "/") +
			"/rc/GeneralPanel");
	
	public GeneralPanel() {
		super();
		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.WEST;
		JLabel refreshPeriodLabel = new JLabel(resources.getString("refreshPeriod"));
		c.insets = new Insets(2, 9, 2, 2);
		this.add(refreshPeriodLabel, c);

		refreshPeriodField = new MelriniaTextField();
		refreshPeriodField.setUI(new MelriniaTextFieldUI());
		refreshPeriodField.setColumns(3);
		// The field's content is governed by a DigitsDocument built with 3, while setColumns only
		// sets its display width.
		refreshPeriodField.setDocument(new DigitsDocument(3));
		this.add(refreshPeriodField, c);

		JLabel minutesLabel = new JLabel(resources.getString("min"));
		c.insets = new Insets(2, 9, 2, 3);
		// weightx 1 on the minutes label absorbs the spare width, keeping the label and field at
		// the left edge.
		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		this.add(minutesLabel, c);

		ballonCheckBox = new JCheckBox(resources.getString("showBallon"));
		ballonCheckBox.setUI(new MelriniaCheckBoxUI());
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(2, 9, 2, 2);
		// weighty 1 with the NORTHWEST anchor pins the checkbox to the top left and gives it the
		// spare height.
		c.weighty = 1;
		this.add(ballonCheckBox, c);
	}
	
	/**
	 * Controls whose param element is missing keep their current values.
	 */
	public final void loadSettings(XmlElement settings) {
		XmlElement el = settings.findElement("param[@NAME=refreshPeriod]");
		if (el != null) {
			String minutes =  el.getAttribute("VALUE");
			this.refreshPeriodField.setText(minutes);
		}
		el = settings.findElement("param[@NAME=showBallon]");
		if (el != null) {
			String showBallon = el.getAttribute("VALUE");
			// A showBallon element with no VALUE counts as checked. Otherwise Boolean.valueOf is
			// true only for "true" in any case, so "yes" unchecks the box.
			if (showBallon == null)
				this.ballonCheckBox.setSelected(true);
			else
				ballonCheckBox.setSelected(Boolean.valueOf(showBallon));
		}
	}
	
	/**
	 * Both values are strings: the period text, which may be empty, and "true" or "false".
	 */
	public final HashMap collectSettings() {
		HashMap settings = new HashMap();
		settings.put("refreshPeriod", this.refreshPeriodField.getText());
		settings.put("showBallon", new Boolean(this.ballonCheckBox.isSelected()).toString());
		return settings;
	}
}
