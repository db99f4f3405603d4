/*
 * Wraps an opaque backend object; the no-argument form holds null.
 */
package com.melrinia.security.token;

public class TokenHandle
{
	private final Object handle;

	public TokenHandle()
	{
		this.handle = null;
	}

	public TokenHandle(Object object)
	{
		this.handle = object;
	}

	public Object getHandle() throws TokenException
	{
		return handle;
	}

}
