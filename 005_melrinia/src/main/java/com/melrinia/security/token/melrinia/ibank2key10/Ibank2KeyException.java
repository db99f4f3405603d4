/*
 * Token-specific exceptions: a device code is wrapped under code 213 with the driver's vendor and
 * product names, while a CardException maps to code 210 after its stack trace is printed.
 */
package com.melrinia.security.token.melrinia.ibank2key10;

import com.melrinia.security.token.TokenException;
import com.melrinia.security.token.TokenHandle;

import javax.smartcardio.CardException;

public final class Ibank2KeyException extends TokenException {

	public Ibank2KeyException(int code) {
		super(213, code,
			Ibank2KeyDevice.getInstance().getVendorName(),
			Ibank2KeyDevice.getInstance().getProductName((TokenHandle) null));
	}

	public Ibank2KeyException(CardException cardException) {
		super(210);
		cardException.printStackTrace();
	}
}
