/*
 * Lets the user pick a key from a key store file or, in token mode, from a connected device,
 * together with its password. The constructor builds a GridBagLayout form and places the file rows
 * through layoutFileKeyStore. In token mode a DeviceScanner reports devices to
 * deviceStatusChangedEvent, which adds and removes media entries, and MediaTypeListener rearranges
 * the rows whenever the media selection changes. Keys reach keyCombo from loadKeyStore for files
 * or from loadTokenKeys for devices, started by the listener classes in this package. Callers read
 * the result through getSelectedKey, getPassword, getKeyStorePath and getSelectedDevice, and check
 * it with validateInput.
 */
package com.melrinia.ticker.keypanel;

import com.melrinia.awtx.ListItem;
import com.melrinia.awtx.MessageDialog;
import com.melrinia.b.http.Message;
import com.melrinia.plaf.MelriniaButtonUI;
import com.melrinia.plaf.MelriniaPasswordFieldUI;
import com.melrinia.plaf.MelriniaTextFieldUI;
import com.melrinia.security.CryptoHelper;
import com.melrinia.security.ExceptionDialog;
import com.melrinia.security.file.FileKeystore;
import com.melrinia.security.file.FileStorageLoader;
import com.melrinia.security.StorageKey;
import com.melrinia.security.token.Device;
import com.melrinia.security.token.DeviceException;
import com.melrinia.security.token.DeviceScanner;
import com.melrinia.security.token.DeviceStatusListener;
import com.melrinia.security.token.LoginContext;
import com.melrinia.swing.MelriniaTextField;
import com.melrinia.ticker.registry.InformationPanel;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public final class KeyChoicePanel extends JPanel implements DeviceStatusListener {
    /**
     * Package-visible, like several fields below, so MediaTypeListener can remove, re-add, enable
     * and disable these components.
     */
    JComboBox          keyCombo;
    /**
     * Created only in token mode; outside token mode it stays null, so any code touching it must
     * run only when tokenMode is true.
     */
    private JComboBox  mediaCombo;
    JTextField         keyStorePathField;
    private JTextField loginField;
    JTextField         passwordField;
    private JLabel     helpLabel;
    JLabel             passwordLabel;
    private JLabel     mediaLabel;
    JLabel             keyStoreLabel;
    JLabel             keyLabel;
    private JLabel     loginLabel;
    JLabel             spacerLabel = new JLabel();

    JButton            chooseButton;
    JButton            confirmTokenButton;

    /**
     * One constraints object shared by every add call here and in MediaTypeListener; each setting
     * persists until overwritten, so a weightx set for one cell carries into later cells that do
     * not reset it.
     */
    GridBagConstraints constraints = new GridBagConstraints();

    /**
     * Fixed at construction; when false there is no media row and getSelectedDevice returns null
     * every time.
     */
    private boolean   tokenMode = false;
    /**
     * The package name has its dots turned into slashes, so com.melrinia.ticker.registry gives the
     * base name com/melrinia/ticker/registry/rc/KeyChoicePanel.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(InformationPanel.class.getPackage().getName().replaceAll("\\.","/") + "/rc/KeyChoicePanel");

    /**
     * Rows used: 0 help text, 1 media choice (token mode only), 2 read-only login, 3 to 5 placed
     * by layoutFileKeyStore.
     */
    public KeyChoicePanel(boolean tokenMode) {
        this.tokenMode = tokenMode;

        this.setLayout(new GridBagLayout());

        String helpMessage = bundle.getString("helpChangePassText");
        this.helpLabel = new JLabel();
        this.helpLabel.setText(helpMessage);
        this.constraints.fill=GridBagConstraints.HORIZONTAL;
        this.constraints.anchor = GridBagConstraints.NORTHWEST;
        this.constraints.gridx=0;
        this.constraints.gridy=0;
        this.constraints.gridwidth=3;
        this.constraints.insets=new Insets(15, 5, 15, 5);
        this.add(this.helpLabel, this.constraints);

        loginLabel = new JLabel(bundle.getString("yourLogin"));
        constraints.fill=GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridx=0;
        constraints.gridy=2;
        constraints.gridwidth=1;
        constraints.insets=new Insets(3, 3, 3, 3);
        add(loginLabel, constraints);

        loginField = new MelriniaTextField();
        loginField.setUI(new MelriniaTextFieldUI());
        // Read-only; its text comes only from setLogin.
        loginField.setEditable(false);
        loginField.setColumns(33);
        constraints.fill=GridBagConstraints.HORIZONTAL;
        constraints.gridx=1;
        constraints.gridy=2;
        constraints.gridwidth=2;
        constraints.insets=new Insets(3, 3, 3, 30);
        add(loginField, constraints);

        if(tokenMode) {
            mediaLabel = new JLabel(bundle.getString("keystoreMedia"));
            constraints.fill=GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.EAST;
            constraints.gridx=0;
            constraints.gridy=1;
            constraints.gridwidth=1;
            constraints.insets=new Insets(3, 3, 3, 3);
            add(mediaLabel, constraints);

            mediaCombo = new JComboBox();
            // The disk-file entry is added first and gets no reference here, unlike the device
            // entries added by deviceStatusChangedEvent.
            ListItem fileItem = new ListItem(bundle.getString("keystoreMediaType.diskFile"));
            mediaCombo.addItem(fileItem);
            mediaCombo.addActionListener(new MediaTypeListener(this));
            constraints.fill=GridBagConstraints.HORIZONTAL;
            constraints.insets=new Insets(3, 3, 3, 30);
            constraints.gridx=1;
            constraints.gridy=1;
            constraints.gridwidth=2;
            mediaCombo.setPreferredSize(new Dimension(10, 23));
            add(mediaCombo, constraints);
        }

        // The row 3 to 5 components are created once here and only moved afterwards, by
        // layoutFileKeyStore or MediaTypeListener.
        keyStoreLabel = new JLabel(bundle.getString("keyStore"));

        keyStorePathField = new MelriniaTextField();
        keyStorePathField.setUI(new MelriniaTextFieldUI());
        keyStorePathField.setColumns(18);
        // Pressing Enter in the path field calls submitKeyStore.
        keyStorePathField.addActionListener(new KeyStorePathListener(this));

        chooseButton = new JButton(bundle.getString("choose"));
        chooseButton.addActionListener(new ChooseKeyStoreListener(this));
        chooseButton.setUI(new MelriniaButtonUI());

        keyLabel = new JLabel(bundle.getString("key"));

        keyCombo = new JComboBox();

        passwordLabel = new JLabel(bundle.getString("pass"));

        passwordField = new JPasswordField(15);
        passwordField.setUI(new MelriniaPasswordFieldUI());

        confirmTokenButton = new JButton(bundle.getString("confirmTokenPass"));
        confirmTokenButton.addActionListener(new ConfirmTokenListener(this));
        confirmTokenButton.setUI(new MelriniaButtonUI());

        layoutFileKeyStore();

        // Scanning starts only after every component exists, because scanner callbacks add to
        // mediaCombo and selecting an entry runs MediaTypeListener, which touches the other
        // fields.
        if(tokenMode){
            DeviceScanner.getInstance().setListener(this);
            DeviceScanner.getInstance().startScan(1000L);
        }

        // On each show, focus goes to the password field.
        this.addComponentListener(new KeyChoiceFocusListener(this));
    }


    /**
     * Opens a native file chooser and loads the chosen file; cancelling clears the key list
     * instead.
     */
    public final void chooseKeyStore(){
        // The frame exists only to own the dialog and is moved to the panel's screen position.
        JFrame frame = new JFrame();
        Message.centerWindow(frame);

        frame.setLocation(getLocationOnScreen());
        FileDialog fDialog = new FileDialog(frame, this.bundle.getString("keyStoreChooser"), FileDialog.LOAD);
        fDialog.setLocation(0,0);
        // show() on a LOAD FileDialog blocks until the user closes it; getFile() is null when the
        // user cancels.
        fDialog.show();
        if(fDialog.getFile()!=null){
            String dirName = fDialog.getDirectory();
            String fileName = fDialog.getFile();
            // Directory and file name are joined as is, for example "/home/u/" and "keys.ks" give
            // "/home/u/keys.ks".
            String fullPath = dirName + fileName;
            keyStorePathField.setText(fullPath);

            this.loadKeyStore(fullPath);
        }else{
            keyCombo.removeAllItems();
        }
    }


    /**
     * Called on Enter in the path field; mode 0 loads the typed path, mode 1 reads keys from the
     * selected device.
     */
    public final void submitKeyStore(){
        if(getDeviceMode() == 0){
            this.loadKeyStore(keyStorePathField.getText());
        }else{
            this.loadTokenKeys();
        }

        this.repaint();
    }


    /**
     * Places the file rows: 3 key store label, path field and Choose button; 4 key label and
     * combo; 5 password label and field.
     */
    final void layoutFileKeyStore(){
        // Removing the spacer and the confirm button drops the cells that only MediaTypeListener's
        // multi-key layout uses.
        remove(spacerLabel);
        remove(keyCombo);
        remove(keyLabel);
        remove(confirmTokenButton);
        remove(passwordLabel);


        this.constraints.fill=GridBagConstraints.NONE;
        this.constraints.anchor = GridBagConstraints.EAST;
        this.constraints.gridx=0;
        this.constraints.gridy=3;
        this.constraints.gridwidth=1;
        this.constraints.insets=new Insets(3, 3, 3, 3);
        this.add(keyStoreLabel, this. constraints);

        keyStorePathField.setColumns(22);
        this.constraints.fill=GridBagConstraints.HORIZONTAL;
        this.constraints.gridx=1;
        this.constraints.gridy=3;
        this.constraints.gridwidth=1;
        // Extra width is split 0.8 to 0.2 between path field and button; the 0.2 also carries into
        // the key and password rows, which never reset weightx.
        this.constraints.weightx=0.8;
        this.constraints.insets=new Insets(3, 3, 3, 3);
        this.add(keyStorePathField, constraints);

        constraints.fill=GridBagConstraints.NONE;
        this.constraints.anchor = GridBagConstraints.EAST;
        this.constraints.gridx=2;
        this.constraints.gridy=3;
        this.constraints.gridwidth=1;
        this.constraints.weightx=0.2;
        this.constraints.insets=new Insets(3, 3, 3, 30);
        this.chooseButton.setPreferredSize(new Dimension(70, 25));
        this.add(chooseButton, constraints);

        this.constraints.fill=GridBagConstraints.NONE;
        this.constraints.anchor = GridBagConstraints.EAST;
        this.constraints.gridx=0;
        this.constraints.gridy=4;
        this.constraints.gridwidth=1;
        this.constraints.insets=new Insets(3, 3, 3, 3);
        add(keyLabel, constraints);

        constraints.fill=GridBagConstraints.HORIZONTAL;
        this.constraints.gridx=1;
        this.constraints.gridy=4;
        this.constraints.gridwidth=2;
        this.constraints.insets=new Insets(3, 3, 3, 30);
        add(keyCombo, constraints);

        constraints.fill=GridBagConstraints.NONE;
        this.constraints.anchor = GridBagConstraints.EAST;
        this.constraints.gridx=0;
        this.constraints.gridy=5;
        this.constraints.gridwidth=1;
        this.constraints.insets=new Insets(3, 3, 3, 3);
        add(passwordLabel, constraints);

        passwordField.setColumns(15);
        constraints.fill=GridBagConstraints.HORIZONTAL;
        this.constraints.anchor = GridBagConstraints.CENTER;
        this.constraints.gridx=1;
        this.constraints.gridy=5;
        this.constraints.gridwidth=2;
        this.constraints.insets=new Insets(3, 3, 10, 30);
        add(passwordField, constraints);

        // Invalidate followed by validate makes the layout recompute positions after components
        // have moved.
        invalidate();
        this.repaint();
        this.validate();
    }


    /**
     * Fills keyCombo from the key store file at the given path, or shows an error and leaves it
     * empty.
     */
    private void loadKeyStore(String keyStorePath){
        keyCombo.removeAllItems();

        try {
            // A failure here is only printed, and loading goes on.
            CryptoHelper.getInstance().freeze();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileKeystore dev = FileStorageLoader.getFileStorage(keyStorePath, null);
        // Null means the file could not be opened as a key store.
        if(dev == null){
            String errorMessage = bundle.getString("incorrectKeyStore");
            String header = bundle.getString("errorTitle");
            MessageDialog.showDialog(this, header, errorMessage, 0);

            keyCombo.removeAllItems();
            keyCombo.repaint();
        }else{
            // Names are copied out of the enumeration and sorted by natural order, so "b", "a"
            // appear as "a", "b".
            ArrayList keys = Collections.list(dev.getKeyNames().elements());
            Collections.sort(keys);
            Iterator it = keys.iterator();
            while(it.hasNext()){
                Object keyName = it.next();
                keyCombo.addItem(keyName);
            }
            // Focus moves to the password so the user can type it next.
            passwordField.requestFocus();
        }
    }



    /**
     * Opens a session on the selected device with the typed password, copies the private key names
     * into keyCombo, then closes the session.
     */
    public final void loadTokenKeys(){
        this.keyCombo.removeAllItems();
        try{
            Device device = (Device)getSelectedDevice();

            // This check and the session calls report problems as DeviceException, handled below.
            device.checkAnyKeyStored();

            LoginContext lctx = device.getLoginContext();
            lctx.openSession(passwordField.getText());
            Vector keys = lctx.getPrivateKeyVector();
            lctx.closeSession();

            for (int i = 0; i<keys.size(); i++) {
                StorageKey key = (StorageKey) keys.get(i);
                keyCombo.addItem(key.getName());
                // A device that cannot hold many keys contributes only its first key name.
                if(!device.canContainManyKeys()){
                    break;
                }
            }
            // After a successful read the password field and confirm button are disabled until
            // reset or a media change re-enables them; the key list is selectable only for
            // multi-key devices.
            this.passwordField.setEnabled(false);
            this.keyCombo.setEnabled(device.canContainManyKeys());
            this.confirmTokenButton.setEnabled(false);

        }catch(DeviceException e ){
            // On failure the key list stays empty and the password is cleared so the user can
            // retry.
            new ExceptionDialog(e).show(this);
            this.passwordField.setText("");
        } finally {
            this.repaint();
        }
    }



    /**
     * Scanner callback; mediaCombo exists here because the scanner is only started in token mode.
     */
    public final void deviceStatusChangedEvent(Device device, boolean insertedEvent) {
        if(insertedEvent){
            String deviceName = device.getName();
            if(deviceName == null){
                deviceName = bundle.getString("nonameUsbToken");
            }
            // The entry text is the token type text followed by the device name in double quotes,
            // and the entry keeps the Device as its reference.
            ListItem item = new ListItem(bundle.getString("keystoreMediaType.usbToken") + " \"" + deviceName + "\"");
            item.setReference(device);
            mediaCombo.addItem(item);
            // Selecting the new entry at once runs MediaTypeListener, which switches to the token
            // layout.
            mediaCombo.setSelectedItem(item);
        }else{
            // The selection is read before any removal, since removing the selected entry moves
            // the selection.
            ListItem selectedItem = (ListItem)mediaCombo.getSelectedItem();
            Object ref = selectedItem.getReference();
            // Walking backwards keeps the indices of unchecked entries stable while matching
            // entries are removed; every entry for this device goes.
            for(int i = mediaCombo.getItemCount() - 1; i >= 0; i--){
                ListItem item = (ListItem)mediaCombo.getItemAt(i);
                if(item.getReference() == device){
                    mediaCombo.removeItem(item);
                }
            }

            // If the removed device was selected, the last entry is chosen; for example [file, A,
            // B] with A selected and removed becomes [file, B] with B selected.
            if(ref == device){
                mediaCombo.setSelectedIndex(mediaCombo.getItemCount() - 1);
            }
        }
    }



    // 0 - key store file, 1 - token device
    public final int getDeviceMode(){
        // Mode follows the selected entry's reference: null, which includes every panel outside
        // token mode, gives 0.
        if(getSelectedDevice() == null){
            return 0;
        }else{
            return 1;
        }
    }

    public final Object getSelectedDevice(){
        if(!this.tokenMode){
            return null;
        }

        // In token mode the selected entry's reference is returned as is.
        ListItem selectedItem = (ListItem)mediaCombo.getSelectedItem();
        return selectedItem.getReference();
    }

    public final String getKeyStorePath(){
        return keyStorePathField.getText();
    }


    public final String getSelectedKey(){
        return (String)keyCombo.getSelectedItem();
    }

    public final String getPassword(){
        return passwordField.getText();
    }

    public final boolean validateInput(){
        // The length rule applies only in file mode; for example a five-character password there
        // shows the error and returns false, while token mode returns true.
        if(this.getDeviceMode() == 0 && passwordField.getText().length() < 6){
            String errorMessage = bundle.getString("incorrectPassword");
            String header = bundle.getString("errorTitle");
            MessageDialog.showDialog(this, header, errorMessage, 0);
            return false;
        }
        return true;
    }

    public final void addPasswordActionListener(ActionListener listener){
        passwordField.addActionListener(listener);
    }

    public final void setLogin(String login){
        loginField.setText(login);
    }

    public final void clearPassword() {
        passwordField.setText("");
    }

    /**
     * Clears password and keys and re-enables the password field; in token mode the confirm button
     * is re-enabled too, since loadTokenKeys disables it after a read.
     */
    public final void reset() {
        passwordField.setText("");
        passwordField.setEnabled(true);
        keyCombo.removeAllItems();
        if(this.getDeviceMode() == 1)
            this.confirmTokenButton.setEnabled(true);        
    }
}
