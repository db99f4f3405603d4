package com.melrinia.ticker.client.tree;

import java.math.BigDecimal;

import com.melrinia.ticker.support.TickerUtils;

/**
 * Leaf node for one account, shown as number, formatted remainder and currency. The raised and
 * lowered flags are mutually exclusive, and both are false until the first change of remainder.
 */
public final class AccountNode extends Node {

	private boolean raised = false;
	private boolean lowered = false;

	public AccountNode(String number) {
		this.number = number;
	}

	private String currency;
	private BigDecimal remainder;
	private String number;

	private boolean enabled = true;

	/**
	 * Задает остаток по счету.
	 *
	 * @param remainder остаток
	 */
	public final void setRemainder(BigDecimal remainder) {
		this.remainder = remainder;
	}

 	/**
	 * Возвращает остаток по счету.
	 *
	 * @return остаток
	 */
	public final BigDecimal getRemainder() {
		return remainder;
	}

	public final String getNumber() {
		return number;
	}

 	/**
	 * Формирует строковое представление для отображения на панели JTree.
	 *
	 * @return номер счета, его остаток и валюта
	 */
	public final String toString() {
		// A remainder or currency that was never set appears as "null" in the label.
		String s = number + " " +
		TickerUtils.formatAmount(remainder) + " " +
		currency;

		return s;
	}

	public final String getCurrency() {
		return currency;
	}

	public final void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 *  Проверка аккаунта на необходимость скрытия на панели JTree.
	 *
	 * @return true - не отображать, false - отображать
	 */
	public final boolean isEmpty() {
		// An account is hidden only when it is disabled and the global filter is on. With the
		// filter off, every account is listed.
		if (!enabled && isFiltering()) {
			return true;
		}
		return false;
	}

	/**
	 * Проверка аккаунта на стоп-флаг.
	 *
	 * @return true - включен, false - отключен
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Установка и снятие стоп-флага.
	 *
	 * @param enable стоп-флаг
	 */
	public final void setEnabled(boolean enable) {
		enabled = enable;
	}

	/**
	 * Установка флага повышения текущего остатка по сравнению с предыдущим.
	 *
	 */
	public final void setRaised() {
		raised = true;
		lowered = false;
	}

	/**
	 * Установка флага понижения текущего остатка по сравнению с предыдущим.
	 *
	 */
	public final void setLowered()  {
		lowered = true;
		raised = false;
	}

	/**
	 * Проверка состояния флага повышения текущего остатка по сравнению с предыдущим.
	 *
	 * @return true - повышен, false - не повышен
	 */
	public final boolean isRaised() {
		return raised;
	}

	/**
	 * Проверка состояния флага понижения текущего остатка по сравнению с предыдущим.
	 *
	 * @return true - понижен, false - не понижен
	 */
	public final boolean isLowered() {
		return lowered;
  	}

	/**
	 * Accounts never have children, whatever the filter state.
	 */
	public final boolean isLeaf() {
		return true;
	}

}
