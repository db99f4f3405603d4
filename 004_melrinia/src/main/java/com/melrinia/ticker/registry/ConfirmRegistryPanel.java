package com.melrinia.ticker.registry;

import com.melrinia.swing.MelriniaTextField;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *
 * Панель информации о созданном аккаунте.
 */
public class ConfirmRegistryPanel
        extends JPanel {

    // <editor-fold defaultstate="collapsed" desc="Private Members">
    private JLabel accountLabel;  // Сообщение об успешном создании аккаунта.

    private JLabel adviseLabel;   // Подсказка.

    private JTextField loginField; // Поле вывода созданного логина.

    private JTextField bestBeforeField; // "Годен до".
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructor">

    /**
     * Создание панели информации о зарегистрированном пользователе.
     */
    public ConfirmRegistryPanel() {
        setLayout(new java.awt.GridBagLayout());
        
        // The bundle name is fixed to the ru_RU variant, so the default locale never picks a
        // different file here.
        java.util.ResourceBundle b = java.util.ResourceBundle.getBundle(
            ConfirmRegistryPanel.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/ConfirmRegistryPanel_ru_RU");

        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
        
        String accountCreatedStr = b.getString("accountCreated");
        accountLabel = new JLabel(accountCreatedStr);
        c.anchor = java.awt.GridBagConstraints.WEST;
        c.insets = new java.awt.Insets(5, 5, 25, 5);
        // REMAINDER ends the row, so the next component starts a new row.
        c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        add(accountLabel, c);
      
        String yourLoginStr = b.getString("yourLogin");
        JLabel yourLoginLabel = new JLabel(yourLoginStr);
        c.anchor = java.awt.GridBagConstraints.EAST;
        c.insets = new java.awt.Insets(5, 40, 0, 5);
        c.gridwidth = 1;
        add(yourLoginLabel, c);

        loginField = new MelriniaTextField();
        loginField.setUI(new com.melrinia.plaf.MelriniaTextFieldUI());
        loginField.setColumns(30);
        loginField.setEditable(false);
        c.insets = new java.awt.Insets(5, 0, 0, 5);
        add(loginField, c);

        // An empty label with REMAINDER closes the login row, so the best-before label starts the
        // next row.
        c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        add(new JLabel(), c);

        String goodForLabelStr = b.getString("bestBefore");
        JLabel goodForLabel = new JLabel(goodForLabelStr);
        c.gridwidth = 1;
        // The bottom inset of 25 keeps a gap between the best-before row and the advice line.
        c.insets = new java.awt.Insets(5, 40, 25, 5);
        add(goodForLabel, c);

        bestBeforeField = new MelriniaTextField();
        bestBeforeField.setUI(new com.melrinia.plaf.MelriniaTextFieldUI());
        bestBeforeField.setColumns(9);
        bestBeforeField.setEditable(false);
        // From here on, anchor stays WEST for the rest of the row until the advice label sets
        // EAST.
        c.anchor = java.awt.GridBagConstraints.WEST;
        c.insets = new java.awt.Insets(5, 0, 25, 5);
        add(bestBeforeField, c);
        
        c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        add(new JLabel(), c);

        String adviseStr = b.getString("advise");
        adviseLabel = new JLabel();
        c.anchor = java.awt.GridBagConstraints.EAST;
        c.insets = new java.awt.Insets(0, 5, 5, 5);
        adviseLabel.setText(adviseStr);
        add(adviseLabel, c);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Public Methods">
    /**
     * Установка текста подсказки.
     * 
     * @param text Текст сообщения.
     */
    public final void setAccountCreated(String text) {
        adviseLabel.setText(text);
    }
    
    /**
     * Установка созданого логина.
     *
     * @param login Логин, который будет показан пользователю.
     */
    public final void setLogin(String login) {
        loginField.setText(login);
    }

    /**
     * Сообщение о сроке действия сертификата.
     *
     * @param date Дата в форме строки.
     */
    public final void setBestBefore(String date) {
        bestBeforeField.setText(date);
    }

    /**
     * Установка сообщения о создании аккаунта.
     *
     * @param advise Текст сообщения.
     */
    public final void setAdvise(String advise) {
        accountLabel.setText(advise);
    }
    // </editor-fold>
}
