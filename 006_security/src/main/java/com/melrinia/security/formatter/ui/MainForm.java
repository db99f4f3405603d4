/*
 * Main window of the application. It is created eagerly as a singleton and shown on the event
 * thread from main. It puts a DeviceListPanel above a scrolling area and, as that panel's
 * SelectListener, swaps the selected card's AppsListPanel into the area. It registers itself for
 * APDU events on each Integra card present at startup or inserted later, and logs those events
 * only when DEBUG is set. Closing the window closes the channel and disconnects every card before
 * the process exits.
 */
package com.melrinia.security.formatter.ui;

import com.melrinia.security.formatter.ui.log.APDULogger;
import com.melrinia.security.scmodel.DeviceChangeListener;
import com.melrinia.security.scmodel.DevicesManager;
import com.melrinia.security.scmodel.SmartCard;
import com.melrinia.security.scmodel.apdu.APDUData;
import com.melrinia.security.scmodel.apdu.APDUListener;
import com.melrinia.security.scmodel.integra.Integra;
import com.melrinia.security.sctools.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.smartcardio.CardTerminal;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public final class MainForm extends JFrame implements SelectListener, APDUListener, DeviceChangeListener {
	
	private static final long serialVersionUID = -2757388575857942691L;
	
	/**
	 * Built during class initialisation, so the constructor runs on whichever thread first touches
	 * MainForm.
	 */
	private static MainForm instance = new MainForm();
	private final JPanel appsPanel = new JPanel();
	/**
	 * Off by default and not changed in this class, so sendAPDUEvent logs nothing unless it is
	 * switched on.
	 */
	private static boolean DEBUG = false;
	
	private MainForm() {
		setResizable(false);		
		setTitle("Удаление приложений");
		// With DO_NOTHING_ON_CLOSE, closing is left entirely to the window listener, which
		// releases every card before exiting.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				SmartCard[] cards = DevicesManager.getInstance().getCards();
				for (SmartCard card : cards) {
					card.closeChannel();
					card.disconnect();
				}
				System.exit(0);
			}
		});
		
		// Cards already present get the APDU listener here; cards inserted later get it through
		// insertSmartCardEvent.
		registerAPDUListener(DevicesManager.getInstance().getCards());
		DevicesManager.getInstance().registerListener(this);
		
		DeviceListPanel devPanel = new DeviceListPanel();
		devPanel.setBorder(BorderFactory.createTitledBorder("Выбор устройства"));
		devPanel.addListener(this);
		
		JScrollPane appsPane = new JScrollPane();
		appsPane.setViewportView(appsPanel);
		appsPane.setPreferredSize(new Dimension(340, 180));
		appsPane.setBorder(BorderFactory.createTitledBorder("Список приложений"));
		
		appsPanel.setLayout(new BorderLayout(0, 0));
		// The combo box's listener is added after its first item is selected, so no selection
		// event fires for that item; its apps are loaded here instead.
		AppsListPanel apps = devPanel.createAppList();
		if (apps != null)
			appsPanel.add(apps);
			
		getContentPane().setLayout(UIUtils.createGridBagLayout(1, 2));
		
		add(devPanel, UIUtils.createGridBagConstraints(0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,0,5,0)));
		add(appsPane, UIUtils.createGridBagConstraints(0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,0,5,0)));

		pack();
	}
	
	public static MainForm getInstance() {
		return instance;
	}
	
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getInstance().setVisible(true);
			}
		});
	}

	@Override
	public void selectDeviceEvent(AppsListPanel appsPan) {
		// Clears the previous card's panel; a null argument leaves the area empty.
		appsPanel.removeAll();
		if (appsPan != null)
			appsPanel.add(appsPan);
		repaint();
		// pack resizes the non-resizable window to fit the new content.
		pack();		
	}

	@Override
	public void sendAPDUEvent(APDUData data) {
		if (DEBUG)
			APDULogger.getInstance().logAPDU(data);
	}

	@Override
	public void insertSmartCardEvent(SmartCard card) {
		registerAPDUListener(card);
	}
	
	@Override
	public void insertTerminalEvent(CardTerminal terminal) {}
	@Override
	public void removeSmartCardEvent(SmartCard card) {}
	@Override
	public void removeTerminalEvent(CardTerminal terminal) {}
	
	private void registerAPDUListener(SmartCard[] cards) {
		for (SmartCard card : cards) {
			registerAPDUListener(card);
		}
	}
	
	private void registerAPDUListener(SmartCard card) {
		// Only Integra cards get the listener; other SmartCard types are skipped.
		if (card instanceof Integra)
			((Integra)card).getAPDUProvider().registerListener(this);
	}
}
