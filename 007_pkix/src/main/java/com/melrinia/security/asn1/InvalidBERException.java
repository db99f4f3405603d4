package com.melrinia.security.asn1;

/**
 * Thrown when an encoding does not follow BER (or DER) or does not fit the expected template.
 */
public class InvalidBERException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final StringBuilder trail = new StringBuilder();

	public InvalidBERException(String message)
	{
		super(message);
	}

	public InvalidBERException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Wraps an exception raised while decoding a part of the named type.
	 */
	public InvalidBERException(InvalidBERException cause, String type)
	{
		// The cause's message already holds its own trail, since getMessage is overridden.
		super(cause.getMessage(), cause);
		append(type);
	}

	/**
	 * Adds the name of an enclosing structure, so the message tells where decoding failed.
	 */
	public void append(String context)
	{
		// Names are kept in call order after the message, e.g. "bad length >> A >> B" after
		// append("A") and then append("B").
		trail.append(" >> ").append(context);
	}

	@Override
	public String getMessage()
	{
		String msg = super.getMessage();
		return trail.length() == 0 ? msg : msg + trail;
	}
}
