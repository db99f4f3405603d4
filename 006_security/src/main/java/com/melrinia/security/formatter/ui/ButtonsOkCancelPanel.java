/*
 * Places an OK and a Cancel button side by side in two columns, with OK anchored right and Cancel
 * anchored left so they meet in the middle. Callers supply each button's behaviour as an Action.
 * Once the panel is in a window, OK becomes the root pane's default button, so Enter triggers it.
 */
package com.melrinia.security.formatter.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class ButtonsOkCancelPanel extends JPanel {

	private static final long serialVersionUID = 1348776734540279044L;
	
	private final JButton btnOK;
	private final JButton btnCancel;
	
	public ButtonsOkCancelPanel() {
		setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {0, 0, 0};
		gridBagLayout.rowHeights = new int[] {0, 0};
		// Equal weights on the two button columns split extra width evenly between them.
		gridBagLayout.columnWeights = new double[] {1.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[] {0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		btnOK = new JButton();
		btnOK.setPreferredSize(new Dimension(80, 22));
		GridBagConstraints gbc_btnOK = new GridBagConstraints();
		gbc_btnOK.anchor = GridBagConstraints.EAST;
		gbc_btnOK.insets = new Insets(5, 0, 5, 5);
		gbc_btnOK.gridx = 0;
		gbc_btnOK.gridy = 0;
		add(btnOK, gbc_btnOK);
		
		btnCancel = new JButton();
		btnCancel.setPreferredSize(new Dimension(80, 22));
		GridBagConstraints gbc_btnCancel = new GridBagConstraints();
		gbc_btnCancel.anchor = GridBagConstraints.WEST;
		gbc_btnCancel.insets = new Insets(5, 5, 5, 0);
		gbc_btnCancel.gridx = 1;
		gbc_btnCancel.gridy = 0;
		add(btnCancel, gbc_btnCancel);
	}
	
	public void setOKAction(Action action) {
		btnOK.setAction(action);
		// Set after setAction, because setAction replaces the button text with the Action's name.
		btnOK.setText("Ок");
	}
	
	public void setCancelAction(Action action) {
		btnCancel.setAction(action);
		btnCancel.setText("Отмена");
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// addNotify runs when the panel joins a displayable hierarchy, so a root pane exists here;
		// in the constructor there is no parent yet.
		SwingUtilities.getRootPane(this).setDefaultButton(btnOK);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// JPanel.setEnabled does not reach child components, so both buttons are switched
		// explicitly.
		btnOK.setEnabled(enabled);
		btnCancel.setEnabled(enabled);
	}
	
	/**
	 * Changes only OK and leaves Cancel usable.
	 */
	public void setOkEnabled(boolean enabled) {
		btnOK.setEnabled(enabled);
	}
}
