/*
 * A non-modal ticker window that shows the account tree for the bank model, with a toolbar for
 * refresh, the support page, advanced mode and settings. Its size comes from DimensionFitter over
 * the user's settings, and it opens at the right screen edge. refreshData reloads the model from
 * XML and expands the tree; updateTickerData and applyFilter pass incoming state and remainders to
 * the same model. Showing or hiding it also restores or minimizes the event log and journal, and
 * iconifying it hides it.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.codec.xml.XmlElement;
import com.melrinia.b.http.Message;
import com.melrinia.swing.FlatButton;
import com.melrinia.ticker.ConfigData;
import com.melrinia.ticker.SettingsStorage;
import com.melrinia.ticker.TickerApplication;
import com.melrinia.ticker.account.DimensionFitter;
import com.melrinia.ticker.account.StateMap;
import com.melrinia.ticker.client.ClientTicker;
import com.melrinia.ticker.client.tree.AccountTree;
import com.melrinia.ticker.client.tree.BankTreeModel;
import com.melrinia.ticker.events.LettersManager;
import com.melrinia.ticker.monitor.OperationsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class TickerDialog extends JDialog {

    /**
     * This field is package-private so AdvancedModeToggle can refilter the tree.
     */
    AccountTree table;
    private BankTreeModel model = new BankTreeModel();
    /**
     * Starts true, so the tree is first filtered in advanced mode; AdvancedModeToggle flips it.
     */
    boolean advancedMode = true;

    /**
     * The package name turns this into com/melrinia/ticker/dialogs/rc/ClientTickerDialog.
     */
    private java.util.ResourceBundle bundle = ResourceBundle.getBundle(
            TickerDialog.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/ClientTickerDialog");

    public TickerDialog() {
        // With a null Frame owner, Swing supplies its hidden shared frame as owner; modal false
        // lets other windows stay usable.
        super((Frame) null, false);

        setTitle(bundle.getString("dialogTitle"));
        // Closing only hides the dialog, so the same instance can be shown again.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        SettingsStorage storage = SettingsStorage.getInstance();
        ConfigData ownerUser = storage.getCurrent();
        XmlElement usersNode = ownerUser.getUsers();

        // DimensionFitter reads the users node and adjusts the default 300 by 600 size against the
        // screen size; its result becomes the dialog size.
        DimensionFitter sizeFitter = new DimensionFitter(usersNode);
        Dimension defaultSize = new Dimension(300, 600);
        Dimension dialogSize = sizeFitter.fitDimension(defaultSize, Toolkit.getDefaultToolkit().getScreenSize());
        setSize(dialogSize);

        //Setup default location
        Dimension size1 = getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Places the dialog at the right edge, a quarter of its height above the bottom. For
        // example, on a 1920x1080 screen a 300x600 dialog lands at x 1620 and y 1080 - 600 - 150 =
        // 330.
        setLocation(screenSize.width - size1.width, screenSize.height - size1.height - size1.height / 4);

        JPanel contents = new JPanel();
        setContentPane(contents);
        BorderLayout layout = new BorderLayout();
        contents.setLayout(layout);


        table = new AccountTree(model);
        // The filter is applied once here so the tree matches the initial advancedMode before any
        // toggle.
        table.applyFilter(advancedMode);

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(0, 1));
        panel.add(table);

        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(new EtchedBorder());

        JToolBar buttonBar = new JToolBar(SwingConstants.HORIZONTAL);
        buttonBar.setFloatable(false);

        final String configIconName = "gui/rc/settings.png";
        JButton settingsButton = new FlatButton(Message.iconFor(configIconName));
        settingsButton.setToolTipText(bundle.getString("settings"));

        final String reloadIcon = "gui/rc/reload.png";
        JButton refreshButton = new FlatButton(Message.iconFor(reloadIcon));
        refreshButton.setToolTipText(bundle.getString("refresh"));

        final String advancedModeIcon = "gui/rc/AdvancedModeIcon.png";
        ImageIcon advancedIcon = Message.iconFor(advancedModeIcon);
        ImageIcon simpleIcon = Message.iconFor("gui/rc/NormalModeIcon.png");
        // The box shows the advanced icon while unselected and the normal-mode icon while
        // selected.
        JCheckBox modeBox = new JCheckBox(advancedIcon);
        modeBox.setToolTipText(bundle.getString("showAccs"));
        modeBox.setSelectedIcon(simpleIcon);

        final String iBankIconName = "gui/rc/ibank2.gif";
        JButton startIbank = new FlatButton(Message.iconFor(iBankIconName));
        startIbank.setToolTipText(bundle.getString("startiBank"));
        startIbank.addActionListener(new SupportPageListener(this));

        settingsButton.addActionListener(new TickerActionListener());
        refreshButton.addActionListener(new RefreshListener());
        modeBox.addActionListener(new AdvancedModeToggle(this));

        buttonBar.add(refreshButton);
        buttonBar.add(startIbank);
        buttonBar.add(modeBox);
        buttonBar.add(settingsButton);

        contents.add(scrollPane, BorderLayout.CENTER);
        contents.add(buttonBar, BorderLayout.SOUTH);

        // Iconifying the dialog hides it rather than leaving it minimized.
        this.addWindowListener(new IconifyHideListener(this));

        final String iconName = "gui/rc/fullTicker.gif";
        ImageIcon icon = Message.iconFor(iconName);
        Image image = icon.getImage();
        // The owner is the shared frame Swing supplied for the null owner, and the ticker icon is
        // set on it.
        Frame frame = (Frame) this.getOwner();
        frame.setIconImage(image);
    }

    /**
     * Loads banks from the XML into the model. The root change is announced before expandAll, so
     * the tree already holds the new nodes when they are expanded.
     */
    public final void refreshData(XmlElement withData) {
        model.loadBanks(withData);
        model.fireRootChanged();
        table.expandAll();
    }

    /**
     * Normal mode is the negation of advancedMode.
     */
    public final boolean isNormalMode() {
        if (advancedMode) {
            return false;
        }
        return true;
    }

    /**
     * Passes the account ids to the model's applyRemainders and returns its table.
     */
    public final Hashtable applyFilter(Hashtable accountIds) {
        return model.applyRemainders(accountIds);
    }

    public final void updateTickerData(StateMap withData) {
        model.updateIncoming(withData);
    }

    /**
     * Showing the dialog restores the event log and brings the journal forward; hiding it
     * minimizes both. The superclass is called last.
     */
    public void setVisible(boolean dialogVisible) {
        // The application instance must be a ClientTicker, or this cast throws.
        ClientTicker applicat = (ClientTicker) TickerApplication.getInstance();
        LettersManager letterManager = applicat.getEventLog();
        OperationsManager operationsManager = applicat.getJournal();
        if (dialogVisible) {
            letterManager.restore();
            operationsManager.bringToFront();
        } else {
            letterManager.minimize();
            operationsManager.minimize();
        }

        super.setVisible(dialogVisible);
    }

    public final AccountTree getTable() {
        return table;
    }
}
