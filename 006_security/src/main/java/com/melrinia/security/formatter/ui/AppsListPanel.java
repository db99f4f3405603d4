/*
 * Shows the directories at the root of an Integra card's file system, one DeleteFolderPanel row
 * per directory, or a single label when there are none. Each row shows the directory's name and
 * AID, plus a delete button that isDeleteAllowed enables or disables. Pressing the button runs
 * deleteAction, which uses the rule type of the directory's attribute 3 to decide whether a
 * VerifyRuleDialog must succeed first, then asks for confirmation and deletes the directory on the
 * card. After a successful delete the row leaves both appsList and the panel, and the label
 * returns when the last row goes.
 */
package com.melrinia.security.formatter.ui;

import com.melrinia.security.scmodel.SmartCardException;
import com.melrinia.security.scmodel.integra.Integra;
import com.melrinia.security.scmodel.integra.IntegraAID;
import com.melrinia.security.scmodel.integra.IntegraFile;
import com.melrinia.security.scmodel.integra.IntegraFileAttribute;
import com.melrinia.security.sctools.utils.UIUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AppsListPanel extends JPanel {
	
	private static final long serialVersionUID = -7597051158062893318L;
	
	/**
	 * Directories shown as rows, in the order the root lists them. Rows are removed from this list
	 * and from the panel together.
	 */
	private Vector<IntegraFile> appsList = new Vector<IntegraFile>();

	public AppsListPanel(Integra card) {
		// A failure while reading the file system is logged, and appsList keeps whatever was
		// collected so far, so the panel is still built.
		try {
			IntegraFile root = ((IntegraFile)card.getFileSystem().getRoot());
			for (IntegraFile dir : root.listFiles()) {
				if (dir.isDirectory())
					appsList.add(dir);
			}
		} catch (Exception exc) {
			Logger.getLogger(DeviceListPanel.class.getName()).log(Level.SEVERE, null, exc);
		}
		
		// The grid needs at least one row, so an empty list still gets one row for the label.
		GridBagLayout layout = UIUtils.createGridBagLayout(1, (appsList.size() == 0) ? 1 : appsList.size());
		UIUtils.setColumnWeight(layout, 0, 1.0);
		setLayout(layout);
		
		if (appsList.size() == 0)
			addNoAppsLabel();
		else {
			for (int i = 0; i < appsList.size(); i++)
				add(new DeleteFolderPanel(card, appsList.get(i)), UIUtils.createGridBagConstraints(0, i, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0)));			
		}
	}

	private void addNoAppsLabel() {
		// Also added again by deleteAction after the last row is removed.
		add(new JLabel("Приложения отсутствуют"), 
				UIUtils.createGridBagConstraints(0, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0)));
		
	}
	
	/**
	 * A non-static inner class, so it can reach appsList and the outer panel through
	 * AppsListPanel.this when it removes itself.
	 */
	public class DeleteFolderPanel extends JPanel {		
		
		private static final long serialVersionUID = -5974505684327385978L;
		
		private final IntegraFile dir;
		private IntegraFileAttribute delAttr = null;
		private Integra card = null;
		
		public DeleteFolderPanel(Integra card, final IntegraFile dir) {
			this.card = card;
			this.dir = dir;
			// Attribute 3 supplies the rule type, which sets both the button's enabled state and
			// the branch taken in deleteAction.
			this.delAttr = dir.getAttributes().getAttribute(3);
			
			setBorder(BorderFactory.createMatteBorder(0,0,1,0, Color.LIGHT_GRAY));

			JTextField aidTF = new JTextField();
			aidTF.setEditable(false);
			aidTF.setBackground(Color.WHITE);
			aidTF.setBorder(BorderFactory.createEtchedBorder());
			JTextField fidTF = new JTextField();
			fidTF.setEditable(false);
			fidTF.setBackground(Color.WHITE);
			fidTF.setBorder(BorderFactory.createEtchedBorder());
			JButton deleteBtn = new JButton("Удалить");
			deleteBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
						
			GridBagLayout innerPanelLayout = UIUtils.createGridBagLayout(3, 2);
			UIUtils.setColumnWeight(innerPanelLayout, 1, 1.0);
			setLayout(innerPanelLayout);
			add(new JLabel("FID:"), UIUtils.createGridBagConstraints(0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,2,2,2)));
			add(new JLabel("AID:"), UIUtils.createGridBagConstraints(0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,2,2,2)));
			add(fidTF, UIUtils.createGridBagConstraints(1, 0, new Insets(5,0,2,2)));
			add(aidTF, UIUtils.createGridBagConstraints(1, 1, new Insets(2,0,5,2)));
			// The button spans both rows in column 2, beside the FID and AID fields.
			add(deleteBtn, UIUtils.createGridBagConstraints(2, 0, 1, 2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5)));
			
			// The AID may be null; the AID field then stays empty, and isDeleteAllowed decides on
			// the rule type alone.
			IntegraAID aid = dir.getFCP().getAID();	
			
			deleteBtn.setEnabled(isDeleteAllowed(aid));
			deleteBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					deleteAction();					
				}
			});
			
			if (aid != null)
				aidTF.setText(" " + aid.getValue() + " " + "(" + aid.getType().toString().toLowerCase() + ")");
			
			fidTF.setText(" " + dir.getName());			
		}
		
		private void deleteAction() {
			// COMPLEX_RULE and SIMPLE_RULE verify first and fall through to the ALLOW confirmation
			// only on success. Any other rule type does nothing.
			switch (delAttr.getRuleType()) {
				case COMPLEX_RULE :
				case SIMPLE_RULE :
					VerifyRuleDialog verifyDialog = new VerifyRuleDialog(card, dir, delAttr.getValue());
					verifyDialog.setLocationRelativeTo(MainForm.getInstance());
					boolean success = verifyDialog.showDialog();
					verifyDialog.unregister();
					try {
						// Called whatever the dialog's outcome. A failure here is only printed and
						// does not stop the flow.
						card.getAPDUProvider().disableSM();
					} catch (SmartCardException exc) {
						//TODO: log
						exc.printStackTrace();
					}
					
					// on successful verification fall through to the delete confirmation
					if (!success) break;						
				case ALLOW :
					Object buttons[] = {"Удалить", "Отмена"};
					int answer = JOptionPane.showOptionDialog(MainForm.getInstance(), 
							"Внимание! Все данные приложения будут уничтожены.", 
							"Удалить", 
							JOptionPane.OK_CANCEL_OPTION, 
							JOptionPane.WARNING_MESSAGE, 
							null, 
							buttons, 
							buttons[0]);
					// showOptionDialog returns the index of the chosen button, so the first button
					// (index 0) equals YES_OPTION. Cancel gives 1, and closing the dialog gives
					// CLOSED_OPTION.
					if (answer == JOptionPane.YES_OPTION) {
						if (dir.delete()) {
							appsList.remove(dir);
							AppsListPanel.this.remove(this);
							if (appsList.size() == 0)
								addNoAppsLabel();
							// validate and repaint are needed for the layout to drop the removed
							// row on screen.
							AppsListPanel.this.validate();
							AppsListPanel.this.repaint();
						} else {
							JOptionPane.showMessageDialog(MainForm.getInstance(), 
									"Не удалось удалить приложение.", 
									"Ошибка!", 
									JOptionPane.ERROR_MESSAGE);
						}
					}
					break;
				default:
					break;
			}
		}
		
		/**
		 * Two specific AID values enable the button whatever the rule; otherwise only ALLOW does.
		 * For those two AIDs under a verification rule, deleteAction still asks for verification
		 * first.
		 */
		private boolean isDeleteAllowed(IntegraAID aid) {
			if (aid != null) {
				String aidVal = aid.getValue();
				if (aidVal != null) {
					if (aidVal.equals("iBank2UA") || 
						aidVal.equals("MELRINIAStore")) 
						return true;
				}
			}
			if (delAttr.getRuleType() == IntegraFileAttribute.RuleType.ALLOW)
				return true;
			return false;
		}
	}
	
}
