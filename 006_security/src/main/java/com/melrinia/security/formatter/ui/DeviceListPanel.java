/*
 * Offers a combo box of the smart cards known to DevicesManager and keeps it in step with card
 * insert and remove events. When no card is present, the box is disabled and holds a single String
 * placeholder, which the first insert removes. Choosing an item builds an AppsListPanel when the
 * item is an Integra card and hands it to every registered SelectListener. Listeners receive null
 * instead when the selection is not an Integra card or the last card is removed.
 */
package com.melrinia.security.formatter.ui;

import com.melrinia.security.scmodel.DeviceChangeListener;
import com.melrinia.security.scmodel.DevicesManager;
import com.melrinia.security.scmodel.SmartCard;
import com.melrinia.security.scmodel.integra.Integra;
import com.melrinia.security.sctools.utils.UIUtils;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.smartcardio.CardTerminal;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DeviceListPanel extends JPanel implements DeviceChangeListener, ActionListener {
	
	private static final long serialVersionUID = -5480957498901944428L;
	
	/**
	 * A raw combo box holding either SmartCard items or the String placeholder, so any code that
	 * reads items must allow for both types.
	 */
	private final JComboBox devsCombo;
	private final Vector<SelectListener> listeners = new Vector<SelectListener>();
	
	public DeviceListPanel() {
		devsCombo = new JComboBox(DevicesManager.getInstance().getCards());
		devsCombo.setCursor(new Cursor(Cursor.HAND_CURSOR));
		if (devsCombo.getItemCount() == 0) {
			devsCombo.setEnabled(false);
			devsCombo.addItem("Устройства не обнаружены");
		}
		
		GridBagLayout devPanelLayout = UIUtils.createGridBagLayout(1, 1);
		devPanelLayout.columnWeights[0] = 1;
		setLayout(devPanelLayout);
			
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.CENTER;
		add(devsCombo, gbc);
		
		DevicesManager.getInstance().registerListener(this);
		devsCombo.addActionListener(this);
		
		SwingUtilities.invokeLater(new Runnable() {			
			@Override
			public void run() {
				devsCombo.requestFocus();
			}
		});
	}

	@Override
	public void insertSmartCardEvent(SmartCard card) {
		// A lone String item can only be the placeholder, so it is swapped out and the box is
		// enabled again before the card is added.
		if (devsCombo.getItemCount() == 1) {
			Object zeroItem = devsCombo.getItemAt(0);
			if (zeroItem instanceof String) {
				devsCombo.removeItemAt(0);
				devsCombo.setEnabled(true);
			}
		}
		devsCombo.addItem(card);
	}

	@Override
	public void removeSmartCardEvent(SmartCard card) {
		int count = devsCombo.getItemCount();
		
		// Cards match by unique ID rather than by identity, and only the first match is removed.
		for (int i = 0; i < count; i++) {
			SmartCard item = (SmartCard)devsCombo.getItemAt(i);
			if (card.getUniqueID().equals(item.getUniqueID())) {
				devsCombo.removeItemAt(i);
				break;
			}
		}
		// Listeners get null so they can clear whatever panel they show for the removed card.
		if (devsCombo.getItemCount() == 0) {
			devsCombo.setEnabled(false);
			devsCombo.addItem("Устройства не обнаружены");
			for (SelectListener listener : listeners)
				listener.selectDeviceEvent(null);
		}
	}
	
	@Override
	public void insertTerminalEvent(CardTerminal terminal) {}
	
	@Override
	public void removeTerminalEvent(CardTerminal terminal) {}
	
	public void addListener(SelectListener l) {
		listeners.add(l);
	}
	
	public void removeListener(SelectListener l) {
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		AppsListPanel appsPanel = createAppList();
		
		for (SelectListener listener : listeners)
			listener.selectDeviceEvent(appsPanel);
	}
	
	/**
	 * Returns null for the placeholder or a non-Integra card. Every call builds a new panel, which
	 * lists the card's root again.
	 */
	public AppsListPanel createAppList() {	
		Object selectedItem = devsCombo.getSelectedItem();
		AppsListPanel appPanel = null;
		if (selectedItem instanceof Integra) {
			Integra card = (Integra)selectedItem;
			if (card != null)
				appPanel = new AppsListPanel(card);
			return appPanel;
		}
		return null;
	}
}
