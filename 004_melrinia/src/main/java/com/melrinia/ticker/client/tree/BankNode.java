package com.melrinia.ticker.client.tree;

/**
* Форматированная строка - "Нода" банка на панели JTree, содержит наименование и БИК банка.
*
*/

public final class BankNode extends Node {

	/**
	 * The BIC is not part of the label. Together with an account's number and currency, it forms
	 * the tracking key.
	 */
	private String bic;

	public BankNode(String text) {
		super(text);
	}

	public final void setBic(String bic) {
		this.bic = bic;
	}

	public final String getBic() {
		return bic;
	}

	/**
	 * The label is the display name, which is cut at the first comma when banks are loaded.
	 */
	public final String toString() {
		return super.getName();
	}
}
