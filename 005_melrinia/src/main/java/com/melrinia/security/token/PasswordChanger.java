/*
 * Checks a password change, then passes the old and new passwords, as bytes from
 * Asn1Util.toCp1251Bytes, to the driver's initializeToken as soPin and userPin.
 */
package com.melrinia.security.token;

import com.melrinia.security.asn1.Asn1Util;

public final class PasswordChanger
{
	private final TokenSession session;

	PasswordChanger(TokenSession session)
	{
		this.session = session;
	}

	public final void changePassword(String oldPassword, String newPassword) throws TokenException
	{
		if (oldPassword == null || newPassword == null)
		{
			throw new IllegalArgumentException();
		}
		// Five characters or fewer fail with code 200 before the driver is reached.
		if (newPassword.length() < 6)
		{
			throw new TokenException(200);
		}
		session.getDevice().getDriver().initializeToken(
			session.getDevice().getHandle(),
			Asn1Util.toCp1251Bytes(oldPassword),
			Asn1Util.toCp1251Bytes(newPassword));
	}
}
