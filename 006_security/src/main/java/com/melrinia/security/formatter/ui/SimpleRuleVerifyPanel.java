/*
 * Shows the state of one card secret on an Integra, identified by a SID byte, and lets the user
 * prove it with a password. The constructor and verify follow the same cycle. update reads whether
 * the card already marks the secret verified and how many attempts the card reports. One view
 * method then sets the attempts label and may disable the embedded PasswordPanel, which offers
 * hashing but no confirmation field. verify sends the password either as a secure-messaging enable
 * or as a plain secret verification.
 */
package com.melrinia.security.formatter.ui;

import com.melrinia.security.scmodel.SmartCardException;
import com.melrinia.security.scmodel.integra.Integra;
import com.melrinia.security.scmodel.integra.IntegraAPDUProvider;
import com.melrinia.security.scmodel.integra.IntegraSpecPropsKF;
import com.melrinia.security.sctools.utils.UIUtils;
import com.melrinia.security.sctools.utils.Utils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Панель для верификации простого правила.
 * Заполнение полей происходит через update().
 */

public class SimpleRuleVerifyPanel extends JPanel {
	private static final long serialVersionUID = -9049392516985130266L;
	/** Стандартные отступы. */
	private static final Insets DEFAULT_INSETS = new Insets(5, 5, 5, 5);
	/** Интегра. */
	private final Integra card;
	/** Идентификатор пароля. */
	private final byte sid;
	/** Лейбл SID. */
	private final JLabel sidLbl = new JLabel();
	/** Лейбл попыток. */
	private final JLabel attemptsLbl = new JLabel();
	/** Панель ввода пароля. */
	private PasswordPanel passPanel = new PasswordPanel(false, true);
	/** Количество оставшихся попыток. */
	private int attempts;
	/** <b>true</b> - если пароль введен правильно. */
	private boolean isVerifyed;
	
	/**
	 * Конструктор панели для верификации правила.
	 * @param card Интегра.
	 * @param sid идентификатор пароля.
	 */
	public SimpleRuleVerifyPanel(Integra card, byte sid) {
		this.card = card;
		this.sid = sid;
		// Верстка
		setBorder(BorderFactory.createEtchedBorder());
		sidLbl.setBorder(BorderFactory.createEtchedBorder());
		sidLbl.setText(" SID: 0x"+Utils.byteToString(sid)+" ");
		attemptsLbl.setBorder(BorderFactory.createEtchedBorder());
		GridBagLayout layout = UIUtils.createGridBagLayout(2, 2);
		UIUtils.setColumnWeight(layout, 1, 1.0);
		setLayout(layout);
		add(sidLbl, UIUtils.createGridBagConstraints(0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, DEFAULT_INSETS));
		add(attemptsLbl, UIUtils.createGridBagConstraints(1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5)));
		add(passPanel, UIUtils.createGridBagConstraints(0, 1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5)));
		// Отработаем уже запомненные пароли
		update();
		// A secret the card already marks as verified is shown as proven at once, without asking
		// for a password.
		if (isVerifyed) {
			setVerifyedView();
		} else if (isVerifyPossible()) {
			setStartView();
		} else {
			setBlockedView();
		}
	}
	
	/** Возможно ли дальнейшее верифицирование. */
	public boolean isVerifyPossible() {
		// Queries the card on each call instead of reading the cached attempts field; a read error
		// counts as zero, so it returns false and leads to the blocked view.
		return (getAttempts() != 0);
	}
	
	public boolean isVeryfied() {
		return isVerifyed;
	}
	
	/** Провести верификацию. */
	public void verify() {
		if (!isVerifyed) {
			try {
				byte[] pass = passPanel.getPassword();
				// This return still runs the finally block, so an empty password also refreshes
				// state and shows the red attempts view while attempts remain.
				if (pass == null) {
					return;
				}
				// SIDs that the service provider flags as SM are proven by enabling secure
				// messaging with the password, the others through verifySecret; setSecretVerified
				// runs only if the call before it did not throw.
				if (card.getServiceProvider().isSM(sid)) {
					card.getAPDUProvider().enableSM(sid, pass);
					card.setSecretVerified(sid);
				} else {
					card.getServiceProvider().verifySecret(sid, pass);
					card.setSecretVerified(sid);
				}
			} catch (SmartCardException sce) {
				// A rejected password ends here; the finally block then re-reads the card, so the
				// label shows whatever attempt count the card now reports.
				sce.printStackTrace();
			} finally {
				update();
				if (isVerifyed) {
					setVerifyedView();
				} else if (isVerifyPossible()) {
					setWrongPassView();
				} else {
					setBlockedView();
				}
			}
		}
	}
	
	/** Начальное представление. */
	private void setStartView() {
		attemptsLbl.setText(" Осталось попыток: "+attempts+" ");
	}
	
	/** Представление, если пароль был верифицирован. */
	private void setVerifyedView() {
		attemptsLbl.setText("Доказано!");
		attemptsLbl.setBackground(Color.GREEN);
		// Disabling the password panel stops further entry once the secret is proven; the blocked
		// view does the same.
		passPanel.setEnabledAll(false);
	}
	
	/** Представление, если пароль введен неправильно. */
	private void setWrongPassView() {
		attemptsLbl.setText(" Осталось попыток: "+attempts+" ");
		attemptsLbl.setBackground(Color.RED);
	}
	
	/** Представление, если правило заблокировано. */
	private void setBlockedView() {
		attemptsLbl.setText(" Правило заблокировано! ");
		attemptsLbl.setBackground(Color.RED);
		passPanel.setEnabledAll(false);
	}
	
	/** Обновление состояния панели. */
	private void update() {
		isVerifyed = (card.isSecretVerified(sid))?true:false;
		attempts = getAttempts();
	}
	
	/** Получение количества оставшихся попыток. */
	private int getAttempts() {
		int result = 0;
		try {
			// Selects the key file by SID through the APDU provider and casts its special
			// properties to the key-file type to read the attempts counter.
			IntegraSpecPropsKF props = (IntegraSpecPropsKF) card.getAPDUProvider().select(IntegraAPDUProvider.SelectMode.KF_BY_SID, 
					null, null, null, new Integer(sid), true).getSpecProps();
			result = props.getAttempts();
		} catch (SmartCardException sce) {
			sce.printStackTrace();
		}
		return result;
	}
}
