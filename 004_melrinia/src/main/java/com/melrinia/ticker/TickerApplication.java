/*
 * Base for the tray ticker program, run as a single registered instance. A subclass passes itself
 * to register, which also takes a lock file under ~/.ticker and exits if the lock cannot be taken.
 * initialize then checks for tray support, chooses the crypto implementation, creates the tray
 * monitor, installs the look and feel and keeps it installed, loads users, and finally calls the
 * subclass's afterInit. A one-second tick timer toggles the tray icon, and startRefreshTimer runs
 * a timer that fires the dialogs' refresh action every configured number of minutes.
 */
package com.melrinia.ticker;

import com.melrinia.codec.xml.XmlElement;
import com.melrinia.plaf.MelriniaLookAndFeel;
import com.melrinia.plaf.MelriniaTheme;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.ticker.dialogs.login.LoginErrorReporter;
import com.melrinia.ticker.dialogs.RegisterDialog2;
import com.melrinia.ticker.dialogs.TrayIconHolder;
import com.melrinia.ticker.net.TransportException;
import com.melrinia.ticker.support.TickerUtils;

import java.awt.SystemTray;
import java.io.File;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.LookAndFeel;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public abstract class TickerApplication {
    private static TickerApplication instance = null;


    /**
     * Package-visible so LookAndFeelListener can compare the installed look and feel against it by
     * reference. setupLookAndFeel creates it once.
     */
    static LookAndFeel lookAndFeel;

    private static MelriniaTheme theme;


    private TrayIconHolder monitor;



    private JDialog dialog;






    /**
     * Toggles the tray icon every second through RefreshListener. stopTimer stops it and blanks
     * the icon.
     */
    private Timer tickTimer;

    private Timer refreshTimer;


    /**
     * Field initializers run before the constructor body, so tickTimer is given a listener that
     * already exists.
     */
    private RefreshListener listener = new RefreshListener(this);

    private com.melrinia.ticker.dialogs.RefreshListener refreshAction = new com.melrinia.ticker.dialogs.RefreshListener();

    private User currentUser;



    public TickerApplication() {
        tickTimer = new Timer(1000, listener);
    }

    /**
     * Throws until register has run.
     */
    public static TickerApplication getInstance() {
        if (instance == null)
            throw new IllegalStateException("You must register ticker first");
        return instance;
    }

	/**
	 * The instance is stored before the lock check, so getInstance already works if this copy
	 * exits here.
	 */
	protected static void register(TickerApplication ticker)
    {
		instance = ticker;

   
    String userDir = System.getProperty("user.home");
    File dir = new File(userDir);
    File logDir = new File(dir, ".ticker");
    if (!logDir.exists())
      if (!logDir.mkdir())
        throw new RuntimeException("CanNotCreateLog " + dir.getAbsolutePath());
    // The lock file sits in the same ~/.ticker directory that TickerLog uses. If tryLockFile
    // returns false, this copy exits with status 0.
    String fileName = logDir + File.separator + ( "lock.txt");
    boolean lock = TickerUtils.tryLockFile(fileName);
    if (!lock)
    {
    	TickerLog.log("The program is already running. This copy will be shut down");
    	System.exit(0);
    }
	}

    public abstract void start();

		public final TrayIconHolder getMonitor() {
        return monitor;
    }

    public final JDialog getDialog() {
        return dialog;
    }

    public final void setDialog(JDialog value) {
        dialog = value;
    }

    public final void initialize() {
        boolean supported = SystemTray.isSupported();

        // Without tray support nothing else is set up and afterInit is not called.
        if (!supported) {
            TickerLog.log("Tray not supported.");
            return;
        }

        // Makes the storage implementation be created before anything below uses it.
        SettingsStorage.getInstance();
        try {
            // The crypto type comes from a system property and defaults to "std" when it is absent
            // or blank. A failure to load it is only reported, and startup continues.
            String crypto = System.getProperty("jnlp.client.crypto.type");
            if (crypto == null || crypto.trim().length() == 0)
                crypto = "std";
            try {
                CryptoFactory.useInstance(crypto);
            } catch (Exception e) {
                System.err.println("Crypto library not found: " + crypto);
            }
        } catch (Exception e) {
            TickerLog.logWithException("InitCryptoException", e);
        }

        // Created before the look and feel is set up, because exit removes this monitor from the
        // tray and can run from the steps below.
        monitor = new TrayIconHolder();


        try
		{
			setupLookAndFeel();
			// From here on, any change of look and feel is undone by this listener.
			UIManager.addPropertyChangeListener(new LookAndFeelListener(this));
			
			SettingsStorage ss = SettingsStorage.getInstance(); 
			ss.loadUsers();
            ConfigData c = ss.getCurrent();
            // With no saved users yet, first-run registration is shown.
            Properties props = c.getProfileProperties();
            if (props.isEmpty()) {
                RegisterDialog2 dialog = new RegisterDialog2(null);
                dialog.showDialog();
            }

		}
		catch (Exception e)
		{
            TickerLog.logWithException("RegisterNewUser", e);
			// Any failure in this block is logged and ends the program, so afterInit is reached
			// only when the block completes.
			exit();
		}

		afterInit();
    }

    /**
     * Shows the transport error in a login error dialog. The method is static and needs no
     * instance.
     */
    public static void configure(TransportException x) {
        LoginErrorReporter dialog = new LoginErrorReporter();
        dialog.showError(x);
    }



    public abstract void afterInit();



    /**
     * Stops any earlier refresh timer first, so repeated calls leave only one running.
     */
    public final void startRefreshTimer() {
        if (refreshTimer != null)
            refreshTimer.stop();

        ConfigData data = SettingsStorage.getInstance().getCurrent();
        XmlElement node = data.getUsers();
        // The period is in minutes, taken from the VALUE of the refreshPeriod param under params,
        // with 5 as the default. For example, VALUE 3 gives 3 * 60000 = 180000 ms, and a value
        // above 35791 overflows the int delay.
        int min = 5;

        XmlElement pars = node.findElement("params");
        if (pars != null) {

            XmlElement p = pars.findElement("param[@NAME=refreshPeriod]");

            if (p != null)
                min = p.getIntValue("VALUE");

        }
        refreshTimer = new Timer(min * 60000, refreshAction);

        refreshTimer.start();
    }


    /**
     * Removes the tray icon before ending the JVM. It needs register to have run and initialize to
     * have created the monitor.
     */
    public static void exit() {
        TickerApplication ta = getInstance();
        ta.monitor.removeFromTray();
        System.exit(0);
    }

    protected final void setCurrentUser(User current) {
        currentUser = current;
    }

    public final User getCurrentUser() {
        return currentUser;
    }


    /**
     * Stops only the tick timer and shows the monitor's empty icon; the refresh timer keeps
     * running.
     */
    public final void stopTimer() {
        tickTimer.stop();
        TickerApplication ta = this;
        ta.monitor.setIcon(ta.monitor.getEmptyIcon());
    }


    /**
     * The theme and look and feel are created once and reused, so a reinstall from
     * LookAndFeelRestorer sets the same object and the reference check in LookAndFeelListener does
     * not fire again. An unsupported look and feel is logged and ends the program.
     */
    public static void setupLookAndFeel() {
        try {
            if (theme == null)
                theme = new DefaultTheme();
            if (lookAndFeel == null)
                lookAndFeel = new MelriniaLookAndFeel();
            MelriniaLookAndFeel.setCurrentTheme(theme);
            UIManager.setLookAndFeel(lookAndFeel);
        } catch (UnsupportedLookAndFeelException e) {
            TickerLog.logWithException("LookAndFeel", e);
            exit();
        }
    }
    
}
