/*
 * Runs the tray ticker. main constructs and initializes the app, afterInit shows the login frame,
 * and startTicker loads the given user's profile, builds the tray popup menu and makes the first
 * start call. Each start fetches the account state document, merges it into the stored
 * AccountManager settings, then refreshes the dialog, the filters, the tray icon, the optional
 * balloon, the journal and the event log. The first call creates the dialog; later calls reuse it.
 * mainWindow is shared with ExitListener.
 */
package com.melrinia.ticker.client;

import com.melrinia.codec.xml.XmlElement;
import com.melrinia.ticker.SettingsStorage;
import com.melrinia.ticker.TickerApplication;
import com.melrinia.ticker.User;
import com.melrinia.ticker.account.AccountTracker;
import com.melrinia.ticker.account.MessageBuilder;
import com.melrinia.ticker.account.RemainderTracker;
import com.melrinia.ticker.account.StateMap;
import com.melrinia.ticker.client.tree.BankTreeModel;
import com.melrinia.ticker.dialogs.LoginActionListener;
import com.melrinia.ticker.dialogs.LoginFrame;
import com.melrinia.ticker.dialogs.SettingsDialog;
import com.melrinia.ticker.dialogs.TickerDialog;
import com.melrinia.ticker.dialogs.ToggleWindowListener;
import com.melrinia.ticker.dialogs.TrayIconHolder;
import com.melrinia.ticker.events.LettersManager;
import com.melrinia.ticker.monitor.OperationsManager;
import com.melrinia.ticker.net.DigestTransport;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ClientTicker extends TickerApplication {

    /**
     * Fed each new state document by start; its change flags and state then decide the dialog
     * filter, the tray icon and the balloon text.
     */
    private RemainderTracker	filters = new RemainderTracker();

    private OperationsManager	journal = new OperationsManager();
    
    private LettersManager		eventLog = new LettersManager();
    
    /**
     * Built on the first start from the stored AccountManager element, or from a new empty one,
     * and reused afterwards so each refresh merges into the same tracker.
     */
    private AccountTracker		accountManager; 
    
    /**
     * Package-visible so ExitListener can read the window size; null until the first start.
     */
    TickerDialog            mainWindow;
    
    private SimpleDateFormat	timeFormat = new SimpleDateFormat("HH:mm");
    
    private TrayIconHolder      trayManager;
    
    private SettingsDialog	    settingsDialog;
    
    /**
     * The bundle name is derived from this package: "com/melrinia/ticker/client/rc/ClientTicker".
     */
    private ResourceBundle		messages =
    	ResourceBundle.getBundle(
    			ClientTicker.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/ClientTicker");
    
    protected ClientTicker()
    {
    	// Registration happens in the constructor, so it is done before main calls initialize.
    	TickerApplication.register(this);
    }
    
	@Override
	public final void afterInit()
	{
        LoginFrame loginFrame = new LoginFrame();
        loginFrame.setOkListener(new LoginActionListener(loginFrame));
        loginFrame.show();		
	}
	
	public final void startTicker(User user) throws AWTException
	{
		// The user is set first because start later saves the profile under getCurrentUser().
		setCurrentUser(user);
		
		SettingsStorage storage = SettingsStorage.getInstance();
		
		storage.loadProfile(user);
		
        // The same holder gets the popup menu below and supplies the icon that is added to the
        // system tray.
        trayManager = getMonitor();
        ClientTicker main = this;
   
        PopupMenu menu = new PopupMenu();
        
        MenuItem item1 = 
            new MenuItem(messages.getString("conf"));
        item1.addActionListener(new ConfActionListener(main));
        menu.add(item1);
        
        MenuItem item11 = 
            new MenuItem(messages.getString("change_password"));
        item11.addActionListener(new ChangePasswordListener(main));
        menu.add(item11);
        
        MenuItem item2 = 
            new MenuItem(messages.getString("start_ibank"));
        item2.addActionListener(new StartIbankListener(main));
        menu.add(item2);

        menu.addSeparator();
        
        // Пункт контекстного меню "Выход".
        MenuItem item3 = 
            new MenuItem(messages.getString("exit"));
        		item3.addActionListener(new ExitListener(main));
        menu.add(item3);

        // Отображаем иконку в трее.
        trayManager.setPopupMenu(menu);
        
        // The icon is added only when this application has no tray icon yet, so a second
        // startTicker call does not add another.
        if (SystemTray.getSystemTray().getTrayIcons().length == 0)
        	SystemTray.getSystemTray().add(trayManager.getTrayIcon());

		// Запускаем мониторинг состояния счетов
		start();		
	}
	
    /**
     * Запрашивает состояние счетов и обновляет окно, трей и журналы.
     */
    @Override
    public final void start() {        
    	DigestTransport transport = DigestTransport.getInstance();
        // The request carries no parameters; the reply is the account state document, which may
        // also carry a WARN attribute.
        XmlElement doc = transport.send("/" + "uticker/protected/StateMonitor", Collections.EMPTY_MAP);

		SettingsStorage storage = SettingsStorage.getInstance();

        XmlElement set = storage.getCurrent().getUsers();
        
		if (accountManager == null)
		{
			XmlElement element = set.find("AccountManager");
			if (element == null)
				element = new XmlElement("AccountManager");
			
			accountManager = new AccountTracker(element);
		}

        accountManager.mergeBanks(doc);
        
        // Only a merge that changed something replaces the stored AccountManager element and saves
        // the profile; otherwise nothing is written.
        if (accountManager.isChanged())
        {
        	XmlElement del = set.find("AccountManager");
        	if (del != null) 
        		set.removeChild(del);
    		set.addChild(accountManager.getDocument());

    		storage.saveProfile(getCurrentUser());
        }
        
        boolean firstUpdate = false;
        
        // Создаем и инициализируем диалог.
        mainWindow = (TickerDialog) getDialog();
        
        // A null dialog marks the first update: warnings are shown once, then the dialog and
        // refresh timer are created and the tray click listener is attached.
        if (mainWindow == null) 
        {
        	String warnings = doc.getAttribute("WARN");
        	if (warnings != null && warnings.length() != 0)
        	{
        		JOptionPane.showMessageDialog(null, warnings, messages.getString("warning"), JOptionPane.WARNING_MESSAGE);
        	}
            firstUpdate = true;
        	mainWindow = new TickerDialog();
        	setDialog(mainWindow);
        	
            // Запускаем таймер обновления
            startRefreshTimer(); 
            getMonitor().addActionListener(new ToggleWindowListener(mainWindow));
        }
        else 
        {
            // очищаем дерево банков перед обновлением
            BankTreeModel model = (BankTreeModel) mainWindow.getTable().getModel();
            model.clear();
        }
        // обновляем данные (разбираем XML-документ)
        mainWindow.refreshData(doc);
        
        // Updated before its changes and state are read below, so they describe this document.
        filters.update(doc);
        
        Hashtable changes = filters.getChanges();
        // An empty change table skips applyFilter; otherwise the filtered table replaces it and is
        // the one used for the balloon message.
        if (!changes.isEmpty())
        	changes = mainWindow.applyFilter(changes);
        
        StateMap state = filters.pendingState();
        if (state != null)
        	mainWindow.updateTickerData(state);
        
        configure(filters);
        
        String showBallon = null;
        XmlElement params = set.find("params");
        XmlElement showBallonParam = null;
        // The flag is the VALUE of the param named showBallon under params. A missing params,
        // param or attribute leaves it null, and only the exact string true turns balloons on.
        if (params != null && (showBallonParam = params.find("param[@NAME=showBallon]")) != null) {
        	showBallon = showBallonParam.getAttribute("VALUE");
    	}
        if ("true".equals(showBallon)) //включен ли показ всплывающих сообщений
        {
	        boolean changed = filters.isChanged();
	        state = filters.getState();
	
	        String message = MessageBuilder.buildMessage(state, changes, firstUpdate, changed);
	        // A whitespace-only message is not shown, so a refresh with nothing to report stays
	        // silent.
	        if (message.trim().length() != 0)
	        {                
	            TrayIconHolder tray = getMonitor();           
	            tray.showMessage(message, "Произошли изменения");
	        }
        }
        
        journal.refreshDialog();
        
        eventLog.refresh();
        
        Date lastRefreshTime = new Date();
		
        trayManager.setToolTip(messages.getString("lastRefreshTime")
        		+ timeFormat.format(lastRefreshTime));
    }
    
    /**
     * Этот метод, будет выполнен после того, как произойдет обновление данных.
     * Метод предназначен для настройки приложения в соответствии с новыми
     * данными.
     */
    public final void configure(RemainderTracker train) {

   		StateMap state = train.getState();
    	boolean allZero = state.allZero();
    	boolean changed = train.hasChanges();
    	
    	// The full icon is chosen unless every value is zero and nothing changed. For example, all
    	// zeros with a change still gives full, and nonzero values with no change also give full.
    	boolean hasFull = (allZero && !changed) ? false : true;	

        TrayIconHolder tray = getMonitor();
        tray.setIcon(hasFull ? tray.getFullIcon() : tray.getEmptyIcon());
    }
    
    public final RemainderTracker getFilters() {
    	return filters;
    }
    
    public final AccountTracker getAccountManager() {
    	return accountManager;
    }
    
    public final OperationsManager getJournal() {
    	return journal;
    }
    
    public final LettersManager getEventLog() {
    	return eventLog;
    }
    
    /**
     * Отображение настроек
     */
    public final void showSettings()
    {
		// Created once and reused. Its owner is the main window when one exists, otherwise a new
		// ownerless JDialog, so settings can be opened before the first start.
		if (settingsDialog == null) 
		{
			if (mainWindow == null) 
				settingsDialog = new SettingsDialog(new JDialog());
			else 
				settingsDialog = new SettingsDialog(mainWindow);
		}
		
		// toFront after show also raises a dialog that is already open.
		settingsDialog.show();
		settingsDialog.toFront();
    }

    public static void main(String[] args)
    {
    	ClientTicker ticker = new ClientTicker();
    	ticker.initialize();
    }
    
}
