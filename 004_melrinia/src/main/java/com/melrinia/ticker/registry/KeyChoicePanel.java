/*
 * Lets the user choose a private key, either from a key-store file or, in token mode, from a
 * hardware token reported by the device scanner. The media combo exists only in token mode and
 * drives DeviceChoiceListener, which rebuilds the lower rows. The path field, choose button and
 * confirm button lead to refreshKeys, chooseKeyStore and loginToken, and each of these refills the
 * key combo. Callers then check validatePassword and read the path, the key name and the password
 * through the getters. Package-private fields are shared with the listener classes, which change
 * layout and focus directly.
 */
package com.melrinia.ticker.registry;

import com.melrinia.awtx.ListItem;
import com.melrinia.awtx.MessageDialog;
import com.melrinia.b.http.Message;
import com.melrinia.security.CryptoHelper;
import com.melrinia.security.ExceptionDialog;
import com.melrinia.security.StorageKey;
import com.melrinia.security.file.FileKeystore;
import com.melrinia.security.file.FileStorageLoader;
import com.melrinia.security.token.Device;
import com.melrinia.security.token.DeviceException;
import com.melrinia.security.token.DeviceScanner;
import com.melrinia.security.token.DeviceStatusListener;
import com.melrinia.security.token.LoginContext;
import com.melrinia.swing.MelriniaTextField;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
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

/**
 * Панель выбора ключей.
 */
public class KeyChoicePanel
        extends JPanel
        implements DeviceStatusListener {

    // <editor-fold defaultstate="collapsed" desc="Private Members">
    JComboBox keyCombo;
    private JComboBox mediaCombo;
    JTextField keyStoreField;
    JTextField passwordField;
    JLabel passwordLabel;
    private JLabel mediaLabel;
    JLabel keyStoreLabel;
    JLabel keyLabel;
    JLabel infoLabel = new JLabel();
    JButton chooseButton;
    JButton confirmButton;
    /**
     * This panel and DeviceChoiceListener share this constraints object; each layout routine sets
     * every field it needs before each add.
     */
    GridBagConstraints constraints = new GridBagConstraints();
    /**
     * Set once by the constructor; while it is false, mediaCombo is never created and
     * getSelectedDevice returns null.
     */
    private boolean tokenMode = false;
    private ResourceBundle bundle = ResourceBundle.getBundle(
            KeyChoicePanel.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/KeyChoicePanel");
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructor">

    /**
     * Панель выбора ключей.
     * 
     * @param useTokens Использовать токены?
     */
    public KeyChoicePanel(boolean useTokens) {
        tokenMode = useTokens;
        
        setLayout(new GridBagLayout());
        
        String helpText = bundle.getString("helpRegistryText");
        JLabel helpLabel = new JLabel();
        helpLabel.setText(helpText);
        // Row 0 holds the help text across all three grid columns. Row 1 belongs to the media row,
        // and the layout methods rebuild rows 2 to 4.
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 3;
        constraints.insets = new Insets(15, 5, 15, 5);
        add(helpLabel, constraints);

        if (useTokens) {
            String keystoreMediaStr = bundle.getString("keystoreMedia");
            mediaLabel = new JLabel(keystoreMediaStr);
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.EAST;
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.gridwidth = 1;
            constraints.insets = new Insets(3, 3, 3, 3);
            add(mediaLabel, constraints);

            mediaCombo = new JComboBox();
            String diskStr = bundle.getString("keystoreMediaType.diskFile");
            ListItem item = new ListItem(diskStr);
            mediaCombo.addItem(item);
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(3, 3, 3, 3);
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.gridwidth = 2;
            // The listener is attached only after the disk entry is added. Adding the first item
            // to an empty combo selects it and fires an action event, and DeviceChoiceListener
            // would then use fields that are still null here.
            mediaCombo.addActionListener(new DeviceChoiceListener(this));
            mediaCombo.setPreferredSize(new Dimension(10, 23));
            add(mediaCombo, constraints);
        }

        keyStoreLabel = new JLabel(bundle.getString("keyStore"));
        
        keyStoreField = new MelriniaTextField();
        keyStoreField.setColumns(18);
        keyStoreField.setUI(new com.melrinia.plaf.MelriniaTextFieldUI());
        keyStoreField.addActionListener(new KeyChoiceEnterListener(this));
        chooseButton = new JButton(bundle.getString("choose"));
        chooseButton.addActionListener(new KeyStoreChooseListener(this));
        chooseButton.setUI(new com.melrinia.plaf.MelriniaButtonUI());
        
        confirmButton = new JButton(bundle.getString("confirmTokenPass"));
        confirmButton.addActionListener(new KeyChoiceLoginListener(this));
        confirmButton.setUI(new com.melrinia.plaf.MelriniaButtonUI());

        keyLabel = new JLabel(bundle.getString("key"));
        keyCombo = new JComboBox<>();
        passwordLabel = new JLabel(bundle.getString("pass"));
        passwordField = new JPasswordField(15);
        passwordField.setUI(new com.melrinia.plaf.MelriniaPasswordFieldUI());
        // Builds the first file layout; every component must already exist, because layoutKeyStore
        // removes each one and adds it back.
        layoutKeyStore();

        if (useTokens) {
            // Scanning starts only in token mode, which is also the only mode in which
            // deviceStatusChangedEvent has a mediaCombo to update.
            DeviceScanner scanner = DeviceScanner.getInstance();
            scanner.setListener(this);
            scanner.startScan(1000);
        }
        
        addComponentListener(new KeyChoiceFocusListener(this));
    }

    /**
     * Called by the device scanner when a device arrives or is removed. An arriving device becomes
     * an entry showing the token label followed by the device name in quotes, and a device without
     * a name gets the fallback name from the bundle.
     */
    @Override
    public void deviceStatusChangedEvent(Device dev, boolean isPresent) {
        if (isPresent) {//Пришел новый токен.
            String devName = dev.getName();
            if (devName == null) {
                devName = bundle.getString("nonameUsbToken");
            }
            String usbTokenStr =
                    bundle.getString("keystoreMediaType.usbToken") + " \"" + devName + "\"";
            // The device is stored as the entry's reference, and removal later finds entries by
            // identity. Selecting the new entry fires DeviceChoiceListener, so the layout switches
            // at once.
            ListItem item = new ListItem(usbTokenStr);
            item.setReference(dev);
            mediaCombo.addItem(item);
            //Сразу отобразить добавленный токен.
            mediaCombo.setSelectedItem(item);
        } else {
            ListItem deviceItemToRemove;
            // The selected reference is read before any removal, because removing the selected
            // entry changes the selection.
            Object selectedDevice = ((ListItem)mediaCombo.getSelectedItem()).getReference();
            // Walking from the end keeps the indexes not yet visited valid after a removal; only
            // entries that hold this very device object are removed.
            for (int i = mediaCombo.getItemCount() - 1; i >= 0; i--) {
                deviceItemToRemove = (ListItem)mediaCombo.getItemAt(i);
                if (deviceItemToRemove.getReference() == dev) {
                    mediaCombo.removeItem(deviceItemToRemove);
                }
            }
            //Если удаленный девайс был выбран, то выбираем последний элемент списка.
            if (selectedDevice == dev) {
                // Example: the entries are disk, token A and token B, with B selected. Removing B
                // leaves two entries, and index 1 selects token A.
                mediaCombo.setSelectedIndex(mediaCombo.getItemCount() - 1);
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Public Methods">
    /**
     * Выбор файла ключей.
     */
    public final void chooseKeyStore() {
        // A new frame placed at the panel's screen position becomes the owner of the AWT file
        // dialog; a LOAD FileDialog is modal, so show blocks until the user closes it.
        JFrame parent = new JFrame();
        Message.centerWindow(parent);
        parent.setLocation(getLocationOnScreen());
        FileDialog fd = new FileDialog(parent, bundle.getString("keyStoreChooser"), FileDialog.LOAD);
        fd.setLocation(0, 0);
        fd.show();
        String choosenKeyStore;
        // getFile returns null when the dialog is cancelled, and the key list is then cleared.
        // Otherwise the directory and the file name are joined into one path, which is shown in
        // the field and loaded.
        if (fd.getFile() != null) {
            String dir = fd.getDirectory();
            String file = fd.getFile();
            choosenKeyStore = dir + file;
            keyStoreField.setText(choosenKeyStore);
            loadKeyStore(choosenKeyStore);
        } else {
            keyCombo.removeAllItems();
        }
    }

    /**
     * Обновляет ключи сертификатов, в зависимости от выбранных настроек
     * (загружает в раскрывающийся список ключей имена контейнеров ключей).
     */
    public final void refreshKeys() {
        // Runs on Enter in the path field. In file mode the typed path is loaded exactly as typed;
        // in token mode the token is logged into with the current password.
        if (getSourceType() == 0) {
            String path = keyStoreField.getText();
            loadKeyStore(path);
            repaint();
        } else {
            loginToken();
            repaint();
        }
    }
    
    /**
     * Switches to the file layout, in which rows 2 to 4 hold the path field with its choose
     * button, the key combo and the password field. It first removes every lower-row component,
     * including confirmButton and infoLabel, which only the many-key token layout adds; switching
     * back from that layout therefore leaves no old controls behind.
     */
    final void layoutKeyStore() {
        remove(passwordField);
        remove(passwordLabel);
        remove(keyCombo);
        remove(keyLabel);
        remove(chooseButton);
        remove(confirmButton);
        remove(keyStoreField);
        remove(keyStoreLabel);
        remove(infoLabel);
        
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(3, 3, 3, 3);
        add(keyStoreLabel, constraints);
        keyStoreField.setColumns(19);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(3, 3, 3, 3);
        add(keyStoreField, constraints);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridx = 2;
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(3, 3, 3, 3);
        chooseButton.setPreferredSize(new Dimension(70, 25));
        add(chooseButton, constraints);

        //Строка с выпадающим списком ключей.
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(3, 3, 3, 3);
        add(keyLabel, constraints);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 3;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(3, 3, 3, 3);
        add(keyCombo, constraints);

        //Строка с паролем.
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(3, 3, 3, 3);
        add(passwordLabel, constraints);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 4;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(3, 3, 3, 3);
        add(passwordField, constraints);

        invalidate();
        repaint();
        validate();
    }

    /**
     * Refills the key combo from a key-store file. A null from the loader is treated as an
     * unreadable store: an error dialog appears and the list stays empty. Otherwise the names are
     * sorted in natural String order, so "beta" and "alpha" appear as "alpha" then "beta", and
     * focus moves to the password field.
     */
    private void loadKeyStore(String fileName) {
        keyCombo.removeAllItems();
        try {
            // A failure here is only printed, and loading continues.
            CryptoHelper.getInstance().freeze();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FileKeystore fs = FileStorageLoader.getFileStorage(fileName, null);
        if (fs == null) {
            String errorMessage = bundle.getString("incorrectKeyStore");
            String errorTitle = bundle.getString("errorTitle");
            MessageDialog.showDialog(this, errorTitle, errorMessage,
                    javax.swing.JOptionPane.ERROR_MESSAGE);

            keyCombo.removeAllItems();
            keyCombo.repaint();
        } else {
            Enumeration<String> names = fs.getKeyNames().elements();
            ArrayList list = Collections.list(names);
            Collections.sort(list);
            Iterator i = list.iterator();
            while (i.hasNext()) {
                keyCombo.addItem(i.next());
            }
            
            passwordField.requestFocus();
        }
    }
    
    /**
     * Fills the key combo from the selected token, so a device must be selected, that is,
     * getSourceType must return 1. The session is opened with the typed password, the private keys
     * are fetched, and the session is closed before any name is added. A device that cannot hold
     * many keys adds only its first name.
     */
    public final void loginToken() {
        LoginContext lc = null;
        keyCombo.removeAllItems();

        try {
            Device device = (Device)getSelectedDevice();
            device.checkAnyKeyStored();
            lc = device.getLoginContext();
            lc.openSession(passwordField.getText());
            Vector keyVector = lc.getPrivateKeyVector();
            lc.closeSession();
            StorageKey ki;

            for (int i = 0; i < keyVector.size(); i++) {
                ki = (StorageKey)keyVector.get(i);
                keyCombo.addItem(ki.getName());
                if (!device.canContainManyKeys()) {
                    break;
                }
            }

            // After success the password field is locked, key choice is opened only for many-key
            // devices, and the confirm button is disabled, so the same login does not run twice.
            passwordField.setEnabled(false);
            keyCombo.setEnabled(device.canContainManyKeys());
            confirmButton.setEnabled(false);
        } catch (DeviceException ex) {
            new ExceptionDialog(ex).show(this);
            passwordField.setText("");
        } finally {
            repaint();
        }
    }

    /**
     * Сообщает, с помощью каких ресурсов (файлового хранилища или токена)
     * будет производиться проверка сертификата.
     *
     * @return Режим проверки, допустимые значения: <code>0</code> - проверка
     * сертификата с помощью закрытого ключа из указанного файлового
     * хранилища; <code>1</code> - проверка сертификата с помощью закрытого
     * ключа из токена, подключенного к ПК.
     */
    public final int getSourceType() {
        // Gives 1 when getSelectedDevice returns a reference that is not null, and 0 otherwise;
        // outside token mode the result is therefore 0.
        int result = 0;
        if (getSelectedDevice() != null) {
            result = 1;
        }
        return result;
    }

    /**
     * Сообщает устройство, выбраное для получения ключей.
     *
     * @return Устройство
     */
    public final Object getSelectedDevice() {
        // Outside token mode mediaCombo was never created, so the method returns before it reads
        // the combo.
        if (!tokenMode) {
            return null;
        }
        
        ListItem item = (ListItem) mediaCombo.getSelectedItem();
        return item.getReference();
    }

    /**
     * Сообщает путь к файлу хранилища ключей.
     *
     * @return Путь к файлу, в котором хранятся контейнеры ключей.
     */
    public final String getKeyStorePath() {
        return keyStoreField.getText();
    }

    /**
     * Сообщает имя выбранного контейнера ключей.
     *
     * @return Имя выбранного контейнера ключей из выпадающего списка.
     */
    public final String getSelectedKeyName() {
        // Both loaders add plain name strings, so the cast holds; the result is null when the
        // combo is empty.
        return (String) keyCombo.getSelectedItem();
    }

    /**
     * Возвращает пароль, в виде строки.
     *
     * @return Строковое представление пароля, введенного в соответствующее
     * поле.
     */
    public final String getPassword() {
        return passwordField.getText();
    }

    /**
     * Метод для проверки пароля.
     *
     * @return true, если пароль прошел проверку, false если нет.
     */
    public final boolean validatePassword() {
        //Проверка пароля.
        if (getSourceType() == 0 && passwordField.getText().length() < 6) {
            // Only file mode is checked here. A password shorter than 6 characters, such as
            // "abc12" with 5, brings up a dialog and returns false. In token mode any length
            // passes, and the password is tried against the token in loginToken.
            String errorMessage = bundle.getString("incorrectPassword");
            String errorTitle = bundle.getString("errorTitle");
            MessageDialog.showDialog(this, errorTitle, errorMessage,
                    javax.swing.JOptionPane.ERROR_MESSAGE);

            return false;
        }
        return true;
    }

    /**
     * Добавление слушателя событий поля пароля.
     *
     * @param listener Слушатель событий ActionEvent.
     */
    public final void addPasswordListener(ActionListener listener) {
        passwordField.addActionListener(listener);
    }

    /**
     * Очистка поля пароля.
     */
    public final void clearPassword() {
        passwordField.setText("");
    }
    //</editor-fold>
}
