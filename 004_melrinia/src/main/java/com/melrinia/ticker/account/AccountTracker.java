/*
 * Records, per bank and account, whether the account is tracked, inside an XML element it is
 * given. mergeBanks adds each account of a reply, setTracked switches one and isTracked reads one;
 * all three go through account(), which finds the Bank and acc elements and creates them when
 * asked. The changed flag is set on each addition or switch and cleared when getDocument hands the
 * document out.
 */
package com.melrinia.ticker.account;

import com.melrinia.codec.xml.XmlElement;

import java.util.Enumeration;

/**
 * Keeps which accounts are tracked, under the profile's "AccountManager" element:
 * &lt;Bank BIC&gt;&lt;acc NUMBER CURRENCY TRACKED/&gt;&lt;/Bank&gt;. Accounts are tracked until
 * switched off.
 */
public final class AccountTracker {

	private XmlElement document;

	private boolean changed;

	public AccountTracker(XmlElement document) {
		this.document = document;
	}

	/**
	 * Adds the accounts of a state reply that are not kept yet.
	 */
	public final void mergeBanks(XmlElement banks) {
		Enumeration e = banks.getElements("Bank");
		while (e.hasMoreElements()) {
			XmlElement bank = (XmlElement) e.nextElement();
			String bic = bank.getAttribute("BIC");
			Enumeration accounts = bank.enumerateChildren();
			while (accounts.hasMoreElements()) {
				XmlElement account = (XmlElement) accounts.nextElement();
				account(bic, account.getAttribute("NUMBER"), account.getAttribute("CURRENCY"), true);
			}
		}
	}

	public final boolean isTracked(String bic, String number, String currency) {
		XmlElement account = account(bic, number, currency, false);
		// An account that is not stored yet counts as tracked. Only the exact value "false"
		// switches tracking off, so "FALSE" still tracks.
		return account == null || !"false".equals(account.getAttribute("TRACKED"));
	}

	public final void setTracked(String bic, String number, String currency, boolean tracked) {
		account(bic, number, currency, true).setAttribute("TRACKED", String.valueOf(tracked));
		changed = true;
	}

	/**
	 * True when accounts were added or switched since the document was last taken.
	 */
	public final boolean isChanged() {
		return changed;
	}

	public final XmlElement getDocument() {
		changed = false;
		return document;
	}

	private XmlElement account(String bic, String number, String currency, boolean create) {
		XmlElement bank = null;
		// The loop does not stop at a match, so the last Bank with a matching BIC is used. A null
		// bic throws NullPointerException.
		for (Enumeration e = document.getElements("Bank"); e.hasMoreElements();) {
			XmlElement next = (XmlElement) e.nextElement();
			if (bic.equals(next.getAttribute("BIC")))
				bank = next;
		}
		if (bank == null) {
			if (!create)
				return null;
			bank = new XmlElement("Bank");
			bank.setAttribute("BIC", bic);
			document.addChild(bank);
		}
		for (Enumeration e = bank.getElements("acc"); e.hasMoreElements();) {
			XmlElement next = (XmlElement) e.nextElement();
			if (number.equals(next.getAttribute("NUMBER")) && currency.equals(next.getAttribute("CURRENCY")))
				return next;
		}
		if (!create)
			return null;
		XmlElement account = new XmlElement("acc");
		account.setAttribute("NUMBER", number);
		account.setAttribute("CURRENCY", currency);
		// New accounts start out tracked, which is why isTracked treats an account that is not
		// stored as tracked.
		account.setAttribute("TRACKED", "true");
		bank.addChild(account);
		// Every created account marks the document changed, including accounts added through
		// mergeBanks.
		changed = true;
		return account;
	}
}
