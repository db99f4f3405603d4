/*
 * Filters Swing text inserts so that a field holds only digits, up to maxLength characters.
 */
package com.melrinia.ticker.account;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that takes digits only, up to a given count.
 */
public final class DigitsDocument extends PlainDocument {

	private int maxLength;

	public DigitsDocument(int maxLength) {
		this.maxLength = maxLength;
	}

	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
		if (text == null)
			return;
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i)))
				return;
		}
		// An insert that would overflow is dropped whole, not cut: with maxLength 4 and "12" held,
		// inserting "345" adds nothing.
		if (getLength() + text.length() > maxLength)
			return;
		super.insertString(offset, text, attributes);
	}
}
