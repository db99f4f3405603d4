/*
 * Token error carrying an error code plus optional detail: either a detail number, or a vendor,
 * device and native code. The vendor, device and code appear in the message only for error code
 * 213.
 */
package com.melrinia.security.token;

import com.melrinia.security.CryptoException;

public class TokenException extends CryptoException
{
	private int code = -1;
	private String vendor = "";
	private String device = "";
	private int detailCode = -1;

	public TokenException(int exceptionCode)
	{
		super(exceptionCode);
	}

	public TokenException(int exceptionCode, int detailCode)
	{
		super(exceptionCode);
		this.detailCode = detailCode;
	}

	public TokenException(int exceptionCode, int code, String vendor, String device)
	{
		super(exceptionCode);
		this.code = code;
		this.vendor = vendor;
		this.device = device;
	}

	public TokenException(TokenException copy)
	{
		super(copy.getErrorCode());
		detailCode = copy.detailCode;
		code = copy.code;
		vendor = copy.vendor;
		device = copy.device;
	}

	public final int getCode()
	{
		return code;
	}

	@Override
	public final String getDetailMessage()
	{
		String detailcode = "";
		// A set detail code takes priority. For example, (200, 5) appends " 5" and (213, 7, V, D)
		// appends " Vendor: V. Device: D. Code: 7."; otherwise nothing is appended.
		if (detailCode != -1)
			detailcode = " " + detailCode;
		else if (getErrorCode() == 213)
			detailcode = " Vendor: " + vendor + ". Device: " + device + ". Code: " + code + ".";
		return detailcode;
	}

	public String getMessage()
	{
		return super.getMessage() + getDetailMessage();
	}


}
