/*
 * Builds, shows and closes dialogs whose content comes from an XML definition and whose data goes
 * in and out through Lisp functions. A constructor registers the instance as an event handler,
 * builds the pane through GuiBuilder around a numbered adapter, and calls the setter function with
 * that adapter and the initial value. createDialog then wraps the pane in a JDialog, and show()
 * makes it visible. Adapter events and button clicks call the getter function, whose result
 * becomes the value returned by the static show methods. closeDialog runs the optional closing
 * handler, unregisters the instance and disposes the window and adapter, so calls must run in the
 * order construct, createDialog, show.
 */
package com.melrinia.harver.comps;

import com.melrinia.awtx.XTheme;
import com.melrinia.awtx.event.AWTEventAdapter;
import com.melrinia.awtx.event.AWTEventDispatcher;
import com.melrinia.awtx.event.Adapter;
import com.melrinia.awtx.event.EventHandler;
import com.melrinia.harver.core.DocumentBrowser;
import com.melrinia.harver.core.DocumentEditor;
import com.melrinia.lisp.Interpreter;
import com.melrinia.lisp.LispObject;
import com.melrinia.lisp.Module;
import com.melrinia.lisp.RunTimeException;
import com.melrinia.swing.GuiBuilder;
import com.melrinia.swing.GuiHelper;
import com.melrinia.swing.table.Table;
import com.melrinia.util.ResourceManager;
import com.melrinia.util.xml.XMLElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.text.JTextComponent;

/**
 * Each instance is its own event handler, receiving only events whose source is its own adapter,
 * as set up in the constructor.
 */
public class CustomDialog extends EventHandler {
    /**
     * Holds the dialog's components by id, and this instance under "CUSTOM_DIALOG" so the static
     * close method can find the dialog from the adapter alone.
     */
    protected AWTEventAdapter adapter;

    /**
     * Lisp function name, either plain or "module.function", called once at construction with the
     * adapter and initValue to fill the components.
     */
    protected String setter;

    protected Object initValue;

    /**
     * Lisp function called with the action or event id and the adapter; its result becomes value.
     * When null, value is left as it is.
     */
    protected String getter;

    private String closingHandler;

    protected JDialog dialog;

    protected JPanel dialogPane;

    /**
     * Result handed back by show; cleared to null on window closing, on getter errors and when the
     * getter answers INVALID_DATA.
     */
    protected Object value;

    /**
     * When true, an event from a Table component in the adapter closes the dialog once the getter
     * has run.
     */
    protected boolean tableDialog;

    protected boolean modal;

    /**
     * When non-null, the JDialog is built non-modal and joined to this DocumentBrowser modal
     * group; show enters the group's modal mode only if modal is also true.
     */
    protected String modalGroup;

    private String defaultButtonId;

    private XMLElement definition;

    /**
     * Source of per-instance ids: the first dialog gets "0", so adapter "A0", handler name "CDEH0"
     * and source filter "any@A0".
     */
    private static int ADAPTER_COUNTER = 0;

    private static ResourceManager rm = ResourceManager.getManager();

    /**
     * Same as the full constructor with no modal group.
     */
    private CustomDialog(XMLElement dialogDef, String setter, Object initValue,
            String getter, Vector buttons, boolean modal, boolean tableDialog)
             throws RunTimeException {
        this(dialogDef, setter, initValue, getter, buttons, modal, null, tableDialog);
    }

    private CustomDialog(XMLElement dialogDef, String setter, Object initValue,
            String getter, Vector buttons, boolean modal, String modalGroup, boolean tableDialog)
             throws RunTimeException {
        // One id links the handler name, the adapter name and the source filter, so the dispatcher
        // routes only this dialog's adapter events to processEvent. The mask 8 is the same value
        // used when buttons without an action are added to the adapter.
        final String adapterID = generateAdapterID();
        this.name = new StringBuffer().append("CDEH").append(adapterID).toString();
        this.eventsMask = 8;
        this.sourceFilter = new String[]{new StringBuffer().append("any@A").append(adapterID).toString()};

        // Loads the locale's bundle under key "cd" before any dialog text is fetched.
        final String locale = DocumentBrowser.getInstance().getCurrentLocale();
        ResourceManager.getManager().addBundle("cd", CustomDialog.class.getResourceAsStream(new StringBuffer()
                .append("rc/CustomDialog_").append(locale).append(".properties").toString()));

        // Registered before the pane exists; closeDialog is the only place here that removes it.
        AWTEventDispatcher.getInstance().addEventHandler(this);

        this.setter = setter;
        this.modal = modal;
        this.tableDialog = tableDialog;
        this.modalGroup = modalGroup;
        this.initValue = initValue;
        this.getter = getter;
        this.definition = dialogDef;

        // createPane assigns the adapter field, so the setter has to run after it. A
        // RunTimeException is rethrown and stops construction; any other exception is only
        // printed, and construction goes on with whatever was built.
        try {
            // define custom dialog pane
            dialogPane = createPane(dialogDef, adapterID, buttons);
            // fill dialog components with the initial value
            execLispFunc(setter, new Object[]{this.adapter, initValue});
        }
        catch (RunTimeException ex) {
            ex.printStackTrace();
            throw ex;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Starts at null, so show returns null unless the getter or close sets a value.
        value = null;
    }

    /**
     * If the given parent is an editor that is not active, the active editor is used instead; the
     * result is narrowed to its enclosing frame.
     */
    public JDialog createDialog(Component parent, String title, int width,
            int height, boolean resisable) {
        if ((parent instanceof DocumentEditor) && !((DocumentEditor) parent).isActive()) {
            parent = DocumentBrowser.getInstance().getActiveEditor();
        }
        return createDialogImpl(
                parent == null ? null : GuiHelper.getParentFrame(parent), title, width, height, resisable);
    }

    private JDialog createDialogImpl(Window parent, String title, int width,
            int height, boolean resisable) {
        boolean thisDialogModal;
        // A missing or inactive owner falls back to the main frame.
        if ((parent == null) || !parent.isActive()) {
            parent = DocumentBrowser.getInstance().getMainFrame();
        }

        // A dialog in a modal group is never modal in the Swing sense; its blocking is left to the
        // group's modal mode.
        thisDialogModal = (modalGroup == null) ? modal : false;

        // The owner is cast to Dialog whenever it is not a Frame, so it must be one or the other.
        dialog = (parent instanceof Frame) ? new JDialog((Frame) parent, title,
                thisDialogModal) : new JDialog((Dialog) parent, title, thisDialogModal);

        // closing dialog
        dialog.addWindowListener(new WindowAdapter() {

            // Closing from the window frame discards any value and closes as a cancel would.
            public void windowClosing(WindowEvent e) {
                value = null;
                closeDialog();
            }

            // On activation, an editor that owns this dialog becomes the active editor again.
            public void windowActivated(WindowEvent e) {
                Container top = e.getWindow().getParent();

                if (top instanceof DocumentEditor) {
                    DocumentBrowser.getInstance().setActiveEditor((DocumentEditor)top);
                }
            }

        });

        dialog.getContentPane().add(dialogPane, "Center");
        // pack runs first, so a width or height of -1 keeps the packed size.
        dialog.pack();

        if (defaultButtonId != null) {
            ((JButton) adapter.get(defaultButtonId)).setDefaultCapable(true);
        }

        dialog.setResizable(resisable);

        // Both sizes must be set: width 400 with height -1 keeps the packed size.
        if ((width != -1) && (height != -1)) {
            dialog.setSize(width, height);
        }

        if (modalGroup != null) {
            DocumentBrowser.getInstance().addToModalGroup(modalGroup, dialog);
        }

        // Swaps in the focus policy that skips read-only text fields.
        dialog.setFocusTraversalPolicy(new CustomDialogFocusTraversalPolicy());

        return dialog;
    }

    /**
     * The definition's container takes a full row and grows in both directions; the buttons sit in
     * a right-aligned row below it, in the order given.
     */
    public JPanel createPane(XMLElement dialogDef, String adapterID, Vector buttons) {
        JPanel dialogPane = new JPanel();
        ResourceManager rm = ResourceManager.getManager();
        GridBagLayout lay = new GridBagLayout();
        GridBagConstraints constr = new GridBagConstraints();

        dialogPane.setLayout(lay);

        // create new adapter
        adapter = new AWTEventAdapter(new StringBuffer().append("A").append(adapterID).toString());
        // Lets close(adapter, obj) recover this instance from the adapter; 256 is the mask passed
        // with this entry.
        adapter.add("CUSTOM_DIALOG", this, 256);

        // create dialog UI
        Container comp = GuiBuilder.createContainer(dialogDef, adapter);

        // setup layout params
        constr.fill = GridBagConstraints.BOTH;
        constr.weightx = 1.0;
        constr.weighty = 1.0;
        constr.gridwidth = GridBagConstraints.REMAINDER;
        lay.setConstraints(comp, constr);

        dialogPane.add(comp);

        // create buttons pane
        JPanel buttonsPane = new JPanel(
                new FlowLayout(FlowLayout.RIGHT));

        // generate all buttons
        for (int i = 0; i < buttons.size(); i++) {
            // Every element of buttons must be a Properties object, or the cast fails.
            buttonsPane.add(generateButton((Properties) buttons.elementAt(i), rm));
        }

        // put all buttons into dialog
        constr = new GridBagConstraints();
        constr.weightx = 1.0;
        constr.anchor = GridBagConstraints.EAST;
        constr.gridwidth = GridBagConstraints.REMAINDER;
        lay.setConstraints(buttonsPane, constr);
        dialogPane.add(buttonsPane);

        return dialogPane;
    }

    /**
     * A button with an "action" property runs the getter with that action (skipped for CANCEL) and
     * always closes through the finally block. A button without one is added to the adapter under
     * its id, so its clicks reach processEvent instead. The "icon" and "type" properties are not
     * read here.
     */
    public JButton generateButton(final Properties btInfo, ResourceManager rm) {
        final JButton button = new JButton();

        button.setText(btInfo.getProperty("text"));
        if (btInfo.getProperty("action") != null) {
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String action = btInfo.getProperty("action");
                    try {
                        // call custom function
                        if (!"CANCEL".equals(action) && getter != null) {
                            value = execLispFunc(getter,
                                    new Object[]{action, adapter});
                        }
                    }
                    catch (Throwable ex) {
                        // A getter failure clears value and is reported through
                        // documentBrowser.handleError; a failure of that report is swallowed.
                        value = null;
                        try {
                            execLispFunc("documentBrowser.handleError",
                                    new Object[]{ex});
                        }
                        catch (Exception ignored) {
                        }
                        ex.printStackTrace();
                    }
                    finally {
                        // close dialog
                        closeDialog();
                    }
                }
            });
        }
        else {
            adapter.add(btInfo.getProperty("id"), button, 8);
        }

        return button;
    }

    /**
     * Splits on the first dot: "documentBrowser.handleError" calls handleError in module
     * documentBrowser, "a.b.c" calls "b.c" in module a, and a name with no dot runs with a null
     * module.
     */
    public Object execLispFunc(String function, Object[] args)
             throws RunTimeException {
        Module module = null;
        // get interpreter
        Interpreter lisp = Interpreter.getInstance();

        // retrieve module
        int pos = function.indexOf(".");
        if (pos != -1) {
            module = lisp.getModule(function.substring(0,
                    function.indexOf(".")));
            function = function.substring(function.indexOf(".") + 1);
        }
        // transform arguments into java.util.Vector
        Vector lispArgs = new Vector();

        // A null args array becomes an empty argument list.
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                lispArgs.addElement(args[i]);
            }
        }

        // call lisp function
        return Interpreter.getInstance().evalFunction(function, lispArgs, module);
    }

    /**
     *  Shows cutom dialog window.
     *
     * @param  title                 title of dialog window
     * @param  dialogDef             dialog definition
     * @param  setter                name of setter LISP function
     * @param  initVal               second argument for setter
     * @param  getter                name of getter LISP function
     */
    public static Object show(Component comp, String title,
            XMLElement dialogDef, String setter, Object initVal, String getter)
             throws RunTimeException {
        // Not resizable, packed size, with an OK button, modal, table dialog.
        return show(comp, title, dialogDef, setter, initVal, getter, -1, -1, false);
    }

    public static Object show(Component comp, String title,
            XMLElement dialogDef, String setter, Object initVal, String getter,
            boolean resizable)
             throws RunTimeException {
        return show(comp, title, dialogDef, setter, initVal, getter, -1, -1, resizable);
    }

    public static Object show(Component comp, String title,
            XMLElement dialogDef, String setter, Object initVal, String getter,
            int width, int height, boolean resisable)
             throws RunTimeException {
        return show(comp, title, dialogDef, setter, initVal, getter, width, height, resisable, true);
    }

    public static Object show(Component comp, String title,
            XMLElement dialogDef, String setter, Object initVal, String getter,
            int width, int height, boolean resisable, boolean withOkButton)
             throws RunTimeException {
        return show(comp, title, dialogDef, setter, initVal, getter, width, height, resisable, withOkButton, true);
    }

    public static Object show(Component comp, String title,
            XMLElement dialogDef, String setter, Object initVal, String getter,
            int width, int height, boolean resisable, boolean withOkButton,
            boolean modal)
             throws RunTimeException {
        return show(comp, title, dialogDef, setter, initVal, getter, width, height, resisable, withOkButton, modal, true);
    }

    public static Object show(Component comp, String title,
            XMLElement dialogDef, String setter, Object initVal, String getter,
            int width, int height, boolean resisable, boolean withOkButton,
            boolean modal, boolean tableDialog)
             throws RunTimeException {
        // get current locale
        final String locale = DocumentBrowser.getInstance().getCurrentLocale();
        // The bundle is loaded here because createDefaultButtons reads the "select" and "close"
        // texts before any constructor runs.
        ResourceManager.getManager().addBundle("cd", CustomDialog.class.getResourceAsStream(new StringBuffer()
                .append("rc/CustomDialog_").append(locale).append(".properties").toString()));

        return show(comp, title, dialogDef, setter, initVal, getter, width,
                height, resisable, createDefaultButtons(withOkButton), modal, tableDialog);
    }

    /**
     * OK comes first when requested and is the only one marked DEFAULT; CANCEL is always last.
     * Both carry an action, so both close the dialog on click.
     */
    public static Vector createDefaultButtons(boolean withOkButton) {
        Properties bt;
        Vector buttons = new Vector();
        // generate first button: OK
        if (withOkButton) {
            bt = new Properties();
            bt.put("id", "OK");
            bt.put("text", rm.getString("select"));
            bt.put("icon", "icon.ok");
            bt.put("action", "OK");
            bt.put("type", "DEFAULT");
            buttons.addElement(bt);
        }

        // generate second button: Close
        bt = new Properties();
        bt.put("id", "CANCEL");
        bt.put("text", rm.getString("close"));
        bt.put("icon", "icon.exit");
        bt.put("action", "CANCEL");
        buttons.addElement(bt);

        return buttons;
    }

    public static Object show(Component comp, String title,
            XMLElement dialogDef, String setter, Object initVal, String getter,
            int width, int height, boolean resisable, Vector buttons)
             throws RunTimeException {
        return show(comp, title, dialogDef, setter, initVal, getter, width,
                height, resisable, buttons, true, true);
    }

    public static Object show(Component comp, String title,
            XMLElement dialogDef, String setter, Object initVal, String getter,
            int width, int height, boolean resisable,
            Vector buttons, boolean modal, boolean tableDialog)
             throws RunTimeException {
        // get dialog object
        CustomDialog dialog = new CustomDialog(dialogDef, setter, initVal, getter, buttons, modal, tableDialog);

        // show blocks only for a modal dialog; otherwise it returns at once with value as it
        // stands then, normally null.
        dialog.createDialog(comp, title, width, height, resisable);

        // show dialog
        dialog.show();
        // get return value
        return dialog.value;
    }

    /**
     * Dialog options come from the definition's attributes: isModal and isResizable default to
     * true, isTableDialog to false, title to "", and width and height to -1.
     */
    public static Object show(Component comp, XMLElement dialogDef, Vector buttons,
                               String setter, Object initVal, String getter, String closeHandler)  throws RunTimeException {
        boolean modal = dialogDef.getBooleanAttribute("isModal", "true", "false", true);
        String modalGroup = dialogDef.getStringAttribute("modalGroup", null);
        boolean resisable = dialogDef.getBooleanAttribute("isResizable", "true", "false", true);
        boolean tableDialog = dialogDef.getBooleanAttribute("isTableDialog", "true", "false", false);
        String title = dialogDef.getStringAttribute("title", "");
        int width = dialogDef.getIntAttribute("width", -1);
        int height = dialogDef.getIntAttribute("height",  -1);
        CustomDialog dialog = new CustomDialog(dialogDef, setter, initVal, getter, buttons, modal, modalGroup, tableDialog);

        dialog.createDialog(comp, title, width, height, resisable);

        // add closing handler
        dialog.setClosingHandler(closeHandler);

        // show dialog
        dialog.show();
        // get return value
        return dialog.value;
    }

    /**
     * Builds the dialog without a window; the caller must call createDialog before show.
     */
    public static CustomDialog create(XMLElement dialogDef,
                                      String setter,
                                      Object initVal,
                                      String getter,
                                      Vector buttons,
                                      boolean modal,
                                      String modalGroup,
                                      boolean tableDialog)
        throws RunTimeException
    {
        return new CustomDialog(dialogDef, setter, initVal, getter, buttons, modal, modalGroup, tableDialog);
    }

    public static CustomDialog create(XMLElement dialogDef,
                                      String setter,
                                      Object initVal,
                                      String getter,
                                      Vector buttons,
                                      boolean modal,
                                      boolean tableDialog)
        throws RunTimeException
    {
        return create(dialogDef,setter,initVal,getter,buttons,modal,null,tableDialog);
    }

    public static CustomDialog create(XMLElement dialogDef,
                                      String setter,
                                      Object initVal,
                                      String getter,
                                      boolean withOkButton,
                                      boolean modal,
                                      boolean tableDialog)
        throws RunTimeException
    {
        return create(dialogDef,setter,initVal,getter,createDefaultButtons(withOkButton),modal,null,tableDialog);
    }

    /**
     * Centers the window, enters group modal mode if needed and sets the initial focus before
     * showing. For a modal JDialog the show call blocks until the dialog is hidden, so value is
     * final when it returns.
     */
    public Object show() {

        dialog.setBackground(XTheme.getTheme().getControl());
        GuiHelper.centerWindow(dialog);
        if (modalGroup != null && modal) {
            DocumentBrowser.getInstance().setModalMode(modalGroup);
        }

        setDefaultFocus(definition);
        dialog.show();
        return value;
    }

    public void setClosingHandler(String closingHandler) {
        this.closingHandler = closingHandler;
    }

    /**
     * The closing handler is called first, while the adapter and its components are still alive.
     * The instance is unregistered even when no window was ever created, and only then does a null
     * dialog end the method.
     */
    private void closeDialog() {
        if (closingHandler != null)
            try{
                execLispFunc(closingHandler, new Object[]{"CUSTOM_DIALOG", adapter});
            } catch(Throwable ex){
                ex.printStackTrace();
            }
        AWTEventDispatcher.getInstance().removeEventHandler(this);
        if (dialog == null){
            return;
        }

        dialog.setVisible(false);
        dialog.dispose();
        adapter.dispose();

        // Leaves modal mode and removes the dialog from its group, undoing what createDialogImpl
        // and show did.
        if (modalGroup != null) {
            DocumentBrowser.getInstance().resetModalMode();
            DocumentBrowser.getInstance().removeFromModalGroup(modalGroup, dialog);
        }
    }

    /**
     * The adapter must hold a CustomDialog under "CUSTOM_DIALOG"; the given object becomes the
     * dialog's value before it closes.
     */
    public static void close(Adapter adapter, Object lispObj) {
        CustomDialog dialog = (CustomDialog) adapter.get("CUSTOM_DIALOG");

        // get return value
        dialog.value = lispObj;

        dialog.closeDialog();
    }

    /**
     * CANCEL closes without calling the getter. Any other id runs the getter; a LispObject answer
     * whose primitive is "INVALID_DATA" clears value and keeps the dialog open. Errors clear value
     * but still reach the closing checks: the dialog closes for a Table event in a table dialog,
     * or for the id "OK", and stays open for other ids with value updated.
     */
    public synchronized void processEvent(String id, Adapter adapter) {
        if ("CANCEL".equals(id)) {
            closeDialog();
            return;
        }

        try {
            // call custom function
            if (getter != null) {
                value = execLispFunc(getter, new Object[]{id, adapter});
            }
            // check data correctness
            if (value instanceof LispObject) {
                if ("INVALID_DATA".equals(((LispObject) value).getPrimitive(
                        null, null))) {
                    value = null;
                    return;
                }
            }
        }
        catch (Throwable ex) {
            value = null;
            try {
                execLispFunc("documentBrowser.handleError", new Object[]{ex});
            }
            catch (Exception ignored) {
                ignored.printStackTrace();
            }
            ex.printStackTrace();
        }

        // if dialog includes table
        // and id of target component is equal table's id
        if (tableDialog && adapter.get(id) instanceof Table) {
            // close dialog
            closeDialog();
        }

        // if target component is OK button
        if ("OK".equals(id)) {
            closeDialog();
        }
    }

    /**
     * Post-increment: the first id is "0", the next "1".
     */
    private static String generateAdapterID() {
        return Integer.toString(ADAPTER_COUNTER++);
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Focuses the component named by the definition's focus_owner_id; a missing attribute, unknown
     * id or non-Swing component leaves focus as it is.
     */
    private void setDefaultFocus(XMLElement definition) {
        if (definition == null) {
            return;
        }

        String id = definition.getStringAttribute("focus_owner_id");

        if (id == null) {
            return;
        }

        Object obj = adapter.get(id);

        if ((obj == null) || !(obj instanceof JComponent)) {
            return;
        }

        ((JComponent) obj).requestFocus();
    }

    /**
     * Skips text components that are not editable, so tabbing passes over read-only fields.
     */
    private static class CustomDialogFocusTraversalPolicy extends LayoutFocusTraversalPolicy {
        protected boolean accept(Component comp) {
            boolean result = super.accept(comp);
            if (result && comp instanceof JTextComponent) {
                result = ((JTextComponent) comp).isEditable();
            }
            return result;
        }
    }
}
