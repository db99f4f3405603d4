package com.melrinia.awtx;

import com.melrinia.util.ResourceManager;

import java.awt.AWTError;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** MessageDialog is the class that creates a simple message dialog
 * and can be used in any application where response on a message is needed.
 * The dialog has a predefined season and such set of buttons as YES-NO or CLOSE.
 * Different localizations require resource files, which are named
 * "rc/MessageDialog_LANGUAGE.properties". Unsupported languages fall back
 * to the first supported one. To create messages dialog the numerous
 * constructors can be used.
 */

public class MessageDialog extends JPanel {
    /**
     * The first entry is the fallback for any language not listed.
     */
    private static final String[] SUPPORTED_LOCALES = {
        "ru", "en", "uk"};

    /** Error message icon. */
    public static final int ERROR_MESSAGE = 0;
    /** Warning icon. */
    public static final int WARNING_MESSAGE = 1;
    /** Information icon. */
    public static final int INFORMATION_MESSAGE = 2;
    /** Question icon. */
    public static final int QUESTION_MESSAGE = 3;
    /** No icon used. */
    public static final int PLAIN_MESSAGE = 4;
    /** No buttons used. */
    public static final int EMPTY_OPTION = 0;
    /** Panel has YES and NO buttons. */
    public static final int YES_NO_OPTION = 1;
    /** One button used for closing dialogs. */
    public static final int CLOSE_OPTION = 2;
    /** YES and NO buttons used. By defult NO button has focus. */
    public static final int YES_NO_FOCUSED_OPTION = 3;
    /** Option value (returned). */
    public static final int YES_PRESSED = 0;
    /** Option value (returned). */
    public static final int NO_PRESSED = 1;
    /** Option value (returned). */
    public static final int CLOSE_PRESSED = 2;
    /** Option value (returned). */
    public static final int DIALOG_CLOSED = -1;

    /** Season of the dialog. */
    protected int messageType;
    /** Buttons of the dialog. */
    protected int optionType;
    /** Resource manager. */
    protected ResourceManager rc;
    /**
     * Indexed by messageType 0..3; PLAIN_MESSAGE (4) has no image and must never index this array.
     */
    private String[] imageNames =
        {"/com/melrinia/harver/rc/error.gif",
        "/com/melrinia/harver/rc/caution.gif",
        "/com/melrinia/harver/rc/information.gif",
        "/com/melrinia/harver/rc/question.gif"};

    private JLabel imagePanel;
    private JPanel controlPanel;

    private static Insets insets = new Insets(10, 10, 10, 10);
    private int value;
    private JDialog dialog;

    /**
     * Constructs a dialog of the given season with a close button.
     * @param message the text of the message
     * @param messageType the type of the season of the message:
     * ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE
     * or PLAIN_MESSAGE
     */
    public MessageDialog(String message, int messageType) {
        this(message, messageType, CLOSE_OPTION);
    }

    /**
     * Constructs a dialog of the given season with the set of buttons, specified by
     * optionType.
     * @param message the text of the message
     * @param messageType the type of the season of the message
     * @param optionType the type of the buttons of the dialog
     */
    public MessageDialog(String message, int messageType, int optionType) {
        this(message, 0, messageType, optionType);
    }

    /**
     * Constructs a dialog of the given season with the set of buttons, specified by
     * optionType.
     * @param message the text of the message
     * @param imageIndex unused
     * @param messageType the type of the season of the message
     * @param optionType the type of the buttons of the dialog
     */
    public MessageDialog(String message, int imageIndex,
                         int messageType, int optionType) {

        super(new BorderLayout(10, 10));
        setBackground(XTheme.getTheme().getControl());
        // The message is wrapped in html, so any markup in it is rendered rather than shown
        // literally.
        add(new JLabel("<html>" + message + "</html>"), BorderLayout.CENTER);
        // applied by setLocale once the resources are loaded
        this.messageType = messageType;
        this.optionType = optionType;
        // Loads the resource strings and then builds the icon and buttons from the stored types.
        // It must run after both fields are set, since setLocale reads them.
        setLocale(Locale.getDefault());
    }

    /** Layout can be only BorderLayout. */
    public final void setLayout(LayoutManager lm) {
        if (!(lm instanceof BorderLayout)) {
            throw new AWTError("layout different from BorderLayout");
        }
        super.setLayout(lm);
    }

    /** Shows the dialog modally over the frame of the given component. */
    public void showDialog(Component parent, String title) {
        Component c = parent;
        Frame owner = null;
        // Walks up to the nearest Frame ancestor; without one a new hidden JFrame becomes the
        // owner.
        while (!(c instanceof Frame) && (c != null)) {
            c = c.getParent();
        }
        owner = (c == null) ? new JFrame() : (Frame)c;
        // Modal, so show() below blocks until the dialog is closed and getValue() afterwards holds
        // the choice.
        dialog = new JDialog(owner, title, true);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                value = DIALOG_CLOSED;
                closeDialog();
            }

            // Focuses the first button, or with YES_NO_FOCUSED_OPTION the button whose command
            // equals the localized "no" label.
            public void windowOpened(WindowEvent e) {
                if (controlPanel == null) return;
                Component[] cmps = controlPanel.getComponents();
                for (int i = 0; i < cmps.length; i++) {
                    if (cmps[i] instanceof JButton) {
                        if (optionType != YES_NO_FOCUSED_OPTION) {
                            cmps[i].requestFocus();
                            break;
                        }
                        else if (((JButton)cmps[i]).getActionCommand().equals(
                            rc.getString("button.no"))) {
                            cmps[i].requestFocus();
                            break;
                        }
                    }
                }
            }
        });
        // The panel is put into the dialog before pack(), so the size comes from its contents.
        dialog.getContentPane().add(this, BorderLayout.CENTER);

        dialog.pack();
        dialog.setResizable(false);
        GraphicsUtil.centerWindow(dialog);
        dialog.show();
        if (c == null) {
            owner.dispose();
        }
    }

    private void closeDialog() {
        if (dialog == null) return;
        dialog.setVisible(false);
        dialog.dispose();
    }

    /** Set the type of the message season.
     * @see #ERROR_MESSAGE
     * @see #WARNING_MESSAGE
     * @see #INFORMATION_MESSAGE
     * @see #QUESTION_MESSAGE
     * @see #PLAIN_MESSAGE
     */
    public void setMessageType(int type) {
        // Unknown types fall back to PLAIN_MESSAGE, which keeps the imageNames lookup in range.
        switch (type) {
            case ERROR_MESSAGE:
            case WARNING_MESSAGE:
            case INFORMATION_MESSAGE:
            case QUESTION_MESSAGE:
                this.messageType = type;
                break;
            default:
                this.messageType = PLAIN_MESSAGE;
        }
        if (imagePanel != null) {
            remove(imagePanel);
        }
        imagePanel = null;
        // Icons are loaded relative to the MessageDialog class through ImageGlyph; a missing image
        // gives an icon with a null image.
        if (this.messageType != PLAIN_MESSAGE) {
            imagePanel = new JLabel(
                new ImageIcon(
                new ImageGlyph(
                (messageDialogClass == null) ?
                (messageDialogClass = classForName("com.melrinia.awtx.MessageDialog"))
                :
                messageDialogClass,
                imageNames[this.messageType]).getImage()));
            add(imagePanel, BorderLayout.WEST);
        }

        revalidate();
    }

    /** Set a view season for the button. YES and NO buttons or CLOSE button.
     * @param optionType may be one of the following:
     * YES_NO_OPTION, YES_NO_FOCUSED_OPTION, CLOSE_OPTION
     */
    public void setOptionType(int optionType) {
        // Rebuilds the button row from scratch; EMPTY_OPTION leaves no panel and also leaves the
        // previous optionType field unchanged.
        if (controlPanel != null) {
            remove(controlPanel);
        }
        controlPanel = null;
        // Returns before the controlPanel is created, so addOption must not be called after
        // EMPTY_OPTION, since controlPanel is null.
        if (optionType == EMPTY_OPTION) return;
        controlPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT)); //create local panel
        controlPanel.setBackground(getBackground());
        add(controlPanel, BorderLayout.SOUTH);
        // Any value other than the YES/NO ones gets a single close button.
        this.optionType = optionType; //set seasonOption property = create buttons
        switch (optionType) {
            case YES_NO_FOCUSED_OPTION:
            case YES_NO_OPTION:
                addOption(rc.getString("button.yes"));
                addOption(rc.getString("button.no"));
                break;
            case CLOSE_OPTION:
            default:
                addOption(rc.getString("button.close"));
        }
        revalidate();
    }

    public void addOption(String label, String command) {
        JButton jb = new JButton(label);
        jb.setActionCommand(command);
        jb.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The result is chosen by matching the command to the localized labels. A
                    // custom command, or one from another locale, gives DIALOG_CLOSED.
                    String command = e.getActionCommand();
                    if (command.equals(rc.getString("button.yes"))) {
                        value = YES_PRESSED;
                    }
                    else if (command.equals(rc.getString("button.no"))) {
                        value = NO_PRESSED;
                    }
                    else if (command.equals(rc.getString("button.close"))) {
                        value = CLOSE_PRESSED;
                    }
                    else {
                        value = DIALOG_CLOSED;
                    }
                    closeDialog();
                }
            }
        );
        //вешаем на каждую кнопку обработчик ESC
        jb.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ev) {
                if (ev.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    value = DIALOG_CLOSED;
                    closeDialog();
                }
            }
        }
        );
        controlPanel.add(jb);
    }

    /**
     * The command equals the label, which is what the localized label matching in the action
     * listener relies on.
     */
    public void addOption(String label) {
        addOption(label, label);
    }

    /**
     * Returns the user's selection.
     * @return the user's selection
     */
    public int getValue() {
        return value;
    }

    /**
     * Overridden to lay out synchronously instead of queueing the layout.
     */
    public void revalidate() {
        validate();
    }

    /**
     * Returns the insets of the panel.
     * @return the insets
     */
    public Insets getInsets() {
        return insets;
    }

    public void setLocale(Locale locale) {
        //check if locale is supported
        String l = null;
        for (int i = 0; i < SUPPORTED_LOCALES.length; i++) {
            if (SUPPORTED_LOCALES[i].equals(locale.getLanguage())) {
                l = SUPPORTED_LOCALES[i];
                break;
            }
        }
        if (l == null) {
            l = SUPPORTED_LOCALES[0];   // default locale
        }
        rc = ResourceManager.getManager();
        // Registers the bundle under "md" in the shared manager. Only the language is compared, so
        // the country part of the locale is ignored.
        rc.addBundle("md",
            ((messageDialogClass == null) ?
                (messageDialogClass = classForName("com.melrinia.awtx.MessageDialog"))
        :
            messageDialogClass)
            .getResourceAsStream("rc/MessageDialog" + '_' + l + ".properties"));
        // Reapplied so the button labels come from the bundle just loaded.
        setMessageType(messageType); //update with changed resource
        setOptionType(optionType);
    }

    /**
     * Creates a simple message box displaying a message
     * @param parent the parent of the dialog (the dialog will be centered
     * over the parent, and the input focus will be locked until the user
     * closes the dialog),
     * @param title the title of the dialog
     * @param message the text of the message
     * @param messageType the type of the message (ERROR_MESSAGE,
     * INFORMATION_MESSAGE, WARNING_MESSAGE or QUESTION_MESSAGE)
     */
    public static void showMessageDialog(Component parent,
                                         String title, String message,
                                         int messageType) {
        showMessageDialog(parent, title, message, messageType,
                          Locale.getDefault()); //use system locale
    }

    /**
     * Creates a simple message box displaying a message
     * @param parent the parent of the dialog (the dialog will be centered
     * over the parent, and the input focus will be locked until the user
     * closes the dialog),
     * @param title the title of the dialog
     * @param message the text of the message
     * @param messageType the type of the message (ERROR_MESSAGE,
     * INFORMATION_MESSAGE, WARNING_MESSAGE or QUESTION_MESSAGE)
     * @param locale a Locale object
     */
    public static void showMessageDialog(Component parent,
                                         String title, String message,
                                         int messageType, Locale locale) {
        MessageDialog md = new MessageDialog(message, messageType);
        md.setLocale(locale);
        md.showDialog(parent, title);
    }

    /** Shows a dialog with several buttons. The result of the user's
     * selection can be identified when the method returns a value.
     * The method is modal: no other widget can be accessed until the user
     * makes his choice.
     * @param parent the parent of the dialog (the dialog will be centered
     *  over the parent, and the input focus will be locked until the user
     *  closes the dialog),
     * @param title the title of the dialog
     * @param message the text of the message
     * @param messageType the type of the message (ERROR_MESSAGE,
     *  INFORMATION_MESSAGE, WARNING_MESSAGE or QUESTION_MESSAGE)
     * @param optionType the season of the row of the buttons (YES_NO_OPTION,
     *  YES_NO_FOCUSED_OPTION, EMPTY_OPTION or CLOSE_OPTION)
     * @return an integer (the user's choice): YES_PRESSED, NO_PRESSED or
     *  CLOSE_PRESSED, DIALOG_CLOSED (e.g. if the user clicked the title bar)
     */
    public static int showConfirmDialog(Component parent,
                                        String title, String message,
                                        int messageType, int optionType) {
        return showConfirmDialog(parent, title, message, messageType, optionType,
                                 Locale.getDefault()); //use system locale
    }

    /** Shows a dialog with several buttons. The result of the user's
     * selection can be identified when the method returns a value.
     * The method is modal: no other widget can be accessed until the user
     * makes his choice.
     * @param parent the parent of the dialog (the dialog will be centered
     *  over the parent, and the input focus will be locked until the user
     *  closes the dialog),
     * @param title the title of the dialog
     * @param message the text of the message
     * @param messageType the type of the message (ERROR_MESSAGE,
     *  INFORMATION_MESSAGE, WARNING_MESSAGE or QUESTION_MESSAGE)
     * @param optionType the season of the row of the buttons (YES_NO_OPTION,
     *  YES_NO_FOCUSED_OPTION, EMPTY_OPTION or CLOSE_OPTION)
     * @param locale a Locale object
     * @return an integer (the user's choice): YES_PRESSED, NO_PRESSED or
     *  CLOSE_PRESSED, DIALOG_CLOSED (e.g. if the user clicked the title bar)
     */
    public static int showConfirmDialog(Component parent, String title,
                                        String message, int messageType, int
                                        optionType, Locale locale) {
        MessageDialog md = new MessageDialog(message, messageType, optionType);
        md.setLocale(locale);
        md.showDialog(parent, title);
        // DIALOG_CLOSED is also what value holds when the window is closed or ESC is pressed.
        return md.getValue();
    }
    /**
     * Cached lazily; the assignment is not synchronized, so concurrent first uses may each look
     * the class up.
     */
    static Class messageDialogClass;

    static Class classForName(String name) {
        try {
            try {
                return Class.forName(name);
            }
            catch (ClassNotFoundException ex) {
                // A missing class is turned into NoClassDefFoundError, with the original exception
                // as its cause.
                throw new NoClassDefFoundError().initCause(ex);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // rethrows any throwable unchecked
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
} //end MessageDialog
