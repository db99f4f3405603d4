/*
 * Builds a dialog where the user authenticates either with an OTP or with an SMS code. Two radio
 * buttons in one group each pair with a masked field, and RadioButtonListener keeps only the
 * selected pair's field editable, clearing the other. getPassword and getOtpType both report
 * whichever radio is selected, so the base class sees a plain "V" or "S" choice. makeButts adds a
 * button that asks for an SMS for this session alongside connect and cancel.
 */
package com.melrinia.harver.comps;

import com.melrinia.swing.GuiHelper;
import com.melrinia.swing.border.EncloseBorder;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class OtpSmsAuthDialog extends ExtendedAuthDialog {

    private JPasswordField otpPasswordField, smsPasswordField;
    private JRadioButton otpRadioButton, smsRadioButton;

    public OtpSmsAuthDialog(Frame owner, String otpType, String sessionId) {
        super(owner, otpType, sessionId);
    }

    /**
     * Returns the contents of the field paired with the selected radio; with OTP selected,
     * whatever was typed in the SMS field is ignored.
     */
    public char[] getPassword(){
        if (otpRadioButton.isSelected()){
            return otpPasswordField.getPassword();
        } else {
            return smsPasswordField.getPassword();
        }
    }

    /**
     * Narrows the combined "VS" type to the concrete choice, so the value reported is always "V"
     * or "S", never "VS".
     */
    protected String getOtpType(){
        return otpRadioButton.isSelected() ? "V" : "S";
    }

    protected JPanel makePane() {
        JPanel pane = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        pane.setLayout(layout);
        gbc.insets=new Insets(2, 5, 2, 5);

        JLabel label = new JLabel();
        GuiHelper.setLabelText(label, rm.getString("otpSmsText"));
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        layout.setConstraints(label, gbc);
        GuiHelper.setLabelBoldFontStyle(label, false);
        pane.add(label);

        // One GridBagLayout instance serves pane, sessionPane and passPane; it stores constraints
        // per component, so each container is still laid out from its own children.
        JPanel sessionPane = new JPanel();
        sessionPane.setLayout(layout);
        JLabel sessionIdLabel = new JLabel(rm.getString("sessionId"));
        // Zero left and top insets keep the session label and its value tight together inside the
        // nested panel.
        gbc.insets = new Insets(0, 0, 0, 3);
        gbc.gridwidth=1;
        layout.setConstraints(sessionIdLabel, gbc);
        sessionPane.add(sessionIdLabel);
        JLabel sessionIdFieldLabel = new JLabel(sessionId);
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        GuiHelper.setLabelBoldFontStyle(sessionIdFieldLabel, false);
        layout.setConstraints(sessionIdFieldLabel, gbc);
        sessionPane.add(sessionIdFieldLabel);
        // The nested session panel is placed left-aligned with the outer insets restored, and
        // still ends its row via REMAINDER.
        gbc.anchor=GridBagConstraints.WEST;
        gbc.insets = new Insets(2, 5, 2, 5);
        layout.setConstraints(sessionPane, gbc);
        pane.add(sessionPane);

        JLabel enterPasswordLabel = new JLabel(rm.getString("enterPassword"));
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        layout.setConstraints(enterPasswordLabel, gbc);
        pane.add(enterPasswordLabel);

        JPanel passPane = new JPanel();
        passPane.setLayout(layout);
        // The ButtonGroup makes the two radios mutually exclusive, which RadioButtonListener
        // relies on.
        ButtonGroup group = new ButtonGroup();
        otpRadioButton = new JRadioButton(rm.getString("otp"));
        otpRadioButton.addActionListener(new RadioButtonListener());
        // OTP starts selected, which matches the SMS field being created non-editable below;
        // changing one without the other would leave both or neither field editable.
        otpRadioButton.setSelected(true);
        group.add(otpRadioButton);
        // Weight 1.0 on the radio cell and 0.0 on the field cell puts spare width beside the
        // radio, so the fields keep their 15-column size.
        gbc.weightx=1.0;
        gbc.anchor=GridBagConstraints.WEST;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(2, 5, 0, 3);
        layout.setConstraints(otpRadioButton, gbc);
        passPane.add(otpRadioButton);

        otpPasswordField = new JPasswordField();
        otpPasswordField.setColumns(15);
        otpPasswordField.setEchoChar('*');
        otpPasswordField.addActionListener(new AuthenticationListener());
        // Focus goes to the OTP field because it is the initially active one.
        otpPasswordField.requestFocus();
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weightx=0.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(otpPasswordField, gbc);
        passPane.add(otpPasswordField);

        smsRadioButton = new JRadioButton(rm.getString("sms"));
        smsRadioButton.addActionListener(new RadioButtonListener());
        group.add(smsRadioButton);
        gbc.weightx=1.0;
        gbc.gridwidth = 1;
        gbc.anchor=GridBagConstraints.WEST;
        gbc.insets = new Insets(2, 5, 0, 3);
        layout.setConstraints(smsRadioButton, gbc);
        passPane.add(smsRadioButton);

        smsPasswordField = new JPasswordField();
        smsPasswordField.setColumns(15);
        smsPasswordField.setEchoChar('*');
        smsPasswordField.addActionListener(new AuthenticationListener());
        // Read-only until the SMS radio is chosen.
        smsPasswordField.setEditable(false);
        gbc.weightx=0.0;
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(smsPasswordField, gbc);
        passPane.add(smsPasswordField);

        gbc.insets = new Insets(2, 5, 2, 3);
        layout.setConstraints(passPane, gbc);
        pane.add(passPane);

        return pane;
    }

    /**
     * Button strip with a top border line: the SMS request button on the left, connect and cancel
     * grouped to its right.
     */
    protected JPanel makeButts() {
        JPanel pane = new JPanel();
        EncloseBorder ser = new EncloseBorder();
        ser.setEnclose(SwingConstants.TOP);
        pane.setBorder(ser);
        pane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // Weight 1.0 lets the SMS button's cell absorb spare width; with WEST anchoring the button
        // stays at the left edge while the zero-weight connect and cancel cells pack to the right.
        gbc.weightx = 1.0;
        gbc.insets = new Insets(5, 3, 5, 3);
        gbc.anchor = GridBagConstraints.WEST;
        JButton sendSms = new JButton(rm.getString("getSms"));
        // The session id is captured now, when the button is built, and passed to sendAuthSms on
        // each click.
        sendSms.addActionListener(new SmsButtonListener(sessionId));
        pane.add(sendSms, gbc);

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0.0;
        JButton ok = new JButton(rm.getString("connect"));
        ok.addActionListener(new AuthenticationListener());
        pane.add(ok, gbc);

        JButton cancel = new JButton(rm.getString("cancel"));
        cancel.addActionListener(new CancelListener());
        pane.add(cancel, gbc);
        return pane;
    }

    /**
     * Both checks also test editability, so clicking the already-selected radio changes nothing;
     * only a real switch acts. For example, typing in the OTP field then choosing SMS clears the
     * OTP field, locks it, and unlocks the SMS field.
     */
    class RadioButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if(otpRadioButton.isSelected() && smsPasswordField.isEditable()){
                smsPasswordField.setText("");
                smsPasswordField.setEditable(false);
                otpPasswordField.setEditable(true);
            }
            if(smsRadioButton.isSelected() && otpPasswordField.isEditable()){
                 otpPasswordField.setText("");
                 otpPasswordField.setEditable(false);
                 smsPasswordField.setEditable(true);
             }
        }
    }

    /**
     * Asks the base class to send an authentication SMS for the stored session id each time the
     * button is pressed.
     */
    class SmsButtonListener implements ActionListener {
        private String sessionId;

        public SmsButtonListener(String sessionId) {
            this.sessionId = sessionId;
        }

        public void actionPerformed(ActionEvent e) {
            sendAuthSms(sessionId);
        }
    }

}
